/*
 * Drives a step-by-step end-of-work sequence. A deque of EndSequenceAction values is consumed one
 * at a time by processNext, using the data held in workEndItem. Each action opens a dialog, starts
 * a scan or closes the work on the given LavoriActivity. processNext refreshes the headless state,
 * removes the head action unless it must repeat for more piece entries, and dispatches on the
 * action's ordinal. Most branches only show UI and return, so the next action runs only when
 * processNext is called again. workEndItem must be set before every call, and reset ends the
 * sequence.
 */
package it.mimedex.iriday;

import android.os.Bundle;

import it.mimedex.iriday.mes.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;

import unnamed.ActualActivityItem;
import unnamed.ArticleStageItem;
import unnamed.ArticleViewType;
import unnamed.BlockingInfo;
import unnamed.DatamatrixCheckDataNotValidDialogFragment;
import unnamed.EndSequenceAction;
import unnamed.IndexedEntry;
import unnamed.MainSync;
import unnamed.NamePair;
import unnamed.WorkEndItem;
import unnamed.WorkStatus;

public final class ActionQueueHandler {
    /**
     * Work data read by every branch; the datamatrix and quality group failure branches clear it
     * through reset.
     */
    public WorkEndItem workEndItem;
    public final ArrayDeque<EndSequenceAction> pendingActions;

    /**
     * The deque is kept by reference, so actions the caller adds later are seen here, and reset
     * empties the caller's deque too.
     */
    public ActionQueueHandler(WorkEndItem workEndItem, ArrayDeque<EndSequenceAction> pendingActions) {
        this.workEndItem = workEndItem;
        this.pendingActions = pendingActions;
    }

    /**
     * Ends the sequence: afterwards nothing is queued and no work item is held.
     */
    public final void reset() {
        pendingActions.clear();
        workEndItem = null;
    }

    public final void processNext(LavoriActivity lavoriActivity) {
        // Refreshed first, so the branches below read current headless data such as machineBlocks
        // and machineSelection.
        lavoriActivity.headless.refresh();

        // peek leaves the action in place; removal is decided below. On an empty deque actionType
        // is null, and the method only calls reset.
        EndSequenceAction actionType = pendingActions.peek();
        WorkEndItem currentItem = workEndItem;

        // The head action is removed unless it is PRODUCE_QUANTITY for a COMPLETE end with more
        // than one piece entry; in that case it stays queued and repeats once per piece entry.
        if(currentItem.endType != WorkEndType.COMPLETE || actionType != EndSequenceAction.PRODUCE_QUANTITY
           ||
           currentItem.pieceEntries.size() <= 1
        ) {
            // Removal happens before dispatch, so a nested processNext call, as in the date step,
            // reads the following action.
            pendingActions.poll();
        }

        if(actionType != null) {
            // le azioni sono identificate dalla loro posizione nell'enum
            switch(actionType.ordinal()) {
                case 0:
                    // Action 0 shows the completion dialog for the work item's article stage.
                    lavoriActivity.showCompletionDialog(CompletionDialogType.ARTICLE_STAGE_COMPLETION, workEndItem.articleStage);
                    break;

                case 1: {
                    WorkEndItem item = workEndItem;
                    // The reason passed for choosing a machine comes from the end type of the
                    // work.
                    lavoriActivity.selectMachineInUse(item.articleStageItem, item.endType.getSelezionaMacchinaInUsoMotivo(), true);
                    break;
                }

                case 2: {
                    // When the current entry skips date selection, this step is passed over by
                    // recursing, which handles the next head action at once.
                    if(workEndItem.currentEntry().skipDateSelection) {
                        processNext(lavoriActivity);
                        break;
                    }

                    ArticleStageItem selectedArticleStageItem = workEndItem.articleStageItem;
                    ActualActivityItem actualActivityItem = workEndItem.currentEntry().actualActivity;
                    long timestamp = workEndItem.currentEntry().startTimestamp;
                    Integer machineId = workEndItem.currentEntry().machineId;

                    // machineCode stays null when the entry has no machine id or no block info is
                    // recorded for it, and the dialog then receives null.
                    String machineCode = null;
                    if(machineId != null) {
                        BlockingInfo latestMachineBlockInfo = (BlockingInfo) lavoriActivity.headless.machineBlocks.get(machineId.intValue());
                        if(latestMachineBlockInfo != null) {
                            machineCode = latestMachineBlockInfo.text;
                        }
                    }

                    SelectDateTimeUnsupervisedDialog selectDateTimeUnsupervisedDialog = new SelectDateTimeUnsupervisedDialog();

                    Bundle args = new Bundle();
                    args.putSerializable("articleStageItemKey", selectedArticleStageItem);
                    args.putSerializable("actualActivityItemKey", actualActivityItem);
                    args.putLong("startTimestamp", timestamp);
                    args.putString("machineCode", machineCode);
                    // Flags the dialog as opened from this end sequence rather than on its own.
                    args.putBoolean("isEndSequenceOperation", true);

                    selectDateTimeUnsupervisedDialog.setArguments(args);
                    selectDateTimeUnsupervisedDialog.show(lavoriActivity.getFragmentManager(), "SelezionaDataOraNonPresidiataDialogFragment");
                    break;
                }

                case 3: {
                    WorkEndItem item = workEndItem;

                    IndexedEntry pzEntry;
                    // For a COMPLETE end, each visit removes one piece entry, so repeated visits
                    // walk the entries in order. When none remain, pzEntry is null and the dialog
                    // gets a null activity and machine. Other end types reuse the current entry
                    // without consuming it.
                    if(item.endType == WorkEndType.COMPLETE) {
                        pzEntry = (IndexedEntry) item.pieceEntries.poll();
                    }else{
                        pzEntry = item.currentEntry();
                    }

                    ActualActivityItem actualActivityItem = null;
                    Integer machineId = null;
                    if(pzEntry != null) {
                        actualActivityItem = pzEntry.actualActivity;
                        machineId = pzEntry.machineId;
                    }

                    item = workEndItem;
                    // The piece count and end type come from the work item, not from the chosen
                    // entry.
                    ScaricaPezziDialogFragment.show(lavoriActivity, false, item.articleStageItem, actualActivityItem, item.pieceCount, machineId, item.endType);
                    break;
                }

                case 4: {
                    boolean skipDateSelection = workEndItem.currentEntry().skipDateSelection;

                    ArticleStageItem selectedArticleStageItem = workEndItem.articleStageItem;
                    ActualActivityItem actualActivityItem = workEndItem.currentEntry().actualActivity;

                    Integer machineId = workEndItem.currentEntry().machineId;

                    String machineCode = null;
                    if(machineId != null) {
                        BlockingInfo latestMachineBlockInfo = (BlockingInfo) lavoriActivity.headless.machineBlocks.get(machineId.intValue());
                        if(latestMachineBlockInfo != null) {
                            machineCode = latestMachineBlockInfo.text;
                        }
                    }

                    // Built like the date dialog above but without a start timestamp.
                    DeferredPopup stopCausal = new DeferredPopup();

                    Bundle args = new Bundle();
                    args.putSerializable("articleStageItemKey", selectedArticleStageItem);
                    args.putSerializable("actualActivityItemKey", actualActivityItem);
                    args.putString("machineCode", machineCode);
                    args.putBoolean("isEndSequenceOperation", true);

                    stopCausal.setArguments(args);
                    stopCausal.show(lavoriActivity.getFragmentManager(), "StopCausalDF");
                    break;
                }

                case 5: {
                    ArticleStageItem selectedArticleStageItem = workEndItem.articleStageItem;
                    ActualActivityItem actualActivityItem = workEndItem.currentEntry().actualActivity;
                    WorkEndItem item = workEndItem;
                    // The three options of the work item are handed to the end operation dialog
                    // unchanged.
                    lavoriActivity.showEndOperationDialog(selectedArticleStageItem, actualActivityItem, item.firstOption, item.secondOption, item.thirdOption, true);
                    break;
                }

                case 6:
                    // The view type decides whether the whole article or only the stage is
                    // completed; any other view type completes nothing here.
                    switch(ArticleViewType.get()) {
                        case ARTICLE: {
                            ArticleStage latestArticleStage = workEndItem.articleStage;

                            lavoriActivity.completeArticle(latestArticleStage.article.id, latestArticleStage.id, workEndItem.endType);

                            break;
                        }

                        case ARTICLE_STAGE: {
                            WorkEndItem articleStageItem = workEndItem;
                            lavoriActivity.completeArticleStage(articleStageItem.articleStage.id, articleStageItem.endType);

                            break;
                        }

                        default:
                            break;
                    }

                    break;

                case 7: {
                    ArticleStageItem selectedArticleStageItem = workEndItem.articleStageItem;
                    // The selection is cleared and the work item's stage set as selected before
                    // the close, so the list refresh below reflects the new selection.
                    lavoriActivity.clearStageSelection();
                    lavoriActivity.headless.selectedArticleStage = selectedArticleStageItem;

                    final int machineId = lavoriActivity.headless.machineSelection.getMachineId();
                    final int unsetValue = EventStatics.UNSET_VALUE;

                    HashSet<ArticleStageItem> articleStagesToClose = new HashSet<>();
                    articleStagesToClose.add(selectedArticleStageItem);

                    // Closes the stage on the currently selected machine. The list is then
                    // refreshed, a sync starts, and the sequence handler is told the sequence has
                    // ended.
                    EventStatics.closeArticleStages(machineId, articleStagesToClose);

                    lavoriActivity.refreshList();
                    new MainSync().syncNow();

                    lavoriActivity.headless.sequenceHandler.onSequenceEnded(lavoriActivity);

                    break;
                }

                case 8: {
                    WorkEndItem item = workEndItem;
                    ArticleStageItem selectedArticleStageItem = item.articleStageItem;
                    WorkStatus workStatus = WorkStatus.COMPLETE;
                    boolean qualityFlag = item.qualityFlag;

                    // The quality dialog always opens with COMPLETE status for the selected
                    // machine.
                    QualityDialogFragment.show(lavoriActivity, lavoriActivity.headless.machineSelection.getMachineId(), selectedArticleStageItem, workStatus, qualityFlag);
                    break;
                }

                case 9: {
                    DatamatrixCheckDataNotValidDialogFragment.Type datamatrixType;

                    // Branches on the datamatrix check result's ordinal; ordinals not listed here,
                    // such as 0 and 1, do nothing.
                    switch(workEndItem.datamatrixCheck.ordinal()) {
                        case 2:
                            // Starts a barcode scan with the datamatrix prompt and leaves the
                            // queue as it is.
                            lavoriActivity.startBarcodeScan(7, 16, lavoriActivity.getString(R.string.datamatrix_activity_barcode_activity_message));
                            break;

                        case 3: {
                            datamatrixType = DatamatrixCheckDataNotValidDialogFragment.Type.MULTIPLE_CODES;

                            // All scanned articles go to the multiple codes dialog, and reset then
                            // ends the sequence.
                            ArrayList dataMatrixArticles = workEndItem.datamatrixData.articles;

                            DatamatrixCheckDataNotValidDialogFragment datamatrixCheckDataNotValidDialogFragment = new DatamatrixCheckDataNotValidDialogFragment();
                            Bundle args = new Bundle();
                            args.putSerializable("Type", datamatrixType);
                            args.putSerializable("DataMatrixArticles", dataMatrixArticles);
                            datamatrixCheckDataNotValidDialogFragment.setArguments(args);
                            datamatrixCheckDataNotValidDialogFragment.show(lavoriActivity.getFragmentManager(), "DatamatrixCheckDataNotValidDialogFragment");

                            reset();
                            break;
                        }

                        case 4: {
                            // Only the first article is shown, so the list must hold at least one
                            // entry, or get(0) throws.
                            NamePair dataStructure = (NamePair) workEndItem.datamatrixData.articles.get(0);

                            DatamatrixCheckDataNotValidDialogFragment datamatrixCheckDataNotValidDialogFragment = new DatamatrixCheckDataNotValidDialogFragment();
                            Bundle args = new Bundle();

                            ArrayList dataMatrixArticles = new ArrayList<>();
                            dataMatrixArticles.add(dataStructure);

                            datamatrixType = DatamatrixCheckDataNotValidDialogFragment.Type.CODE_NOT_VALID;
                            args.putSerializable("Type", datamatrixType);
                            args.putSerializable("DataMatrixArticles", dataMatrixArticles);
                            // Stored with putSerializable, so the dialog reads it back as a boxed
                            // Integer.
                            args.putSerializable("NumEndingCharToCheck", 9);

                            datamatrixCheckDataNotValidDialogFragment.setArguments(args);
                            datamatrixCheckDataNotValidDialogFragment.show(lavoriActivity.getFragmentManager(), "DatamatrixCheckDataNotValidDialogFragment");

                            reset();
                            break;
                        }

                        default:
                            break;
                    }

                    break;
                }

                case 10: {
                    // The failed quality control groups are shown, and reset then ends the
                    // sequence.
                    ArrayList groups = workEndItem.qualityControlGroups;

                    QcGroupsFailDialog qcGroupsFailDialog = new QcGroupsFailDialog();
                    Bundle args = new Bundle();
                    args.putSerializable("qualityControlGroups", groups);
                    qcGroupsFailDialog.setArguments(args);
                    qcGroupsFailDialog.show(lavoriActivity.getFragmentManager(), "QualityControlGroupsValidityCheckFailDialogFragment");

                    reset();
                    break;
                }

                default:
                    break;
            }
        }else{
            // Nothing left to run, so the sequence is closed.
            reset();
        }
    }
}
