/*
 * Runs a queue of start steps for one article stage operation, one step per call to runOperations.
 * Each call takes the head of the queue and shows the matching dialog or action. The equipment
 * selection step stays queued until its last equipment id has been taken. Most steps end after
 * showing a dialog, so the sequence goes on only when runOperations or proceed is called again.
 * PROGRESS starts the stage and moves straight to the next step. An empty queue resets the runner,
 * and abort resets it and clears waiting.
 */
package it.mimedex.iriday;

import android.os.Bundle;

import java.util.ArrayDeque;
import java.util.ArrayList;

import unnamed.SequenceType;

public final class SequenceRunner
{
    /**
     * Raw deque of StartStep values, cast when read in runOperations.
     */
    public ArrayDeque operationQueue = new ArrayDeque();
    /**
     * The operation the steps act on; reset sets it to null together with clearing the queue.
     */
    public ActivityState articleStageOperation;
    /** Set by ArticleInfo.build: the sequence waits for the activity to run it. */
    public boolean waiting;

    public boolean isWaiting()
    {
        return waiting;
    }

    /** Runs the next step (also after the start signature it waited for). */
    public void proceed (LavoriActivity lavoriActivity)
    {
        waiting = false;
        runOperations(lavoriActivity);
    }

    /**
     * Unlike reset, this also clears waiting, so isWaiting reports false afterwards.
     */
    public void abort ()
    {
        waiting = false;
        reset();
    }

    public void reset ()
    {
        operationQueue.clear();
        articleStageOperation = null;
    }


    /**
     * Each step first schedules the expiry in the activity state, so every dialog in the sequence
     * runs under a fresh expiry.
     */
    public void runOperations (LavoriActivity lavoriActivity)
    {
        StartStep startStep = null;
        LavoriActivity.LavoriState lavoriState = lavoriActivity.headless;
        lavoriState.scheduleExpiry();

        startStep = (StartStep)operationQueue.peek();

        // the equipment selection step stays queued until its last equipment id is taken
        if (startStep != StartStep.EQUIPMENTS_WITH_USE_TRACKING_SELECTION || articleStageOperation.equipmentIds.size() == 1)
            operationQueue.poll();

        if (startStep != null)
            switch (startStep)
            {
                case CUSTOM_ID:
                    CustomIdDialogFragment.show2(lavoriActivity, articleStageOperation.articleStageKey, null,
                                                 CustomIdDialogFragment.CustomIdCaller.ARTICLE_STAGE_START_SEQUENCE_OPERATION);
                    break;

                case QUALITY_CHECK:
                    QualityCheckDialogFragment.newInstance(
                            lavoriActivity, lavoriState.session.user.id, articleStageOperation.articleStageKey, SequenceType.START, false);
                    break;

                case RESTORE_DRAFT:
                    lavoriActivity.showActionDialog(articleStageOperation.articleStageKey, articleStageOperation.supervised, true);
                    break;

                // When a required machine is missing, the error is logged and the sequence stops
                // without a reset, so the remaining steps stay queued. Otherwise the stage starts
                // and the next step runs at once.
                case PROGRESS:
                    if (articleStageOperation.machineRequired && articleStageOperation.machineId == null)
                        ErrorLogger.logError("ArticleStageOperationsStartSequence progress machineId NULL");
                    else
                    {
                        lavoriActivity.startArticleStage(articleStageOperation);
                        runOperations(lavoriActivity);
                    }
                    break;

                case EQUIPMENTS_WITH_USE_TRACKING_SELECTION:
                    // Takes the next equipment id; the queue check above ran before this poll.
                    int equipmentId = (Integer)articleStageOperation.equipmentIds.poll();

                    SelectEquipmentDialog dialog = new SelectEquipmentDialog(0);

                    Bundle arguments = new Bundle();
                    arguments.putSerializable("articleStageItemKey", articleStageOperation.articleStageKey);
                    arguments.putInt("equipmentId", equipmentId);
                    dialog.setArguments(arguments);

                    dialog.show(lavoriActivity.getFragmentManager(), "SelectEquipDF");
                    break;

                case EQUIPMENTS_WITHOUT_USE_TRACKING_SELECTION:
                    ShowEquipDialogFragment dialogFragment = new ShowEquipDialogFragment();

                    Bundle args = new Bundle();
                    args.putSerializable("articleStageItemKey", articleStageOperation.articleStageKey);
                    // The lot ids are copied into an ArrayList because a Bundle holds only that
                    // list type for integers.
                    args.putIntegerArrayList("selectedLotIds", new ArrayList<>(articleStageOperation.selectedLotIds));

                    dialogFragment.setArguments(args);

                    dialogFragment.show(lavoriActivity.getFragmentManager(), "ShowEquipDF");
                    break;

                case EQUIPMENTS_REQUEST:
                    EquipmentRequestDialogFragment requestDialog = new EquipmentRequestDialogFragment();

                    Bundle requestArguments = new Bundle();
                    requestArguments.putSerializable("articleStageItemKey", articleStageOperation.articleStageKey);
                    requestDialog.setArguments(requestArguments);

                    requestDialog.show(lavoriActivity.getFragmentManager(), "ShowRequiredEquipmentDialogFragment");
                    break;

                case USE_STOCK:
                    UseStockDialogFragment useStockDialogFragment = new UseStockDialogFragment();

                    Bundle useStockArguments = new Bundle();
                    useStockArguments.putInt("articleStageId", articleStageOperation.articleStageKey.id);
                    useStockArguments.putBoolean("isSequenceOperation", true);
                    useStockDialogFragment.setArguments(useStockArguments);

                    useStockDialogFragment.show(lavoriActivity.getFragmentManager(), "UseStockDF");
                    // The dialog is stored in the activity as its current dialog.
                    lavoriActivity.currentDialog = useStockDialogFragment;
                    break;

                case START_ARTICLE_STAGE:
                    // Starts the stage-start signature; per the proceed comment, the sequence
                    // continues after the signature.
                    lavoriActivity.startSignature(SignatureDocumentType.ARTICLE_STAGE_START, articleStageOperation.stage);
                    break;

                // Resets first, so any steps still queued are dropped before returning home.
                case HOME_UP:
                    reset();
                    lavoriActivity.onHomeUp();
                    break;

                case GUIDELINES:
                    GuidelinesDialogFragment guidelinesDialog = new GuidelinesDialogFragment(0);

                    Bundle guidelinesArguments = new Bundle();
                    guidelinesArguments.putSerializable("articleStageItemKey", articleStageOperation.articleStageKey);
                    guidelinesArguments.putString("articleGuidelines", articleStageOperation.articleGuidelines);
                    guidelinesArguments.putString("articleStageGuidelines", articleStageOperation.stageGuidelines);
                    guidelinesArguments.putBoolean("isSequenceOperation", true);
                    guidelinesDialog.setArguments(guidelinesArguments);

                    guidelinesDialog.show(lavoriActivity.getFragmentManager(), "GuidelinesDF");
                    break;

                default:
                    break;
            }
        else
            reset();
    }
}
