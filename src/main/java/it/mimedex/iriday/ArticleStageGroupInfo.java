package it.mimedex.iriday;

/** The stage group an event or a stage belongs to. */
public class ArticleStageGroupInfo {
    public int id;
    public String code;
}
