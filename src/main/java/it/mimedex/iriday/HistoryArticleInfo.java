package it.mimedex.iriday;

/** Article code and unit of the stage whose history is shown. */
public class HistoryArticleInfo {
    public String articleCode;
    public CursorUtils unit;
}
