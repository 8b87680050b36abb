package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;

import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.ArrayList;

import it.mimedex.iriday.ArticleStage;
import it.mimedex.iriday.IridayProvider;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.StepDispatcher;

/**
 * The end sequence StepDispatcher runs: the stage, its activities and what the steps need. Built
 * as a request (pause, stop or completion), optionally checked by LavoriActivity's
 * CompletionCheckTask, then turned into the dispatcher's step list by build().
 */
public final class EndSequence {
    public EndSequenceType type;
    public GroupKey groupKey;
    public ArticleStage articleStage;
    public final ArrayDeque<OperationEntry> operations = new ArrayDeque<>();
    /** the user the produced quantity is declared for */
    public int userId;
    public boolean qualityControlsSkippable;
    public ArrayList qualityControlGroups;
    /** machines chosen in the sequence (pause / stop of several) */
    public final ArrayList<MachineInUse> selectedMachines = new ArrayList<>();
    /** end time chosen for an unattended activity */
    public long unattendedTimestamp;
    public Integer stopCausalId;
    public String stopNote;
    /** the MES mode the sequence runs in */
    public MesMode mode;
    /** null = still to check (CompletionCheckTask), then whether the end signature is missing */
    public Boolean endSignatureMissing;
    /** null = still to check, then whether the stage's quality controls are missing */
    public Boolean employeesMissing;
    public boolean produceQuantity;
    public BigDecimal defaultQuantity;
    /** null = still to decide, then whether the label is printed */
    public Boolean printLabel;
    public DatamatrixStatus datamatrixResult;
    public DatamatrixCodes datamatrixData;

    public EndSequence(MesMode mode, EndSequenceType type, GroupKey groupKey, ArticleStage stage, int userId) {
        this.mode = mode;
        this.type = type;
        this.groupKey = groupKey;
        this.articleStage = stage;
        this.userId = userId;
        // The datamatrix check is needed only for a real-time COMPLETE report with the company
        // flag on, on a non-group stage. Everything else is NOT_NEEDED.
        if (mode == MesMode.REAL_TIME && type == EndSequenceType.COMPLETE && CompanyEnum.isBaselDatamatrixCheckEnabled() && !stage.isGroup()) {
            datamatrixResult = DatamatrixStatus.UNDEFINED;
        } else {
            datamatrixResult = DatamatrixStatus.NOT_NEEDED;
        }
    }

    public OperationEntry getCurrentOperation() {
        // machines chosen in the machine step become the operations the next steps act on
        for (MachineInUse machine : selectedMachines)
            operations.add(newOperation(machine.activityItem, machine.machineId));
        selectedMachines.clear();
        return operations.peek();
    }

    public void setSignatureEnabled(boolean enabled) {
        if (!enabled) endSignatureMissing = false;
    }

    public void setDefaultQuantity(BigDecimal quantity) {
        defaultQuantity = quantity;
    }

    public void requestQuantity() {
        produceQuantity = true;
    }

    public void setPrint(boolean print) {
        printLabel = print;
    }

    public void disableMandatoryCheck() {
        employeesMissing = false;
    }

    /** The one activity (and machine) the operation ends; no reason = every activity of the stage. */
    public void setReason(StageEntry entry) {
        operations.add(newOperation(entry.workRecord, entry.machineId));
    }

    public void setTargetStageId(Integer stopCausalId) {
        this.stopCausalId = stopCausalId;
    }

    /** true when a completion still has something to check in the background. */
    public boolean hasOptions() {
        return type == EndSequenceType.COMPLETE && (endSignatureMissing == null || employeesMissing == null
                || printLabel == null || datamatrixResult == DatamatrixStatus.UNDEFINED || mode == MesMode.REAL_TIME);
    }

    /** The dispatcher with this sequence's steps, in the order they run. */
    public StepDispatcher build() {
        ArrayDeque<EndSequenceStep> steps = new ArrayDeque<>();
        ArticleStage stage = articleStage;
        boolean hasMachine = !operations.isEmpty();
        // a completion acts on every running activity of the stage (pause/stop: the one given, or the machine step's picks)
        if (operations.isEmpty() && type == EndSequenceType.COMPLETE) {
            for (StageEntry entry : stage.history)
                operations.add(newOperation(entry.workRecord, entry.machineId));
        }
        if (type == EndSequenceType.COMPLETE) {
            if (Boolean.TRUE.equals(endSignatureMissing)) {
                steps.add(EndSequenceStep.ARTICLE_STAGE_COMPLETION);
            }
            // A failed quality-group check replaces every completion step.
            if (qualityControlGroups != null && !qualityControlGroups.isEmpty()) {
                steps.add(EndSequenceStep.QUALITY_CONTROL_GROUPS_CHECK);
            } else {
                if (datamatrixResult.addOperation()) {
                    steps.add(EndSequenceStep.DATAMATRIX_CHECK);
                }
                if (Boolean.TRUE.equals(employeesMissing)) {
                    steps.add(EndSequenceStep.QUALITY_CHECK);
                }
                if (produceQuantity) {
                    steps.add(EndSequenceStep.PRODUCE_QUANTITY);
                }
                if (Boolean.TRUE.equals(printLabel)) {
                    steps.add(EndSequenceStep.DOCUMENTS_CHECK);
                }
                steps.add(EndSequenceStep.PRODUCTION_QUEUE);
            }
        } else {
            if (stage.multiUser) {
                if (!hasMachine) {
                    steps.add(EndSequenceStep.MACHINE_SELECTION);
                }
                steps.add(EndSequenceStep.SELECT_DATE_TIME);
            }
            if (type == EndSequenceType.STOP && stopCausalId == null) {
                steps.add(EndSequenceStep.STOP_CAUSAL);
            }
            steps.add(EndSequenceStep.START_WORK);
            if (type == EndSequenceType.PAUSE && produceQuantity) {
                steps.add(EndSequenceStep.PRODUCE_QUANTITY);
            }
        }
        StepDispatcher dispatcher = new StepDispatcher();
        dispatcher.currentStep = this;
        dispatcher.pendingSteps = steps;
        dispatcher.waiting = true;
        return dispatcher;
    }

    /** An operation on a running activity, with its start time and whether it ends now (supervised). */
    static OperationEntry newOperation(it.mimedex.iriday.ActualActivityItem activity, Integer machineId) {
        OperationEntry operation = new OperationEntry();
        operation.actualActivity = activity;
        operation.machineId = machineId;
        operation.okWithoutTimestamp = true;
        if (activity == null) return operation;
        ContentResolver resolver = MyApplication.appContext.getContentResolver();
        try (Cursor c = resolver.query(IridayProvider.UriTarget.ACTUAL_ACTIVITIES.getUri(), new String[]{"StartTimestamp", "IsSupervised"},
                "SyncKey = ?", new String[]{activity.syncKey}, null)) {
            if (c != null && c.moveToFirst()) {
                operation.startTimestamp = c.getLong(0);
                operation.okWithoutTimestamp = c.getInt(1) != 0;
            }
        }
        return operation;
    }
}
