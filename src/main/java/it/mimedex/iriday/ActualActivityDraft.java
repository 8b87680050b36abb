package it.mimedex.iriday;

import android.util.SparseArray;

import java.math.BigDecimal;
import java.util.ArrayList;

import unnamed.EquipmentRow2;
import unnamed.StopCausal;

/**
 * An activity read from the database while building the history, before it is turned into its
 * start, end, notes or report events.
 */
public class ActualActivityDraft {
    public int activityId;
    public long startTimestamp;
    public Long endTimestamp;
    public boolean deferred;
    public boolean supervised;
    public int syncState;
    public String customId;
    public String notes;
    public Long notesTimestamp;
    public ActivityUserInfo startUser;
    public ActivityUserInfo endUser;
    public MachineInfo machine;
    public StopCausal stopCausal;
    public BigDecimal producedQuantity;
    public boolean deferredCompletionRequest;
    public ArticleStageGroupInfo articleStageGroup;
    public ArrayList<EquipmentRow2> equipment = new ArrayList<>();
    public SparseArray<EquipmentRow2> equipmentById = new SparseArray<>();
}
