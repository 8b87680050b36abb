/*
 * Runs the queued steps that finish an operation, one step at a time. Each call to
 * processCurrentStep takes the head of pendingSteps and, by its ordinal, either opens a dialog,
 * starts an activity flow, or performs the work directly. Steps that show a dialog or start a flow
 * return and wait for run or proceed to be called again. Steps that finish at once recurse into
 * the next step. Error steps, and an empty queue, reset the whole sequence. currentStep holds the
 * data every step reads: group key, operations, article stage, type, and datamatrix and
 * quality-control results.
 */
package it.mimedex.iriday;

import android.os.Bundle;

import it.mimedex.iriday.mes.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import it.mimedex.iriday.ActualActivityItem;
import unnamed.DataMatrixArticle;
import unnamed.DatamatrixCheckDataNotValidDialogFragment;
import unnamed.EndSequence;
import unnamed.EndSequenceStep;
import unnamed.EndSequenceType;
import unnamed.GroupKey;
import unnamed.StageState;
import it.mimedex.iriday.EventStatics;
import unnamed.OperationEntry;
import unnamed.ArticleViewType;
import unnamed.SequenceType;

/**
 * gestisce in sequenza gli step di fine operazione, mostrando i dialog necessari o avviando le relative operazioni sull'activity
 */
public final class StepDispatcher {
    /**
     * Steps still to run, in order. The head is the one processCurrentStep handles next.
     */
    public ArrayDeque<EndSequenceStep> pendingSteps = new ArrayDeque<>();
    /**
     * Data of the sequence being run. It is null whenever the dispatcher has been reset.
     */
    public EndSequence currentStep;

    public final void reset() {
        pendingSteps.clear();
        currentStep = null;
    }

    /** Set by EndSequence.build: the sequence waits for the activity to run it. */
    public boolean waiting;

    /**
     * True only when there is sequence data and at least one step left. processCurrentStep
     * dereferences currentStep without a check, so it must not be called when currentStep is null.
     */
    public boolean isReady() {
        return currentStep != null && !pendingSteps.isEmpty();
    }

    public boolean isWaiting() {
        return waiting;
    }

    /** Runs the next step (also after the signature, print or datamatrix scan it waited for). */
    public void run(final LavoriActivity activity) {
        // The waiting flag is cleared before the next step runs, so that step can set it again.
        waiting = false;
        processCurrentStep(activity);
    }

    /**
     * Same effect as run.
     */
    public void proceed(final LavoriActivity activity) {
        run(activity);
    }

    /**
     * Drops the whole sequence and clears the waiting flag. cancel does the same.
     */
    public void abort() {
        waiting = false;
        reset();
    }

    public void cancel() {
        abort();
    }

    /** The bill-of-materials article whose datamatrix code the scan must match. */
    public DataMatrixArticle getEntry() {
        // Requires datamatrixData with at least one article. Only the first article is returned.
        return currentStep.datamatrixData.articles.get(0);
    }

    public final void processCurrentStep(final LavoriActivity activity) {
        // The headless fragment's expiry is rescheduled on every step, including the recursive
        // calls.
        activity.headless.scheduleExpiry();
        final EndSequenceStep currentSingleStep;
        // peek rather than poll, because the step may need to stay at the head, as decided below.
        currentSingleStep = pendingSteps.peek();
        //lo step resta in coda finché rimangono più operazioni, se la sequenza è completa e lo step è di produzione quantità
        if (currentStep.type != EndSequenceType.COMPLETE || currentSingleStep != EndSequenceStep.PRODUCE_QUANTITY || currentStep.operations.size() <= 1) {
            pendingSteps.poll();
        }
        // An empty queue gives null here. The else branch then resets the dispatcher, which ends
        // the sequence.
        if (currentSingleStep != null) {
            switch (currentSingleStep.ordinal()) {
                // Ordinal 0 starts the signature flow for completing the article stage.
                case 0: {
                    activity.startSignature(SignatureDocumentType.ARTICLE_STAGE_COMPLETION, currentStep.articleStage);
                    break;
                }
                case 1: {
                    // Ordinal 1 opens machine selection, using the reason supplied by the sequence
                    // type.
                    activity.showSelectMachine(currentStep.groupKey, currentStep.type.getSelezionaMacchinaInUsoMotivo(), true);
                    break;
                }
                case 2: {
                    // An operation marked okWithoutTimestamp needs no date; this recurses straight
                    // into the next step.
                    if (currentStep.getCurrentOperation().okWithoutTimestamp) {
                        processCurrentStep(activity);
                    } else {
                        final GroupKey groupKey = currentStep.groupKey;
                        final ActualActivityItem actualActivity = currentStep.getCurrentOperation().actualActivity;
                        final long startTimestamp = currentStep.getCurrentOperation().startTimestamp;
                        final Integer machineId = currentStep.getCurrentOperation().machineId;
                        String machineCode = null;
                        // The machine code is optional. It stays null when the operation has no
                        // machine or the headless fragment has no details for it.
                        if (machineId != null) {
                            final StageState machine = (StageState) activity.headless.machineDetailsByMachine.get(machineId.intValue());
                            if (machine != null) {
                                machineCode = machine.machineCode;
                            }
                        }
                        // The dialog is told through isEndSequenceOperation that it belongs to
                        // this sequence. It receives the group key, the activity, the start time
                        // and the machine code.
                        final SelectDateTimeDialogFragment dialog = new SelectDateTimeDialogFragment(0);
                        final Bundle b = new Bundle();
                        b.putSerializable("articleStageItemKey", groupKey);
                        b.putSerializable("actualActivityItemKey", actualActivity);
                        b.putLong("startTimestamp", startTimestamp);
                        b.putString("machineCode", machineCode);
                        b.putBoolean("isEndSequenceOperation", true);
                        dialog.setArguments(b);
                        dialog.show(activity.getFragmentManager(), "SelezionaDataOraNonPresidiataDialogFragment");
                    }
                    break;
                }
                case 3: {
                    final OperationEntry operation;
                    // In a COMPLETE sequence the operation is removed from the queue, so each pass
                    // uses the next operation. Other types reuse the current operation without
                    // removing it.
                    if (currentStep.type == EndSequenceType.COMPLETE) {
                        operation = (OperationEntry) currentStep.operations.poll();
                    } else {
                        operation = currentStep.getCurrentOperation();
                    }
                    final ActualActivityItem actualStopActivity;
                    final Integer machineId;
                    // When no operation is available, the dialog still opens, with a null activity
                    // and machine.
                    if (operation != null) {
                        actualStopActivity = operation.actualActivity;
                        machineId = operation.machineId;
                    } else {
                        actualStopActivity = null;
                        machineId = null;
                    }
                    ScaricaPezziDialog.showDialog(
                            activity,
                            false,
                            currentStep.groupKey,
                            actualStopActivity,
                            currentStep.userId,
                            machineId,
                            currentStep.type
                    );
                    break;
                }
                case 4: {
                    final boolean okSenzaTimestamp = currentStep.getCurrentOperation().okWithoutTimestamp;
                    final GroupKey groupKey = currentStep.groupKey;
                    final ActualActivityItem actualActivity = currentStep.getCurrentOperation().actualActivity;
                    final Integer machineId = currentStep.getCurrentOperation().machineId;
                    String machineCode = null;
                    if (machineId != null) {
                        final StageState machine = (StageState) activity.headless.machineDetailsByMachine.get(machineId.intValue());
                        if (machine != null) {
                            machineCode = machine.machineCode;
                        }
                    }
                    // Ordinal 4 opens the stop-reason dialog for the current operation, flagged as
                    // part of this sequence.
                    final StopCausalDialogFragment dialog = new StopCausalDialogFragment(0);
                    final Bundle b = new Bundle();
                    b.putSerializable("articleStageItemKey", groupKey);
                    b.putSerializable("actualActivityItemKey", actualActivity);
                    b.putString("machineCode", machineCode);
                    b.putBoolean("isEndSequenceOperation", true);
                    dialog.setArguments(b);
                    dialog.show(activity.getFragmentManager(), "StopCausalDF");
                    break;
                }
                case 5: {
                    // Ordinal 5 restarts work using the stop reason, note and unattended timestamp
                    // already collected in the sequence data.
                    activity.startWorkActivity(currentStep.groupKey, currentStep.getCurrentOperation().actualActivity, currentStep.stopCausalId, currentStep.stopNote, currentStep.unattendedTimestamp, true);
                    break;
                }
                // Only ARTICLE and ARTICLE_STAGE open the label printing; any other type does
                // nothing here.
                case 6: {
                    switch (ArticleViewType.get()) {
                        case ARTICLE: {
                            final ArticleStage articoloFase = currentStep.articleStage;
                            activity.openPrintArticle(articoloFase.stageInfo.articleId, articoloFase.sequence, currentStep.type);
                            break;
                        }
                        case ARTICLE_STAGE: {
                            activity.openPrintArticleStage(currentStep.articleStage.sequence, currentStep.type);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 7: {
                    final GroupKey ordinante;
                    ordinante = currentStep.groupKey;
                    // Ordinal 7 closes the stage directly: it shows progress, records the group
                    // key on the headless fragment, closes the stage, persists, syncs, then
                    // recurses without waiting.
                    activity.showProgress();
                    activity.headless.stageKey = ordinante;
                    // The value passed as machineId is the session user's id.
                    int machineId = activity.headless.session.user.id;
                    EventStatics.closeArticleStages(machineId, new HashSet<GroupKey>(Collections.singleton(ordinante)));
                    activity.persistState();
                    new MainSync().syncNow();
                    // Recursion through the headless fragment's dispatcher continues with the next
                    // queued step.
                    activity.headless.stepDispatcher.processCurrentStep(activity);
                    break;
                }
                case 8: {
                    // Ordinal 8 opens the quality-control dialog for the group, honouring whether
                    // the controls may be skipped.
                    EndSequence ignore = currentStep;
                    QualityCheckDialogFragment.newInstance(activity, activity.headless.session.user.id, ignore.groupKey, SequenceType.COMPLETE, ignore.qualityControlsSkippable);
                    break;
                }
                case 9:
                    // Ordinal 9 branches on the datamatrix check result. Results 4 and 3 show an
                    // error and end the sequence, result 2 starts a scan, and any other result
                    // does nothing.
                    switch (currentStep.datamatrixResult.ordinal()) {
                        case 4: {
                            final DataMatrixArticle droppedArticle = (DataMatrixArticle) currentStep.datamatrixData.articles.get(0);
                            final DatamatrixCheckDataNotValidDialogFragment dccnv = new DatamatrixCheckDataNotValidDialogFragment(0);
                            final Bundle b = new Bundle();
                            final ArrayList<DataMatrixArticle> dmList = new ArrayList<>();
                            dmList.add(droppedArticle);
                            b.putSerializable("Type", DatamatrixCheckDataNotValidDialogFragment.CheckType.CODE_NOT_VALID);
                            b.putSerializable("DataMatrixArticles", dmList);
                            // The dialog is told to check the last 9 characters of the code.
                            b.putSerializable("NumEndingCharToCheck", 9);
                            dccnv.setArguments(b);
                            dccnv.show(activity.getFragmentManager(), "DatamatrixCheckDataNotValidDialogFragment");
                            // After the invalid-code dialog is shown, the remaining steps are
                            // dropped. The user must restart the completion.
                            reset();
                            break;
                        }
                        case 3: {
                            // For this result all articles are passed to the dialog, not just the
                            // first.
                            final ArrayList arrayDroppedArticles = currentStep.datamatrixData.articles;
                            final DatamatrixCheckDataNotValidDialogFragment dcncv = new DatamatrixCheckDataNotValidDialogFragment(0);
                            final Bundle b1 = new Bundle();
                            b1.putSerializable("Type", DatamatrixCheckDataNotValidDialogFragment.CheckType.MULTIPLE_CODES);
                            b1.putSerializable("DataMatrixArticles", arrayDroppedArticles);
                            dcncv.setArguments(b1);
                            dcncv.show(activity.getFragmentManager(), "DatamatrixCheckDataNotValidDialogFragment");
                            reset();
                            break;
                        }
                        case 2: {
                            // The sequence pauses here. The scan result returns through run, per
                            // its comment.
                            activity.startBarcodeScan(7, 16, activity.getString(R.string.datamatrix_activity_barcode_activity_message));
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                case 10: {
                    // Ordinal 10 shows the failed quality-control groups and then drops the rest
                    // of the sequence.
                    final ArrayList groups = currentStep.qualityControlGroups;
                    final QcGroupsFailDialog failedGroups = new QcGroupsFailDialog(0);
                    final Bundle b = new Bundle();
                    b.putSerializable("qualityControlGroups", groups);
                    failedGroups.setArguments(b);
                    failedGroups.show(activity.getFragmentManager(), "QualityControlGroupsValidityCheckFailDialogFragment");
                    reset();
                    break;
                }
                default:
                    break;
            }
        } else {
            // Reached when no step was queued. It clears the sequence data as well.
            reset();
        }
    }
}
