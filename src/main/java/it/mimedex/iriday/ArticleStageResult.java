package it.mimedex.iriday;

import java.util.ArrayList;

import unnamed.StageEventBase;
import unnamed.StageInfo;

/** The history of one stage: its events, newest first, and the stage they belong to. */
public class ArticleStageResult {
    public ArrayList<StageEventBase> items = new ArrayList<>();
    public StageInfo stage;
}
