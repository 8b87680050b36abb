package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;

import it.mimedex.iriday.ArticleStage;

/** The end sequence StepDispatcher runs: the stage, its activities and what the steps need. */
public final class EndSequence {
    public EndSequenceType type;
    public GroupKey groupKey;
    public ArticleStage articleStage;
    public final ArrayDeque<OperationEntry> operations = new ArrayDeque<>();
    /** the user the produced quantity is declared for */
    public int unloadInfo;
    public boolean qualityCheckFlag;
    public ArrayList qualityControlGroups;
    /** machines chosen in the sequence (pause / stop of several) */
    public final ArrayList<MachineInUse> selectedMachines = new ArrayList<>();
    /** end time chosen for an unattended activity */
    public long unattendedTimestamp;
    public int stopCausalId;
    public String stopNote;

    public OperationEntry getCurrentOperation() {
        return operations.peek();
    }
}
