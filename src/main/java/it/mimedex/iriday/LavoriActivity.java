package it.mimedex.iriday;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

public class LavoriActivity extends BaseActivity implements ActivityListeners.ActivityListener, DialogFactory.DialogListener {
    private static class LoadState {
        StageKey articleStage;
        ActionResults.CompletionState status = ActionResults.CompletionState.NULL;
    }

    private static final String logTag = LogFactory.tag("LavoriActv");

    protected LavoriHeadless headless;

    private ActionFragmentFactory actionFragment;
    public ActivityContext session;

    private StageFragment adapter;
    private ReportFragment adapter2;

    private ProgressBar progressBar;

    View rootView;
    private HeaderBinder headerView;

    private DialogFragment dialog;
    private DialogFragment messageDialog;
    private Pattern barcodePattern;
    private Handler handler;

    Integer savedPosition = null;
    Integer savedOffset = null;

    private void logout() {
        ActivityListeners.unregister(this);
    }

    private void startCompletionTask(StageCompletion.StageRequest request) {
        dialog = DialogFactory.create(this, 1);
        // Only one completion check runs at a time: the previous task is asked to stop without
        // interrupting, and the serial executor keeps the new one queued behind it rather than
        // running in parallel.
        if (headless.completionTask != null) {
            headless.completionTask.cancel(false);
        }
        // Marked ONGOING before execution so dismissCompletionTask does not close the new dialog
        // until this task reports EXECUTED or CANCELLED.
        headless.executionState2 = TaskState.ONGOING;
        headless.completionTask = headless.new CompletionCheckTask(request);
        headless.completionTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
    }

    /**
     * Builds a bullet-separated, one-line or multi-line description of a stage: group code for
     * grouped stages, otherwise order, article and stage codes. A description is appended in
     * parentheses only when requested, non-empty and different from its code.
     */
    private String buildDescription(StageInfo info,
                                           boolean separateLines,
                                           boolean addBullet,
                                           boolean appendArticleDesc,
                                           boolean highlightCustomer) {
        if (info == null) return null;

        StringBuilder sb = new StringBuilder();
        if (info.isGrouped()) {
            if (!separateLines) {
                sb.append("• ");
            }
            sb.append(getString(addBullet ? StringIds.groupLabelLong : StringIds.groupLabel));
            sb.append(": ").append(info.group.code);
            if (appendArticleDesc && !TextUtils.isEmpty(info.code)
                    && !info.code.equals(info.group.code)) {
                sb.append(" (").append(info.code).append(')');
            }
        } else {
            if (info.productionArticle != null) {
                // Inside a multi-line text that highlights the customer, the order line is the
                // first one, so it gets no bullet.
                if (!separateLines || !highlightCustomer) {
                    sb.append("• ");
                }
                sb.append(getString(addBullet ? StringIds.orderLabelLong : StringIds.orderLabel));
                sb.append(": ").append(info.productionArticle.productionOrder.code);
                if (appendArticleDesc && !TextUtils.isEmpty(info.productionArticle.productionOrder.description)
                        && !info.productionArticle.productionOrder.description.equals(info.productionArticle.productionOrder.code)) {
                    sb.append(" (").append(info.productionArticle.productionOrder.description).append(')');
                }
                if (!highlightCustomer) {
                    if (separateLines) sb.append("  ");
                    else sb.append(TextSeparators.SEPARATOR);

                    // Generic articles are left out, so only the order and the stage appear.
                    if (!info.productionArticle.isGeneric()) {
                        sb.append("• ");
                        sb.append(getString(addBullet ? StringIds.articleLabelLong : StringIds.articleLabel));
                        sb.append(": ").append(info.productionArticle.code);
                        if (appendArticleDesc && !TextUtils.isEmpty(info.productionArticle.description)
                                && !info.productionArticle.description.equals(info.productionArticle.code)) {
                            sb.append(" (").append(info.productionArticle.description).append(')');
                        }
                        if (separateLines) sb.append("  ");
                        else sb.append(TextSeparators.SEPARATOR);
                    }
                }
            }
            // With highlightCustomer set, only the order is written; the stage line is still
            // written when there is no production article, so the text is never empty.
            if (!highlightCustomer || info.productionArticle == null) {
                if (!separateLines || info.productionArticle != null) {
                    sb.append("• ");
                }
                sb.append(getString(StringIds.stageLabel));
                sb.append(": ");
                if (!TextUtils.isEmpty(info.code)) {
                    sb.append(info.code);
                    if (appendArticleDesc && !TextUtils.isEmpty(info.description)
                            && !info.description.equals(info.code)) {
                        sb.append(" (").append(info.description).append(')');
                    }
                } else {
                    // With no stage code the description is written alone and can be null, which
                    // StringBuilder appends as the text "null".
                    sb.append(info.description);
                }
            }
        }
        return sb.toString();
    }

    private void dismissCompletionTask() {
        // Waits until the activity is resumed, because a dialog cannot be dismissed while stopped;
        // onResume is expected to call this again. FINALIZED makes the dismissal and the scanner
        // resume happen only once per task.
        if (resumed
                && (headless.executionState2 == TaskState.EXECUTED
                || headless.executionState2 == TaskState.CANCELLED)) {
            headless.executionState2 = TaskState.FINALIZED;
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            if (headless.barcodeScanner != null && headless.barcodeScanner.isWaiting()) {
                headless.barcodeScanner.proceed(this);
            }
        }
    }

    private void dismissStartTask() {
        // Same rule as dismissCompletionTask, applied to the start task and the label printer
        // instead of the completion task and the barcode scanner.
        if (resumed
                && (headless.executionState == TaskState.EXECUTED
                || headless.executionState == TaskState.CANCELLED)) {
            headless.executionState = TaskState.FINALIZED;
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            if (headless.labelPrinter != null && headless.labelPrinter.isWaiting()) {
                headless.labelPrinter.proceed(this);
            }
        }
    }

    private void handlePendingActions() {
        if (resumed) {
            updateSubmitButton();
            // The refreshing flag ensures a busy state triggers one refresh only, even if this
            // method runs on every resume.
            if (headless.busy && !headless.refreshing) {
                headless.refreshing = true;

                if (this.adapter != null) {
                    if (this.adapter instanceof MachineFragment) {
                        // A pendingCount of -1 means there is no item to reselect, so the whole
                        // list is reloaded instead.
                        if (headless.pendingCount != -1) selectFragmentItem(headless.pendingCount);
                        else reloadFragment();
                    } else if (this.adapter instanceof ArticleFragment) {
                        ((ArticleFragment) this.adapter).refresh();
                    }
                }
                if (Utils.isShowing((DialogFragment) session)) {
                    session.refresh();
                }
            }

            // A stored completion outcome is replayed here, once, after resume; the state is then
            // reset to NULL so it is not shown again on the next resume.
            if (headless.loadState.status != ActionResults.CompletionState.NULL) {
                switch (headless.loadState.status) {
                    case OPEN_MACHINES_SUPERVISED_SELECTION -> showActionDialog(headless.loadState.articleStage, true, false);
                    case OPEN_MACHINES_NOT_SUPERVISED_SELECTION -> showActionDialog(headless.loadState.articleStage, false, false);
                    case PAUSE_MACHINE_SELECTION -> showEditDialog(headless.loadState.articleStage, MachineActionDialog.MachineAction.PAUSA, false);
                    case INSERTED, SEARCH -> {
                        // non fa niente
                    }
                    default -> actionFragment = ActionFragmentFactory.create(this, headless.loadState.status);
                }
                // The cast assumes the current list fragment is a MachineFragment whenever a
                // completion outcome is pending.
                headless.loadState = new LoadState();
                ((MachineFragment) adapter).setPending(true);
            }
        }
    }

    private void processDeferredReport() {
        // The cancelled flag makes the deferred report reload run only once per pending report.
        if (resumed && headless.session.getMode() == ExecutionMode.DEFERRED_REPORT_INSERT
                && headless.reportPending && !headless.cancelled) {
            headless.cancelled = true;
            updateSubmitButton();
            adapter2.reload(null);
        }
    }

    private void openTickets(boolean startEntry,
                                 String ticketTitle,
                                 String ticketDescription,
                                 Integer articleStageId,
                                 Integer productionArticleId,
                                 Integer productionOrderId) {
        // Every navigation to another screen calls headless.reset() first, while the user id and
        // login expiration are passed on so the target screen continues the same login.
        headless.reset();
        Intent intent = new Intent(this, TicketsActivity.class);
        intent.putExtra("userId", headless.getUserId());
        intent.putExtra("loginExpiration", headless.session.login.expiration);
        if (startEntry) {
            intent.putExtra("startWithNewTicket", startEntry);
            if (!Strings.isBlank(ticketTitle)) intent.putExtra("precompiledTicketTitle", ticketTitle);
            if (!Strings.isBlank(ticketDescription)) intent.putExtra("precompiledTicketDescription", ticketDescription);
            if (articleStageId != null) intent.putExtra("articleStageId", articleStageId);
            if (productionArticleId != null) intent.putExtra("productionArticleId", productionArticleId);
            if (productionOrderId != null) intent.putExtra("productionOrderId", productionOrderId);
        }
        startActivity(intent);
    }

    private String describeArticleStage(StageKey articleStageKey,
                                              boolean splitLines,
                                              boolean noPrefix,
                                              boolean highlightPrimary) {
        final StageInfo info = (StageInfo) headless.articlesById.get(articleStageKey.getKey());
        if (info == null) return null;

        // splitLines is also passed as addBullet, so the multi-line form always uses the long
        // labels.
        String description = buildDescription(info, splitLines, splitLines,
                noPrefix, highlightPrimary);

        // The single-line form ends with a separator so another description can be appended to it
        // directly.
        if (!splitLines) description += TextSeparators.SEPARATOR;

        return description;
    }

    /**
     * Salva la firma ricevuta come documento e prosegue o annulla l'operazione in attesa della firma
     * @param eventType motivo della firma
     * @param resultCode risultato dell'activity di firma (annullato o confermato)
     * @param intent intent ricevuto con i dati della firma
     */
    private void handleSignatureResult(StageEventType eventType, int resultCode, Intent intent) {
        // Set only after the file is written and its document row inserted; any exception leaves
        // it false, so the device waiting for the signature is aborted instead of resumed.
        boolean entityExported = false;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null && intent.hasExtra("Signature")) {
                SignatureData.SignaturePayload payload = (SignatureData.SignaturePayload) intent.getSerializableExtra("Signature");
                if (payload != null) {
                    final String syncKey = SyncKeys.newKey();

                    final String path = FilePaths.pathFor(syncKey);
                    final File file = new File(path);
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(file, false);
                        fos.write(payload.imageBytes);

                        // The document row is stamped with SyncClock.currentVersion(), so the
                        // insert and the sync request are done under the sync lock to keep the
                        // version consistent with the sync pass.
                        synchronized (SyncClock.LOCK) {
                            // inserisce il file nella tabella dei file allegati
                            ContentResolver cResolver = getContentResolver();
                            ContentValues values = new ContentValues();
                            values.put("DocumentTypologyId",
                                    eventType.documentTypology.id);
                            values.put("SyncKey", syncKey);
                            values.put("TableName", "tArticleStages");
                            values.put("ReferenceTableRowId", payload.referenceRowId);
                            values.put("FileTitle",
                                    StageDao.fileTitle(payload.title, payload.timestamp));
                            values.put("FileExtension", "." + payload.fileType.getEstensione());
                            values.put("FileMime", payload.fileType.getMimeType());
                            values.put("StateId", 5);
                            values.put("Path", path);
                            values.put("CreatedUserId", getUserId());
                            values.put("TransferAttempt", 0);
                            values.put("DocumentTimestamp", payload.timestamp);
                            values.put("DbVersion", SyncClock.currentVersion());
                            cResolver.insert(IridayProvider.Content.DOCUMENTS.getUri(), values);
                            new SyncHelper().requestSync();
                        }
                        entityExported = true;
                    } catch (Exception ex) {
                        // Removes the partial or orphaned image so no file remains on disk without
                        // a matching document row.
                        file.delete();
                        ErrorLogger.log(ex);
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }
                }
            }
            // The error toast is shown only for a confirmed signature that could not be saved; a
            // cancelled signature activity shows nothing and just falls through to abort the
            // waiting device.
            if (!entityExported) Toasts.show(this, getString(StringIds.signatureSaveError), 0);
        }

        // riattivare il device necessario
        switch (eventType) {
            case ARTICLE_STAGE_START -> {
                if (entityExported) {
                    headless.labelPrinter.proceed(this);
                } else {
                    headless.labelPrinter.abort();
                }
            }
            case ARTICLE_STAGE_COMPLETION -> {
                if (entityExported) {
                    headless.barcodeScanner.proceed(this);
                } else {
                    headless.barcodeScanner.abort();
                }
            }
            case GENERIC -> {
                if (entityExported) headerView.showMessage(StringIds.signatureSaved, ResIds.signatureSaved);
            }
            default -> throw new RuntimeException("SignatureReason " + eventType + " non gestita");
        }
    }

    /**
     * Indica che la macchina è stata selezionata
     * @param machineId id macchina
     */
    private void selectMachine(int machineId) {
        showProgress();
        MachineEntry machine = (MachineEntry) headless.machineDetails.get(machineId);
        // The progress indicator is already shown when an unknown machine id returns early, so the
        // caller is left showing progress.
        if (machine == null) {
            return;
        }

        // The machine id is stored in currentStageId before saving, so the persisted state records
        // which entry the sync result refers to.
        headless.currentStageId = machineId;
        DataActions.assignMachine(machine.machine.getKey(), headless.getUserId());
        persistState();
        new SyncHelper().requestSync();
    }

    /**
     * Mostra il contenuto selezionato
     * @param entityType tipo del contenuto da mostrare
     */
    private void showContentFragment(ListEntityType entityType,
                                     int title1Res,
                                     String title2) {
        headless.cancelLoading();
        // In deferred report mode the current list fragment is closed before it is replaced.
        if (headless.session.getMode() == ExecutionMode.DEFERRED_REPORT_INSERT && adapter != null) {
            adapter.dismiss();
        }

        headless.pendingAction = new DialogAction(title1Res, title2);
        headless.topic = entityType;
        adapter = createFragmentForTopic(entityType);
        // The new fragment reloads its data on first display because of the needsReload flag.
        headless.needsReload = true;

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(ViewIds.fragmentContainer, adapter);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void restartWithMode(ExecutionMode mode, MachineViewType viewType, ExportScope scope) {
        headless.reset();
        Intent intent = new Intent(this, LavoriActivity.class);
        intent.putExtra("userId", headless.session.user.id);
        intent.putExtra("navigationPath", viewType);
        intent.putExtra("navigation", scope);
        intent.putExtra("mesMode", mode);
        intent.putExtra("loginExpiration", headless.session.login.expiration);
        startActivity(intent);
    }

    void openPrintActivity() {
        headless.reset();
        Intent intent = new Intent(this, PrintActivity.class);
        intent.putExtra("userId", headless.getUserId());
        intent.putExtra("loginExpiration", headless.session.login.expiration);
        intent.putExtra("caller", PrintActivity.PrintCaller.MAIN_MENU);
        startActivity(intent);
    }

    /**
     * Returns whether the entry was accepted. State is persisted and a sync is requested even when
     * it was not.
     */
    public boolean submitEntry(EntryRequest request, Integer signatureId) {
        showProgress();
        headless.submitResultId = request.resultId;
        boolean valid = DataActions.insertEntry(request, headless.getUserId(), signatureId);
        persistState();
        new SyncHelper().requestSync();
        return valid;
    }

    @Override
    public void onSelectionDismissed() {
        mainView.setEnabled(true);
    }

    void openQuizActivity(int quizId, int roleId) {
        headless.reset();
        Intent intent = new Intent(this, QuizActivity.class);
        intent.putExtra("quizId", quizId);
        intent.putExtra("roleId", roleId);
        intent.putExtra("userId", headless.getUserId());
        intent.putExtra("loginExpiration", headless.session.login.expiration);
        startActivity(intent);
    }

    void saveStageEntry(StageKey articleStageKey,
                               int reportedCodeId,
                               long signatureRequiredId,
                               String report,
                               String notes,
                               ArrayList photoPaths) {
        DataActions.saveStageEntry(reportedCodeId, signatureRequiredId, report, notes, photoPaths);
        new SyncHelper().requestSync();
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle data) {
        super.onDialogResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request codes 1 and 2 come from DialogFactory; a result code of 1 means confirmed,
            // and any other value is ignored.
            case 1 -> { if (resultCode == 1) startWork((StageKey) data.getSerializable("articleStageOtemKey")); }
            case 2 -> { if (resultCode == 1) selectMachine(data.getInt("machineId")); }
        }
    }

    void openSendProgramsActivity(int articleStageId, int machineId) {
        headless.reset();
        Intent intent = new Intent(this, SendProgramsActivity.class);
        intent.putExtra("userId", headless.getUserId());
        intent.putExtra("loginExpiration", headless.session.login.expiration);
        intent.putExtra("articleStageId", articleStageId);
        intent.putExtra("machineId", machineId);
        startActivity(intent);
    }

    void openStoreMovementsActivity() {
        headless.reset();
        Intent intent = new Intent(this, StoreMovementsActivity.class);
        intent.putExtra("userId", headless.getUserId());
        intent.putExtra("loginExpiration", headless.session.login.expiration);
        startActivity(intent);
    }

    void saveGroupedEntry(StageKey articleStageKey,
                                 String reportedCode,
                                 String report,
                                 Integer parsedReportedCode,
                                 HashSet stageKeys,
                                 ArrayList signatures) {
        showProgress();
        DataActions.saveGroupedEntry(articleStageKey, reportedCode, report, headless.getUserId(),
                parsedReportedCode, stageKeys, signatures, headless.session.login.reportOptions);
        persistState();
        new SyncHelper().requestSync();
    }

    void openNewTicket() {
        openTickets(false, null, null, null, null,
                null);
    }

    void openDocuments(StageKey articleStageKey) {
        TicketActions.showDocuments(this, headless.getUserId(), articleStageKey);
    }

    void openTicketForStage(StageKey articleStageKey) {
        final StageInfo info = (StageInfo) headless.articlesById.get(articleStageKey.getKey());
        if (info == null) {
            return;
        }

        // Specific customers
        boolean splitLines = false;
        boolean separateSubjectAndText = false;
        if (FeatureFlags.MONTANELLI3.isThisCompany()) {
            splitLines = true;
        } else if (FeatureFlags.BASEL.isThisCompany()) {
            splitLines = true;
            separateSubjectAndText = true;
        }

        String fullStageDescription = describeArticleStage(articleStageKey, splitLines,
                !splitLines, separateSubjectAndText);
        boolean truncated = false;

        // The subject is limited to 255 characters. When it is cut, the full single-line
        // description is sent as the ticket text so nothing is lost; otherwise the subject alone
        // carries it and the text is left empty.
        if (splitLines && fullStageDescription.length() > 255) {
            fullStageDescription = fullStageDescription.substring(0, 255);
            truncated = true;
        }

        String subject = splitLines ? fullStageDescription : null;
        String text = fullStageDescription;

        if (splitLines) {
            if (truncated) {
                text = describeArticleStage(articleStageKey, false,
                        true, false);
            } else {
                text = null;
            }
        }

        Integer articleStageId = info.id;
        Integer productionArticleId = null;
        Integer productionOrderId = null;
        if (info.productionArticle != null) {
            productionArticleId = info.productionArticle.id;
            if (info.productionArticle.productionOrder != null) productionOrderId = info.productionArticle.productionOrder.id;
        }

        openTickets(true, subject, text,
                articleStageId, productionArticleId, productionOrderId);
    }

    void openDetails(StageKey articleStageKey, DetailsSource source, boolean detailsAvailable) {
        TicketActions.showDetails(this, headless.getUserId(), articleStageKey, source, detailsAvailable);
    }

    @Override
    void logListState() {
        List list = switch (headless.topic) {
            case MACHINES -> headless.machines;
            case ORDERS -> headless.orders;
            case ORDER_GROUPS -> headless.groups;
            case CONTACTS -> headless.contacts;
            case ARTICLES -> headless.articles;
            case ARTICLE_STAGES, ARTICLE_STAGE_BARCODE, ARTICLE_STAGES_FOR_MACHINE_DETAIL -> headless.articleStages;
            case ARTICLE_STAGE_GROUP -> headless.articleStageGroups;
            case GROUPED_ARTICLE_STAGES -> headless.groupedArticleStages;
            case PRODUCTION_ORDERS -> headless.productionOrders;
            default -> null;
        };
        Utils.debugLog(list != null ? headless.topic + " " + list.size() : "NO LIST");
    }

    public void showArticleImage(int documentId, int currentImageIndex) {
        if (adapter instanceof MachineFragment) {
            sendFragmentResult(currentImageIndex, ImageRequestType.ARTICLE_IMAGE_GET);
        } else if (adapter instanceof ArticleFragment) {
            ((ArticleFragment) adapter).showImage(documentId);
        }
    }

    void openArticleMenu(StageKey articleStageKey, ArticleRef article, Integer selectedMachineId) {
        ArticleMenus.show(this, articleStageKey, article);
    }

    @Override
    public void onUserSelected(Integer userId) {
        // A null id means the selection was cancelled, so the current user is kept.
        if (userId != null) { // che non è un cancel
            headless.session.user = new IdValue(userId);
            reloadUser();
            headless.onSelectionChanged(userId);
        }
    }

    void showSelection(StageKey articleStageKey, HashSet stageKeys) {
        session = PopupFactory.show(this, headless.getUserId(),
                articleStageKey, headless.topic, stageKeys);
    }

    @Override
    Integer getUserId() {
        // Can be called before headless is attached, so it returns null in that case instead of
        // failing.
        return headless != null ? headless.getUserId() : null;
    }

    public void startStartTask(StageStart.StartRequest request) {
        dialog = DialogFactory.create(this, 1);
        // Cancels any previous start task without interrupting it and queues the new one on the
        // serial executor, so only the latest request's result drives the dialog.
        if (headless.syncTask != null) {
            headless.syncTask.cancel(false);
        }
        headless.executionState = TaskState.ONGOING;
        headless.syncTask = headless.new StageDetailsTask(request);
        headless.syncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
    }

    void showSummaryFragment(int resId) {
        session = FragmentFactory.show(this, resId, headless.session.login.summaryOptions);
    }

    void runStageOperation(StageOperations.Operation operation, StageKey articleStageKey) {
        StageOperations.run(this, operation, articleStageKey, headless.getUserId(), headless.session.login.operationOptions);
    }

    /**
     * Adjusts lastUpdate by removing the counted duration of the ended activity and adding its
     * planned one; each is counted only if it is untimed or its time is confirmed. Example: start
     * 100, end 160, planned end 190 gives -60 then +90, so a net +90.
     */
    void finishTimeEntry() {
        synchronized (headless.dataLock) {
            final ActualActivity currentActivity = headless.getSelectedItem();
            if (currentActivity.end != null
                    && (!currentActivity.kind.timed || currentActivity.endConfirmed)) {
                headless.lastUpdate -= currentActivity.end - currentActivity.start;
            }
            if (currentActivity.plannedEnd != null
                    && (!currentActivity.kind.timed || currentActivity.plannedEndConfirmed)) {
                headless.lastUpdate += currentActivity.plannedEnd - currentActivity.start;
            }
            if (!currentActivity.isPersistent()) {
                // Assumes the selected activity is at index 0; non-persistent ones are removed,
                // persistent ones are kept but reset and made inactive.
                headless.activities.remove(0);
            } else {
                currentActivity.active = false;
                currentActivity.reset();
            }
            headless.selectedKey = null;
            headless.currentTopic = null;
            adapter2.reload(null);
        }
    }

    void openSummaryDialog() {
        session = SummaryFactory.show(this);
    }

    @Override
    void returnToLogin() {
        // Machine-bound views and shared devices keep the session and go to their own home screen;
        // otherwise the session is cleared and the PIN screen is brought to the front, dropping
        // the activities above it.
        if (headless.articleData == MachineViewType.MACHINE_BOUND) {
            headless.cancelTopicTask();
            Utils.openMachineHome(this);
        } else if (DeviceCheck.isSharedDevice()) {
            headless.cancelTopicTask();
            redirect(headless.session.getLoginTarget());
        } else {
            headless.reset();
            final Intent activity = new Intent(this, PinActivity.class);
            activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(activity);
        }
    }

    void submitQuantity(int articleStageId, ArticleRef article) {
        showProgress();
        headless.currentStageId = articleStageId;
        DataActions.submitArticle(article, headless.getUserId());
        persistState();
        new SyncHelper().requestSync();
    }

    void showTextPopup(String name) {
        session = TextPopupFactory.show(this, name);
    }

    /**
     * Removes every pending callback and message on this handler, not only those posted by this
     * class.
     */
    void cancelPendingCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }

    void showRecordPopup(Long columnId) {
        session = RecordPopupFactory.show(this, columnId);
    }
}
