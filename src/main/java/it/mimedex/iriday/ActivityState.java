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
}
