package it.mimedex.iriday;

/** The machine of a history event. */
public class MachineInfo {
    public int id;
    public String name;
}
