/*
 * Drives a multi-step start sequence for an article stage, holding the shared StartSequenceData
 * and a queue of SequenceStep values. Each call to runNextStep refreshes the activity state, takes
 * the head step and either shows a dialog and returns, or acts at once; dialog steps advance only
 * when runNextStep is called again. The sequence ends through the end step, which clears the
 * runner and notifies the activity, or by running out of steps, which only clears it. After clear,
 * a further call finds no step and just clears again.
 */
package it.mimedex.iriday;

import android.os.Bundle;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;

import unnamed.ArticleStageItem;
import unnamed.SequenceStep;
import unnamed.StartSequenceData;
import unnamed.WorkStatus;

public final class OperationSequenceRunner {
    public StartSequenceData context;
    /**
     * The caller's deque is kept as given, not copied, and steps are consumed from its head.
     */
    public final ArrayDeque<SequenceStep> pendingSteps;

    public OperationSequenceRunner(StartSequenceData context, ArrayDeque<SequenceStep> steps) {
        this.context = context;
        this.pendingSteps = steps;
    }

    public final void clear() {
        pendingSteps.clear();
        context = null;
    }

    public final void runNextStep(LavoriActivity instance) {
        // State is refreshed before every step so each dialog or action works on current data.
        instance.headless.refreshState();

        SequenceStep step = pendingSteps.peek();
        // The equipment selection step stays at the head while more than one equipment id is
        // queued, so it repeats; with three ids the first two calls keep it and the call that sees
        // one id left removes it. Any other step, or a null head, is polled straight away.
        if (step != SequenceStep.EQUIPMENTS_WITH_USE_TRACKING_SELECTION || (context.equipmentIds.size() == 1)) {
            // rimuove lo step se non è EQUIPMENTS_WITH_USE_TRACKING_SELECTION o se resta una sola attrezzatura
            pendingSteps.poll();
        }

        if (step != null) {
            // Cases follow the enum's declaration order through ordinal(), so reordering the
            // SequenceStep constants changes which branch runs.
            switch (step.ordinal()) {
                case 0:
                    instance.runAction(LavoriAction.ARTICLE_STAGE_START, context.startItem);
                    break;
                case 1: {
                    ArticleStageItem stageItem = context.stageItem;
                    String articleGuidelines = context.articleGuidelines;
                    String articleStageGuidelines = context.articleStageGuidelines;
                    // Dialog steps return right after showing; the isSequenceOperation flag marks
                    // the dialog as part of this sequence.
                    GuidelinesDialogFragment dialog = new GuidelinesDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("articleStageItemKey", stageItem);
                    bundle.putString("articleGuidelines", articleGuidelines);
                    bundle.putString("articleStageGuidelines", articleStageGuidelines);
                    bundle.putBoolean("isSequenceOperation", true);
                    dialog.setArguments(bundle);
                    dialog.show(instance.getFragmentManager(), "GuidelinesDF");
                    break;
                }
                case 2:
                    QualityDialogHelper.show(instance, instance.headless.session.getCurrent(), context.stageItem, WorkStatus.START, false);
                    break;
                case 3:
                    instance.openStageOptions(context.stageItem, context.startOptions, true);
                    break;
                case 4:
                    // The stage starts when no machine is needed or one has been chosen; this step
                    // shows no dialog, so it recurses at once into the next step.
                    if (!context.machineRequired || context.machineId != null) {
                        instance.startArticleStage(context.stageItem, context.machineId, context.startOptions, context.startUsers, context.startExtras);

                        runNextStep(instance);
                    } else {
                        // With a required machine missing only an error is logged; the step has
                        // already been polled and nothing advances until runNextStep is called
                        // again.
                        String technicalErrMsg = "ArticleStageOperationsStartSequence progress machineId NULL";
                        ErrorLogger.logError(technicalErrMsg);
                    }
                    break;
                case 5:
                    // Clearing happens before endSequence, so the activity sees an emptied runner.
                    clear();
                    instance.endSequence();
                    break;
                case 6: {
                    int articleStageId = context.stageItem.articleStageId;
                    UseStockDialogFragment dialog = new UseStockDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("articleStageId", articleStageId);
                    bundle.putBoolean("isSequenceOperation", true);
                    dialog.setArguments(bundle);
                    dialog.show(instance.getFragmentManager(), "UseStockDF");
                    instance.useStockDialog = dialog;
                    break;
                }
                case 7: {
                    // Takes one equipment id off the context queue per run, which drives the size
                    // check above; the queue must hold an id here, because poll returns null when
                    // empty and the unboxing would throw.
                    int equipmentId = (Integer) context.equipmentIds.poll();
                    ArticleStageItem stageItem = context.stageItem;
                    SelectEquipmentDialogFragment dialog = new SelectEquipmentDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("articleStageItemKey", stageItem);
                    bundle.putInt("equipmentId", equipmentId);
                    dialog.setArguments(bundle);
                    dialog.show(instance.getFragmentManager(), "SelectEquipDF");
                    break;
                }
                case 8: {
                    ArticleStageItem stageItem = context.stageItem;
                    HashSet selectedLotIds = context.selectedLotIds;
                    ShowEquipmentDialogFragment dialog = new ShowEquipmentDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("articleStageItemKey", stageItem);
                    // Bundle has no set type, so the selected lot ids are copied into an ArrayList
                    // whose order follows the HashSet's iteration.
                    bundle.putIntegerArrayList("selectedLotIds", new ArrayList<>(selectedLotIds));
                    dialog.setArguments(bundle);
                    dialog.show(instance.getFragmentManager(), "ShowEquipDF");
                    break;
                }
                case 9: {
                    ArticleStageItem stageItem = context.stageItem;
                    ShowRequiredEquipmentDialogFragment dialog = new ShowRequiredEquipmentDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("articleStageItemKey", stageItem);
                    dialog.setArguments(bundle);
                    dialog.show(instance.getFragmentManager(), "ShowRequiredEquipmentDialogFragment");
                    break;
                }
                case 10: {
                    ArticleStageItem stageItem = context.stageItem;
                    int dialogMode = CustomIdCodeDialog.mode;
                    CustomIdCodeDialog.show(instance, stageItem, null, CustomIdCodeDialog.DialogCaller.ARTICLE_STAGE_START_SEQUENCE_OPERATION);
                    break;
                }
                default:
                    break;
            }
        } else {
            // Running out of steps clears the runner without calling endSequence.
            clear();
        }
    }
}
