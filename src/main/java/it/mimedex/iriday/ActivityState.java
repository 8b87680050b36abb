package it.mimedex.iriday;

import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.HashSet;

import unnamed.GroupKey;

/** The start of an activity on a stage as the start sequence (SequenceRunner) carries it out. */
public final class ActivityState {
    public GroupKey articleStageKey;
    public boolean supervised;
    public boolean machineRequired;
    public Integer machineId;
    public String customId;
    public BigDecimal progressQuantity;
    public String progressNotes;
    /** use-tracked equipment still to choose lots of, one dialog each */
    public ArrayDeque<Integer> equipmentIds = new ArrayDeque<>();
    /** lots of the equipment used, chosen or fully tracked */
    public HashSet<Integer> selectedLotIds = new HashSet<>();
    public String articleGuidelines;
    public String stageGuidelines;
    // start request (unnamed.ArticleInfo) and what LavoriActivity's StageDetailsTask loads (null = still to load)
    public ArticleStage stage;
    public int userId;
    public boolean customIdRequired;
    /** back to the home screen once started */
    public boolean goHome;
    /** start signature missing */
    public Boolean sign;
    public Settings.StartupPromptMode startNoteCheck;
    public boolean startNotes;
    public boolean startNoteFetch;
    public boolean articleGuidelinesLoaded;
    public boolean stageGuidelinesLoaded;
    public Settings.StartupSyncMode startQCNoteCheck;
    public boolean startQcNotes;
    /** the stage has quality controls to fill at start */
    public Boolean startControls;
    /** stock of the article to use first (USE_STOCK step) */
    public Boolean isRework;
    /** lots of fully tracked equipment, shown to the operator */
    public HashSet<Integer> eqBarcodes = new HashSet<>();
    /** equipment without use tracking is required */
    public boolean caneq;
}
