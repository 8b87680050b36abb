package it.mimedex.iriday;

/** The stage group an activity was started for. */
public class StageGroupRef {
    public int id;
    public String code;
}
