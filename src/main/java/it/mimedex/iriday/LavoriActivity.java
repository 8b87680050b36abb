/*
 * Drives the production-work screen: it browses lists of contacts, orders, production orders,
 * articles, stages and machines, and starts, pauses, stops and completes stage activities. In
 * DEFERRED_REPORT_INSERT mode it instead edits one day's time entries and keeps a running total of
 * their counted time. A retained headless fragment (LavoriState, tag "LavoriHeadless") owns the
 * session, the loaded lists, the selection and every AsyncTask, so data and running work survive
 * recreation; the activity holds only views and the current fragment. Tasks report back through
 * getActivity(), and their results are applied only once the activity is resumed (onPostResume).
 * Start and end operations run as a SequenceRunner or StepDispatcher that go on through proceed,
 * abort and cancel, often after onActivityResult.
 */
package it.mimedex.iriday;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.util.SparseArray;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import android.database.Cursor;
import android.net.Uri;
import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.database.SQLException;
import android.os.RemoteException;

import it.mimedex.iriday.mes.R;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;
import it.mimedex.iriday.barcode.BarcodeCameraActivity;
import it.mimedex.iriday.signature.SignatureActivity;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.Locale;
import java.util.Collections;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import it.mimedex.iriday.serverquery.Models$ArticleDescription;
import it.mimedex.iriday.serverquery.Models$PickingListAddRawHttpInput;
import it.mimedex.iriday.serverquery.Models$PickingListAddRawHttpOutput;
import java.lang.reflect.Type;
import unnamed.AppSettings;
import unnamed.BitmapLoader;
import unnamed.DatabaseHelper;
import unnamed.DebugLog;
import unnamed.OperationStatus;
import unnamed.OperationType;
import unnamed.TimeSync;
import unnamed.StageEntry;
import unnamed.EntityType;
import unnamed.ConfirmDialogFragment;
import unnamed.GroupKey;
import unnamed.ArticleInfo;
import unnamed.DataMatrixArticle;
import unnamed.DatamatrixCheckDataNotValidDialogFragment;
import unnamed.DatamatrixCodes;
import unnamed.DatamatrixStatus;
import unnamed.EndSequence;
import unnamed.EndSequenceType;
import unnamed.ImageCacheManager;
import unnamed.StageListItem;
import unnamed.StageRowType;
import unnamed.GroupInfoProvider;
import unnamed.MesMode;
import unnamed.NavigationPath;
import unnamed.NavigationType;
import unnamed.TaskState;
import unnamed.MainMenuItem;
import unnamed.TextSeparators;
import unnamed.MessageDialog;
import unnamed.StringUtils;
import unnamed.GroupingMode;
import unnamed.ArticlesItem;
import unnamed.ProductionOrderRow;
import unnamed.MachineRecord;
import unnamed.HeaderBinder;
import unnamed.DialogAction;
import unnamed.MachineDetailSelection;
import unnamed.CompanyEnum;
import unnamed.FileNameUtil;
import unnamed.SignatureData;
import unnamed.UiUtils;
import unnamed.ArrayUtils;
import unnamed.ArticleField;
import unnamed.CustomerOrder;
import unnamed.DeferredReport;
import unnamed.ArticleImage2;
import unnamed.ImageTask;
import unnamed.ScreenConfigs;
import unnamed.ActualActivity;
import unnamed.ActualActivity.ArticleStageItem;
import unnamed.ActualActivity.ArticleItem;
import unnamed.ActualActivity.ProductionOrderItem;
import unnamed.ActualActivity.OrderItem;
import unnamed.ActualActivity.ContactItem;
import unnamed.ActualActivity.MachineItem;

/**
 * Fields here are views, pointers to the shown fragments and dialogs, and barcode values waiting
 * for onPostResume; anything that must outlive a recreation lives in LavoriState, which onCreate
 * finds again by tag.
 */
public class LavoriActivity extends BaseMesActivity {
    private static final String logTag = DebugLog.makeLogTag("LavoriActv");
    /**
     * Created in onCreate and used only to post the delayed progress-bar hide; onPause removes all
     * its callbacks, so that hide never runs on a paused screen.
     */
    private Handler handler;
    // view
    public LavoriState headless;
    private HeaderBinder headerView;
    /**
     * Shown by showProgress and hidden by hideProgress; onCreate tints its indeterminate drawable
     * with the accent colour.
     */
    public ProgressBar progressBar;
    /**
     * The top logout view (topLogoutIx): updateSubmitButton keeps it clickable only while no user
     * is in the session, and onClick disables it before handing over to onHomeUp.
     */
    public View actionButton;
    // cambio fragment
    private Pattern barcodePattern;
    /**
     * Content fragment of the current topic. Several methods cast it to LavoriListFragment or
     * MachineDetailFragment, so its runtime type must match headless.topic; in deferred-report
     * mode it is shown as a dialog, not in the container.
     */
    LavoriBaseFragment adapter;
    /**
     * Reports list, set only in DEFERRED_REPORT_INSERT mode; refresh(key) redraws it, and a
     * non-null key selects that entry.
     */
    ReportsFragment adapter2;
    // ricerca
    Integer pendingOperationId = null;
    Integer pendingArticleStageId = null;
    // finestre modali
    DialogFragment dialogFragment;
    /**
     * Progress message shown while StageDetailsTask or CompletionCheckTask runs. Both checks share
     * it, onAttachFragment binds it again after recreation, and dismissStartTask or
     * dismissCompletionTask closes it.
     */
    private DialogFragment dialog;
    /** the dialog a stage operation keeps open (closed by the activity), and the resumed RefreshableDialogFragment */
    public DialogFragment currentDialog;
    /**
     * Redrawn by handlePendingActions after a topic load, but only while it is showing.
     */
    public RefreshableDialogFragment refreshDialog;
    private DialogFragment messageDialog;
    Integer savedPosition = null;
    /** lists per row of the screen: 2 on small portrait or landscape screens, else 1 */
    int columnCount;
    Integer savedOffset = null;

    // Outcome of an operation requested through a barcode
    static class LoadState {
        GroupKey articleStage;
        /**
         * Stays NULL until a barcode load sets another status; handlePendingActions acts on it
         * once and then replaces the whole LoadState, so the same outcome is never shown twice.
         */
        OperationStatus status = OperationStatus.NULL;
    }

    /**
     * Shows the progress message, cancels any earlier completion check and runs a new
     * CompletionCheckTask on the serial executor. executionState2 becomes ONGOING before the task
     * starts because its onPostExecute builds the StepDispatcher only while the state is still
     * ONGOING; cancelTasks moves it to CANCELLED, and then the late result is ignored.
     */
    private void startCompletionTask(EndSequence request) {
        dialog = MessageDialog.create(this);
        if (headless.pendingArticle != null) {
            headless.pendingArticle.cancel(false);
        }
        headless.executionState2 = TaskState.ONGOING;
        headless.pendingArticle = headless.new CompletionCheckTask(request);
        headless.pendingArticle.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
    }

    /**
     * Builds a one-line or multi-line text naming either a group or a stage's production order,
     * article and stage, from the loaded ArticleStage. separateLines puts two spaces instead of
     * SEPARATOR and drops some bullets, addBullet picks the long labels, appendArticleDesc adds a
     * differing description in brackets, and highlightCustomer keeps only the order part when
     * stageInfo exists. Example with all flags false: bullet, order label, ': ', order code,
     * SEPARATOR, bullet, article label and code, SEPARATOR, bullet, stage label, ': ', stage code.
     */
    String buildDescription(ArticleStage info,
                                           boolean separateLines,
                                           boolean addBullet,
                                           boolean appendArticleDesc,
                                           boolean highlightCustomer) {
        if (info == null) return null;

        StringBuilder sb = new StringBuilder();
        if (info.isGroup()) {
            if (!separateLines) {
                sb.append("• ");
            }
            // addBullet only chooses between the long and the short label; whether a bullet is
            // written depends on separateLines.
            sb.append(getString(addBullet ? R.string.lavori_group_label_long : R.string.lavori_group_label));
            sb.append(": ").append(info.groupInfo.code);
            // The group's own code is added in brackets only when it is non-empty and differs from
            // the group code, so a group whose codes match names it once.
            if (appendArticleDesc && !TextUtils.isEmpty(info.code)
                    && !info.code.equals(info.groupInfo.code)) {
                sb.append(" (").append(info.code).append(')');
            }
        } else {
            if (info.stageInfo != null) {
                if (!separateLines || !highlightCustomer) {
                    sb.append("• ");
                }
                // The order line is the one part kept under highlightCustomer; in that case it
                // loses its bullet only when lines are separate.
                sb.append(getString(addBullet ? R.string.lavori_order_label_long : R.string.lavori_order_label));
                sb.append(": ").append(info.stageInfo.productionOrder.productionOrderCode);
                if (appendArticleDesc && !TextUtils.isEmpty(info.stageInfo.productionOrder.description)
                        && !info.stageInfo.productionOrder.description.equals(info.stageInfo.productionOrder.productionOrderCode)) {
                    sb.append(" (").append(info.stageInfo.productionOrder.description).append(')');
                }
                if (!highlightCustomer) {
                    if (separateLines) sb.append("  ");
                    else sb.append(TextSeparators.SEPARATOR);

                    // The article part is left out when the article id equals the production order
                    // id, that is for the order's root article, which the order line already
                    // names.
                    if (info.stageInfo.articleId != info.stageInfo.productionOrder.productionOrderId) {
                        sb.append("• ");
                        sb.append(getString(addBullet ? R.string.lavori_article_label_long : R.string.lavori_article_label));
                        sb.append(": ").append(info.stageInfo.articleCode);
                        if (appendArticleDesc && !TextUtils.isEmpty(info.stageInfo.description)
                                && !info.stageInfo.description.equals(info.stageInfo.articleCode)) {
                            sb.append(" (").append(info.stageInfo.description).append(')');
                        }
                        if (separateLines) sb.append("  ");
                        else sb.append(TextSeparators.SEPARATOR);
                    }
                }
            }
            // With stageInfo present the stage part is dropped under highlightCustomer; without
            // stageInfo it is always written, with a bullet only on a single line.
            if (!highlightCustomer || info.stageInfo == null) {
                if (!separateLines || info.stageInfo != null) {
                    sb.append("• ");
                }
                sb.append(getString(R.string.lavori_stage_label));
                sb.append(": ");
                // Without a stage code the description takes its place, unbracketed, and it is
                // written even when appendArticleDesc is false.
                if (!TextUtils.isEmpty(info.code)) {
                    sb.append(info.code);
                    if (appendArticleDesc && !TextUtils.isEmpty(info.description)
                            && !info.description.equals(info.code)) {
                        sb.append(" (").append(info.description).append(')');
                    }
                } else {
                    sb.append(info.description);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Finishes a completion check only when the activity is resumed and the task has ended
     * (EXECUTED) or been cancelled. It is called both from the task's onPostExecute and from
     * onPostResume, so a result that arrives while paused is handled on the next resume; FINALIZED
     * makes any later call do nothing.
     */
    private void dismissCompletionTask() {
        if (resumed
                && (headless.executionState2 == TaskState.EXECUTED
                || headless.executionState2 == TaskState.CANCELLED)) {
            headless.executionState2 = TaskState.FINALIZED;
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            // The StepDispatcher built by the task goes on with this activity only when it is
            // waiting for this hand-off.
            if (headless.stepDispatcher != null && headless.stepDispatcher.isWaiting()) {
                headless.stepDispatcher.proceed(this);
            }
        }
    }

    /**
     * Start-side twin of dismissCompletionTask: it uses executionState, the StageDetailsTask
     * result and the SequenceRunner instead of executionState2 and the StepDispatcher, and shares
     * the same progress message.
     */
    private void dismissStartTask() {
        if (resumed
                && (headless.executionState == TaskState.EXECUTED
                || headless.executionState == TaskState.CANCELLED)) {
            headless.executionState = TaskState.FINALIZED;
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            if (headless.sequenceRunner != null && headless.sequenceRunner.isWaiting()) {
                headless.sequenceRunner.proceed(this);
            }
        }
    }

    /**
     * Applies on the main thread, once resumed, what a topic load left in headless: updates the
     * header and logout view, redraws the list, the machine panel or the refreshable dialog, then
     * reacts to a barcode outcome in loadState. Called from onPostResume outside deferred-report
     * mode.
     */
    void handlePendingActions() {
        if (resumed) {
            updateSubmitButton();
            // Every new load clears busy and refreshing (loadTopic, startBarcodeLookup), and
            // refreshing is set here, so this redraw runs at most once per load.
            if (headless.busy && !headless.refreshing) {
                headless.refreshing = true;

                if (this.adapter != null) {
                    if (this.adapter instanceof LavoriListFragment) {
                        // A pendingCount other than -1 selects that list position instead of
                        // reloading the whole list.
                        if (headless.pendingCount != -1) selectFragmentItem(headless.pendingCount);
                        else reloadFragment();
                    } else if (this.adapter instanceof MachineDetailFragment) {
                        ((MachineDetailFragment) this.adapter).refreshPanel();
                    }
                }
                if (UiUtils.isDialogShowing(refreshDialog)) {
                    refreshDialog.refreshContent();
                }
            }

            if (headless.loadState.status != OperationStatus.NULL) {
                // Machine-selection outcomes open the matching dialog outside any start or end
                // sequence; INSERTED and SEARCH need nothing; every other status is an error whose
                // text barcodeMessage picks.
                switch (headless.loadState.status) {
                    case OPEN_MACHINES_SUPERVISED_SELECTION -> showActionDialog(headless.loadState.articleStage, true, false);
                    case OPEN_MACHINES_NOT_SUPERVISED_SELECTION -> showActionDialog(headless.loadState.articleStage, false, false);
                    case PAUSE_MACHINE_SELECTION -> showSelectMachine(headless.loadState.articleStage, SelectMachineDialogFragment.Reason.PAUSA, false);
                    case INSERTED, SEARCH -> {
                        // non fa niente
                    }
                    default -> GenericMessageDialogFragment.showMessage(this, getString(R.string.lavori_barcode_title), getString(barcodeMessage(headless.loadState.status)));
                }
                // The cast assumes the current list fragment is a LavoriListFragment whenever a
                // completion outcome is pending.
                headless.loadState = new LoadState();
                ((LavoriListFragment) adapter).reloadPending = true;
            }
        }
    }

    /** What the user is told when a scanned stage code cannot be opened or operated. */
    static int barcodeMessage(OperationStatus status) {
        // Maps each refusal status to its text; a status without its own case falls back to
        // lavori_barcode_grouped.
        switch (status) {
            case ERROR_WRONG_OPERATION_ID: return R.string.lavori_barcode_wrong_operation;
            case ERROR_ARTICLE_STAGE_NOT_FOUND: return R.string.lavori_barcode_not_found;
            case ERROR_MULTIPLE_RESULTS_FOUND: return R.string.lavori_barcode_multiple_results;
            case FORBIDDEN_NOT_SUPERVISED_NO_MACHINE_NEEDED: return R.string.lavori_barcode_not_supervised_no_machine;
            case FORBIDDEN_NOT_SUPERVISED_NO_AUTOMATIC_MACHINE: return R.string.lavori_barcode_not_supervised_no_automatic;
            case FORBIDDEN_MACHINE_UNAVAILABLE: return R.string.lavori_barcode_machine_unavailable;
            case FORBIDDEN_MAX_USERS_NR: return R.string.lavori_barcode_max_users;
            case FORBIDDEN_ALREADY_STARTED: return R.string.lavori_barcode_already_started;
            case FORBIDDEN_NOT_PAUSABLE: return R.string.lavori_barcode_not_pausable;
            default: return R.string.lavori_barcode_grouped;
        }
    }

    /**
     * In deferred-report mode, once a reports load has ended (barcodeDone) and was not yet handled
     * (cancelled false), marks it handled, updates the header and redraws the list. It is called
     * from onPostResume and from PopolaReportsTask after applying its data, so the redraw happens
     * whichever of the two comes last.
     */
    private void processDeferredReport() {
        if (resumed && headless.session.source == MesMode.DEFERRED_REPORT_INSERT
                && headless.barcodeDone && !headless.cancelled) {
            headless.cancelled = true;
            updateSubmitButton();
            adapter2.refresh(null);
        }
    }

    /**
     * Leaves for TicketsActivity after tearing the session down here; the prefill extras are sent
     * only when startEntry is true, and blank texts or null ids are left out rather than sent
     * empty.
     */
    void openTickets(boolean startEntry,
                                 String ticketTitle,
                                 String ticketDescription,
                                 Integer articleStageId,
                                 Integer productionArticleId,
                                 Integer productionOrderId) {
        headless.tearDownSession();
        Intent intent = new Intent(this, TicketsActivity.class);
        intent.putExtra("userId", headless.getUserId());
        intent.putExtra("loginExpiration", headless.session.settings.loginExpirationSeconds);
        if (startEntry) {
            intent.putExtra("startWithNewTicket", startEntry);
            if (!StringUtils.isBlank(ticketTitle)) intent.putExtra("precompiledTicketTitle", ticketTitle);
            if (!StringUtils.isBlank(ticketDescription)) intent.putExtra("precompiledTicketDescription", ticketDescription);
            if (articleStageId != null) intent.putExtra("articleStageId", articleStageId);
            if (productionArticleId != null) intent.putExtra("productionArticleId", productionArticleId);
            if (productionOrderId != null) intent.putExtra("productionOrderId", productionOrderId);
        }
        startActivity(intent);
    }

    /**
     * Looks the stage up by key id in articlesById and returns null when it is not loaded.
     * splitLines is passed as both separateLines and addBullet, noPrefix as appendArticleDesc and
     * highlightPrimary as highlightCustomer; a one-line text also gets a trailing SEPARATOR.
     */
    String describeArticleStage(GroupKey articleStageKey,
                                              boolean splitLines,
                                              boolean noPrefix,
                                              boolean highlightPrimary) {
        final ArticleStage info = (ArticleStage) headless.articlesById.get(articleStageKey.id);
        if (info == null) return null;

        String description = buildDescription(info, splitLines, splitLines,
                noPrefix, highlightPrimary);

        if (!splitLines) description += TextSeparators.SEPARATOR;

        return description;
    }

    /**
     * Salva la firma ricevuta come documento e prosegue o annulla l'operazione in attesa della firma
     * @param eventType motivo della firma
     * @param resultCode risultato dell'activity di firma (annullato o confermato)
     * @param intent intent ricevuto con i dati della firma
     */
    private void handleSignatureResult(SignatureDocumentType eventType, int resultCode, Intent intent) {
        // Turns true only after the file is written and its document row inserted; a cancelled
        // signature or any failure leaves it false, which aborts a start or end sequence further
        // down.
        boolean entityExported = false;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null && intent.hasExtra("Signature")) {
                SignatureData payload = (SignatureData) intent.getSerializableExtra("Signature");
                if (payload != null) {
                    // One new sync key names both the file path and the document row, tying the
                    // stored file to its row.
                    final String syncKey = AppSettings.newSyncKey();

                    final String path = FileNameUtil.getDocumentPath(syncKey);
                    final File file = new File(path);
                    FileOutputStream fos = null;
                    try {
                        // The false flag truncates any file already at the path instead of
                        // appending to it.
                        fos = new FileOutputStream(file, false);
                        fos.write(payload.bytes);

                        // The document row is stamped with DatabaseHelper.getActualDbVersion(), so the
                        // insert and the sync request are done under the sync lock to keep the
                        // version consistent with the sync pass.
                        synchronized (DatabaseHelper.lock) {
                            // inserisce il file nella tabella dei file allegati
                            ContentResolver cResolver = getContentResolver();
                            ContentValues values = new ContentValues();
                            values.put("DocumentTypologyId",
                                    eventType.documentTypology.id);
                            values.put("SyncKey", syncKey);
                            values.put("TableName", "tArticleStages");
                            values.put("ReferenceTableRowId", payload.referenceRowId);
                            values.put("FileTitle",
                                    DocumentUtils.buildSignature(payload.timestamp, payload.signerName));
                            values.put("FileExtension", "." + payload.mimeType.getEstensione());
                            values.put("FileMime", payload.mimeType.getMimeType());
                            values.put("StateId", 5);
                            values.put("Path", path);
                            values.put("CreatedUserId", getUserId());
                            values.put("TransferAttempt", 0);
                            values.put("DocumentTimestamp", payload.timestamp);
                            values.put("DbVersion", DatabaseHelper.getActualDbVersion());
                            cResolver.insert(IridayProvider.UriTarget.DOCUMENTS.getUri(), values);
                            new MainSync().syncNow();
                        }
                        entityExported = true;
                    } catch (Exception ex) {
                        // On any exception the file at the path is deleted and the error logged,
                        // so entityExported stays false and the toast below is shown.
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
            // The save-error toast appears only when the user confirmed the signature; a cancelled
            // signature screen shows nothing.
            if (!entityExported) Toast.makeText(this, getString(R.string.lavori_signature_save_error), Toast.LENGTH_SHORT).show();
        }

        // riattivare il device necessario
        switch (eventType) {
            // The start and completion signatures are steps of a running sequence: a saved
            // signature lets it go on, anything else aborts it.
            case ARTICLE_STAGE_START -> {
                if (entityExported) {
                    headless.sequenceRunner.proceed(this);
                } else {
                    headless.sequenceRunner.abort();
                }
            }
            case ARTICLE_STAGE_COMPLETION -> {
                if (entityExported) {
                    headless.stepDispatcher.proceed(this);
                } else {
                    headless.stepDispatcher.abort();
                }
            }
            // A generic signature belongs to no sequence, so only a saved one is announced in the
            // header.
            case GENERIC -> {
                if (entityExported) headerView.showMessage(R.string.lavori_signature_saved, R.drawable.ic_lavoro_menu_signature);
            }
            // Only the three reasons above are handled; any other reason throws.
            default -> throw new RuntimeException("SignatureReason " + eventType + " non gestita");
        }
    }

    /**
     * Mostra il contenuto selezionato
     * @param entityType tipo del contenuto da mostrare
     */
    private void showContentFragment(EntityType entityType,
                                     int title1Res,
                                     String title2) {
        // Stops the running topic load, replaces the container with a new fragment for entityType
        // and pushes the change on the back stack, so Back returns to the previous list.
        // needsReload asks the new fragment's topic to load afresh; title1Res and title2 are kept
        // as selectedMachine, and callers pass a machine id or a row id as title1Res.
        headless.cancelTopicTask();
        // In deferred-report mode the current content fragment is a dialog, so it is dismissed
        // before the replacement.
        if (headless.session.source == MesMode.DEFERRED_REPORT_INSERT && adapter != null) {
            adapter.dismiss();
        }

        headless.selectedMachine = new MachineItem(title1Res, title2, null, false);
        headless.topic = entityType;
        adapter = createFragmentForTopic(entityType);
        headless.needsReload = true;

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.containerFL, adapter);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Starts a fresh LavoriActivity with another mode, navigation path and navigation type,
     * carrying the user and the login expiration; this instance is not finished here.
     */
    private void restartWithMode(MesMode mode, NavigationPath viewType, NavigationType scope) {
        headless.tearDownSession();
        Intent intent = new Intent(this, LavoriActivity.class);
        intent.putExtra("userId", headless.session.user.id);
        intent.putExtra("navigationPath", viewType);
        intent.putExtra("navigation", scope);
        intent.putExtra("mesMode", mode);
        intent.putExtra("loginExpiration", headless.session.settings.loginExpirationSeconds);
        startActivity(intent);
    }

    /**
     * Like every open* method it tears the session down before leaving; a print from the main menu
     * carries no target.
     */
    void openPrintActivity() {
        headless.tearDownSession();
        Intent intent = new Intent(this, PrintActivity.class);
        intent.putExtra("userId", headless.getUserId());
        intent.putExtra("loginExpiration", headless.session.settings.loginExpirationSeconds);
        intent.putExtra("caller", PrintActivity.PrintCaller.MAIN_MENU);
        startActivity(intent);
    }

    public void openQuizActivity(int quizId, int roleId) {
        headless.tearDownSession();
        Intent intent = new Intent(this, QuizActivity.class);
        intent.putExtra("quizId", quizId);
        intent.putExtra("roleId", roleId);
        intent.putExtra("userId", headless.getUserId());
        intent.putExtra("loginExpiration", headless.session.settings.loginExpirationSeconds);
        startActivity(intent);
    }

    /**
     * Request 1 is the confirmation raised by showStageDialog; result 1 means confirmed, and the
     * key is read back under the same "articleStageOtemKey" name it was stored with.
     */
    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle data) {
        super.onDialogResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1 -> { if (resultCode == 1) completeArticleStage((GroupKey) data.getSerializable("articleStageOtemKey")); }
        }
    }

    void openSendProgramsActivity(int articleStageId, int machineId) {
        headless.tearDownSession();
        Intent intent = new Intent(this, SendProgramsActivity.class);
        intent.putExtra("userId", headless.getUserId());
        intent.putExtra("loginExpiration", headless.session.settings.loginExpirationSeconds);
        intent.putExtra("articleStageId", articleStageId);
        intent.putExtra("machineId", machineId);
        startActivity(intent);
    }

    void openStoreMovementsActivity() {
        headless.tearDownSession();
        Intent intent = new Intent(this, StoreMovementsActivity.class);
        intent.putExtra("userId", headless.getUserId());
        intent.putExtra("loginExpiration", headless.session.settings.loginExpirationSeconds);
        startActivity(intent);
    }

    void openNewTicket() {
        openTickets(false, null, null, null, null,
                null);
    }

    /**
     * Opens a prefilled new ticket for a loaded stage; an unknown key opens nothing. Two company
     * configurations split the text into subject and body, and one of them also highlights the
     * customer.
     */
    void openTicketForStage(GroupKey articleStageKey) {
        final ArticleStage info = (ArticleStage) headless.articlesById.get(articleStageKey.id);
        if (info == null) {
            return;
        }

        // Specific customers
        boolean splitLines = false;
        boolean separateSubjectAndText = false;
        if (CompanyEnum.MONTANELLI3.isThisCompany()) {
            splitLines = true;
        } else if (CompanyEnum.BASEL.isThisCompany()) {
            splitLines = true;
            separateSubjectAndText = true;
        }

        String fullStageDescription = describeArticleStage(articleStageKey, splitLines,
                !splitLines, separateSubjectAndText);
        boolean truncated = false;

        // Only in split mode the subject is capped at 255 characters; when it was cut, the
        // one-line description with bracketed descriptions goes into the body so nothing is lost.
        // Example: 300 characters give a 255-character subject plus that body; 100 characters give
        // the subject and a null body. Outside split mode the subject is null and the body is the
        // one-line text.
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

        // sequence is the stage's row id, the same value StageDetailsTask queries as
        // tArticleStages._id.
        Integer articleStageId = info.sequence;
        Integer productionArticleId = null;
        Integer productionOrderId = null;
        if (info.stageInfo != null) {
            productionArticleId = info.stageInfo.articleId;
            if (info.stageInfo.productionOrder != null) productionOrderId = info.stageInfo.productionOrder.productionOrderId;
        }

        openTickets(true, subject, text,
                articleStageId, productionArticleId, productionOrderId);
    }

    /**
     * Logs the size of the list that backs the current topic, or NO LIST for topics without one
     * such as MACHINE_DETAIL.
     */
    void logListState() {
        List list = switch (headless.topic) {
            case MACHINES -> headless.machines;
            case ORDERS -> headless.orders;
            case ORDER_GROUPS -> headless.orderGroups;
            case CONTACTS -> headless.contacts;
            case ARTICLES -> headless.articles;
            case ARTICLE_STAGES, ARTICLE_STAGE_BARCODE, ARTICLE_STAGES_FOR_MACHINE_DETAIL -> headless.articleStages;
            case ARTICLE_STAGE_GROUP -> headless.articleStageGroups;
            case GROUPED_ARTICLE_STAGES -> headless.groupedArticleStages;
            case PRODUCTION_ORDERS -> headless.productionOrders;
            default -> null;
        };
        android.util.Log.d(logTag, list != null ? headless.topic + " " + list.size() : "NO LIST");
    }

    /**
     * Routes an image event to the current fragment: a list gets an ARTICLE_IMAGE_GET update at
     * currentImageIndex, the machine detail shows documentId. LavoriState.onSelectionChanged calls
     * it.
     */
    public void showArticleImage(int documentId, int currentImageIndex) {
        if (adapter instanceof LavoriListFragment) {
            sendFragmentResult(currentImageIndex, ImageTask.ARTICLE_IMAGE_GET);
        } else if (adapter instanceof MachineDetailFragment) {
            ((MachineDetailFragment) adapter).showImage(documentId);
        }
    }

    /**
     * Opens the stage menu for one stage together with the selected stage keys; it is kept as
     * currentDialog so the activity can close it later.
     */
    public void showSelection(GroupKey articleStageKey, HashSet stageKeys) {
        Bundle args = new Bundle();
        args.putInt("userId", headless.getUserId());
        args.putSerializable("articleStageItemKey", articleStageKey);
        args.putSerializable("topic", headless.topic);
        args.putSerializable("flags", stageKeys);
        currentDialog = showEditor(new MenuLavoroDialogFragment(), args, "MenuLavoroDF");
    }

    /**
     * Null until onCreate has found or created headless.
     */
    @Override
    public Integer getUserId() {
        return headless != null ? headless.getUserId() : null;
    }

    /**
     * Start-side twin of startCompletionTask: StageDetailsTask fills the ArticleInfo's state in
     * the background, and its onPostExecute builds the SequenceRunner only while executionState is
     * still ONGOING.
     */
    public void startStartTask(ArticleInfo request) {
        dialog = MessageDialog.create(this);
        if (headless.syncTask != null) {
            headless.syncTask.cancel(false);
        }
        headless.executionState = TaskState.ONGOING;
        headless.syncTask = headless.new StageDetailsTask(request);
        headless.syncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
    }

    /** Start sequence's last step: writes the start of the activity (EventStatics) and syncs. */
    public void startArticleStage(ActivityState start) {
        // The order is event write, topic reload, then sync request; the progress bar shown first
        // stays visible until a later hideProgress.
        showProgress();
        headless.stageKey = start.articleStageKey;
        HashSet<GroupKey> keys = new HashSet<>();
        keys.add(start.articleStageKey);
        EventStatics.startActualActivities(keys, start.userId, start.machineId, start.supervised, start.customId, start.selectedLotIds, null,
                headless.session.settings.pauseOnNewStart, headless.session.settings.enableActivityTeamManagement);
        persistState();
        new MainSync().syncNow();
    }

    /** Machine chosen outside a start sequence: the activity starts on it at once. */
    public void startOnMachine(GroupKey stageKey, int machineId, boolean supervised, String customId, HashSet<Integer> lotIds) {
        // Same steps as startArticleStage, with the logged user and the given arguments instead of
        // an ActivityState.
        showProgress();
        headless.stageKey = stageKey;
        HashSet<GroupKey> keys = new HashSet<>();
        keys.add(stageKey);
        EventStatics.startActualActivities(keys, headless.getUserId(), machineId, supervised, customId, lotIds, null,
                headless.session.settings.pauseOnNewStart, headless.session.settings.enableActivityTeamManagement);
        persistState();
        new MainSync().syncNow();
    }

    /**
     * End sequence's PAUSE/STOP step: ends the running activity (stop causal and note for a stop; end
     * time of an unattended activity, 0 = now) and, inside a sequence, goes on with the next step.
     */
    public void startWorkActivity(GroupKey stageKey, ActualActivityItem activity, Integer stopCausalId, String stopNote, long endTimestamp, boolean endSequence) {
        // Same write, reload and sync order as the start methods; the given end time is passed on
        // as null when it is 0.
        showProgress();
        headless.stageKey = stageKey;
        HashSet<ActualActivityItem> items = new HashSet<>();
        items.add(activity);
        EventStatics.endMultipleActualActivities(items, headless.getUserId(), stopCausalId, stopNote, endTimestamp != 0 ? Long.valueOf(endTimestamp) : null,
                headless.session.settings.enableActivityTeamManagement);
        persistState();
        new MainSync().syncNow();
        if (endSequence) {
            headless.stepDispatcher.processCurrentStep(this);
        }
    }

    /** Back from the barcode stage view: its lookup stops and the navigation starts again from its first topic. */
    void closeBarcodeView() {
        headless.cancelTopicTask();
        headless.clearTopicMessage(headless.topic);
        startNavigation();
    }

    /** A content fragment is shown again: the header shows the session's user. */
    public void onFragmentResumed() {
        updateSubmitButton();
    }

    /**
     * Closes the edited entry without saving it (Back in deferred mode). The total loses the
     * edited span and gets back the span stored before the edit, each only when it counts (no
     * machine scope, or supervised). Example: a stored 30-minute span edited to 45 lowers the
     * total by 45 and raises it by 30. A new entry, which createWorkRecord put first in the list,
     * is removed; a stored one is closed and reset.
     */
    void finishTimeEntry() {
        synchronized (headless.dataLock) {
            final ActualActivity currentActivity = headless.getSelectedItem();
            if (currentActivity.endTimestamp != null
                    && (!currentActivity.stage.hasMachineScope || currentActivity.isSupervised)) {
                headless.lastUpdate -= currentActivity.endTimestamp - currentActivity.startTimestamp;
            }
            if (currentActivity.previousEnd != null
                    && (!currentActivity.stage.hasMachineScope || currentActivity.previousSupervised)) {
                headless.lastUpdate += currentActivity.previousEnd - currentActivity.startTimestamp;
            }
            if (!currentActivity.isPersistent()) {
                headless.activities.remove(0);
            } else {
                currentActivity.open = false;
                currentActivity.reset();
            }
            headless.selectedKey = null;
            headless.currentActivity = null;
            adapter2.refresh(null);
        }
    }

    /**
     * Drops every pending callback of handler, which here can only be the delayed progress-bar
     * hide.
     */
    void cancelPendingCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }

  /**
   * These three helpers cast adapter to LavoriListFragment, so they must only run while a list
   * topic is shown; with no fragment they do nothing.
   */
  public void reloadFragment() {
    if (adapter != null) {
      ((LavoriListFragment) adapter).loadData();
    }
  }

  public void selectFragmentItem(int position) {
    if (adapter != null) {
      ((LavoriListFragment) adapter).selectItem(position);
    }
  }

  public void sendFragmentResult(int position, Object payload) {
    if (adapter != null) {
      ((LavoriListFragment) adapter).updateItem(position, payload);
    }
  }

  /**
   * In deferred-report mode a reload request re-reads the day's reports, and a resumed screen also
   * redraws the list at once from current data. Other modes reload the topic only when asked.
   */
  @Override
  public void onDataChanged(boolean reload) {
    if (headless.session.source == MesMode.DEFERRED_REPORT_INSERT) {
      if (reload) {
        headless.loadCalendarRange();
      }
      if (resumed) {
        ReportsFragment reportFragment = adapter2;
        if (reportFragment != null) {
          reportFragment.refresh(null);
          return;
        }
      }
    } else if (reload) {
      headless.reloadTopic();
    }
  }

  /**
   * Only reloads the current topic, so the lists show rows the caller wrote just before.
   */
  void persistState() {
    headless.reloadTopic();
  }

  @Override
  public SessionFragment getSessionState() {
    return headless;
  }

  /**
   * Besides showing the bar it sets barcodeDone, the flag processDeferredReport waits for.
   */
  public void showProgress() {
    headless.barcodeDone = true;
    progressBar.setVisibility(View.VISIBLE);
  }

  /**
   * Marks the selected entry's row, and for a group also the rows linked to it through
   * GroupArticleStageActualActivitySyncKey, with SyncState 3 and a new DbVersion, then removes it
   * from the list and syncs. PopolaReportsTask leaves out SyncState 3 rows, so the entry also
   * stays out of later loads.
   */
  void markActivitiesPending() {
    String selection;
    ActualActivity activity = headless.getSelectedItem();
    String keySelection = "SyncKey = '" + activity.syncKey + "'";
    if (activity.stage.isGroup) {
      selection = keySelection + " OR GroupArticleStageActualActivitySyncKey = '" + activity.syncKey + "'";
    } else {
      selection = keySelection;
    }
    ContentValues contentValues = new ContentValues();
    synchronized (headless.dataLock) {
      synchronized (DatabaseHelper.lock) {
        // The version is incremented and the rows updated under the same database lock, so the
        // update carries the version it was given.
        contentValues.put("DbVersion", Long.valueOf(DatabaseHelper.incrementActualDbVersion()));
        contentValues.put("SyncState", (Integer) 3);
        getContentResolver().update(IridayProvider.UriTarget.ACTUAL_ACTIVITIES.getUri(), contentValues, selection, (String[]) null);
      }
    }
    
    removeWork(activity);
    new MainSync().syncNow();
  }

  /**
   * Re-enables input on a listing fragment; with delayed true the bar is hidden after 200 ms instead of
   * at once.
   */
  public void hideProgress(boolean delayed) {
    if (adapter != null && (adapter instanceof LavoriListFragment)) {
      ((LavoriListFragment) adapter).setSearchEnabled(true);
    }
    if (!delayed) {
      progressBar.setVisibility(View.GONE);
      return;
    }
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        if (progressBar != null) {
          progressBar.setVisibility(View.GONE);
        }
      }
    };
    // An earlier delayed hide is cancelled first, so only the latest one runs.
    cancelPendingCallbacks();
    handler.postDelayed(runnable, 200L);
  }

  /**
   * Starts a new deferred entry for a stage picked from a list. It copies stage, article, image,
   * production order and customer orders from the loaded ArticleStage into an open new
   * ActualActivity, puts it first in the list as the current entry and opens the first editor that
   * still needs input. An unknown key only closes the picker.
   */
  void createWorkRecord(GroupKey stageKey) {
    adapter.dismiss();
    adapter = null;
    ArticleStage articleStageData2 = (ArticleStage) headless.articlesById.get(stageKey.id);
    if (articleStageData2 != null) {
      headless.markModified();
      ActualActivity activity = new ActualActivity();
      activity.open = true;
      activity.isNew = true;
      // The start is the calendar's time, which onActivityCreated sets to today's midnight.
      activity.startTimestamp = headless.calendar.getTimeInMillis();
      ArticleStageItem item = activity.stage;
      item.id = articleStageData2.sequence;
      item.key = stageKey;
      item.code = articleStageData2.code;
      item.description = articleStageData2.description;
      if (stageKey.isGroup()) {
        ArticleStageItem item2 = activity.stage;
        item2.isGroup = true;
        item2.groupCode = articleStageData2.groupInfo.code;
      }
      if (articleStageData2.multiUser) {
        ArticleStageItem item2 = activity.stage;
        item2.machineRequired = true;
        item2.machineGroupId = articleStageData2.quantity;
      }
      ArticleStageItem item2 = activity.stage;
      item2.multiplyPerQuantity = articleStageData2.isFinished;
      item2.disableCustomId = articleStageData2.isVisible;
      item2.quantityRequired = articleStageData2.isReady;
      item2.machineId = articleStageData2.orderNumber;
      if (!item2.isGroup) {
        item2.article.id = articleStageData2.stageInfo.articleId;
        // Session.articleStages selects the alternate layout also read by PopolaReportsTask: a
        // plain article code and a single order-group label instead of production order and
        // customer orders.
        if (Session.articleStages) {
          activity.stage.article.code = articleStageData2.stageInfo.articleCode;
        } else {
          ArticleItem articleItem = activity.stage.article;
          // A root article (id equal to the production order id) shows its description; any other
          // shows its code, with the description in brackets when it differs.
          if (articleItem.id == articleStageData2.stageInfo.productionOrder.productionOrderId) {
            articleItem.code = articleStageData2.stageInfo.description;
          } else {
            String str = articleStageData2.stageInfo.articleCode;
            articleItem.code = str;
            String str2 = articleStageData2.stageInfo.description;
            if (!(str2 == null || str2.equals(str))) {
              ArticleItem articleItem2 = activity.stage.article;
              articleItem2.code = articleItem2.code + " (" + articleStageData2.stageInfo.description + ")";
            }
          }
        }
        ArticleItem articleItem = activity.stage.article;
        articleItem.unit = articleStageData2.stageInfo.unit;
        articleItem.quantity = articleStageData2.stageInfo.quantity;
        // A cached bitmap is reused, a cached path is decoded at card size, and without a cache
        // entry no image is set.
        ArticleImage2 imageCacheEntry = headless.imageLoader.getEntry(articleItem.id);
        if (imageCacheEntry != null) {
          Bitmap bitmap = imageCacheEntry.bitmap;
          if (bitmap != null) {
            activity.stage.article.image = bitmap;
          } else if (imageCacheEntry.path != null) {
            activity.stage.article.image = BitmapLoader.load(imageCacheEntry.path, R.dimen.lavori_cardview_article_image_width, R.dimen.lavori_cardview_article_image_height);
          }
        }
        activity.stage.article.productionOrder.id = articleStageData2.stageInfo.productionOrder.productionOrderId;
        if (Session.articleStages) {
          // Only the first customer order is used, so the production order must have at least one.
          CustomerOrder record = articleStageData2.stageInfo.productionOrder.orders.get(0);
          activity.stage.article.productionOrder.code = record.orderGroupCode + " (" + record.code + ")";
        } else {
          ProductionOrderItem productionOrderItem = activity.stage.article.productionOrder;
          productionOrderItem.code = articleStageData2.stageInfo.productionOrder.productionOrderCode;
          for (CustomerOrder stageRecord : articleStageData2.stageInfo.productionOrder.orders) {
            OrderItem orderItem = new OrderItem();
            activity.stage.article.productionOrder.orders.add(orderItem);
            orderItem.id = stageRecord.orderId;
            activity.stage.article.productionOrder.orderIds.add(orderItem.id);
            orderItem.code = stageRecord.code;
            ContactItem contactItem = new ContactItem();
            orderItem.contact = contactItem;
            DeferredReport contact = stageRecord.contact;
            contactItem.id = contact.id;
            contactItem.name = contact.name;
          }
        }
      }
      headless.activities.add(0, activity);
      LavoriState headless2 = headless;
      headless2.currentActivity = activity;
      adapter2.refresh(headless2.selectedKey);
      // Opens the editor of the first field after START that still needs input, which begins the
      // field chain for the new entry.
      dispatchNextAction(ArticleField.START);
    }
  }

  /**
   * Subtracts the activity's span from the total and removes the selected entry from both the list
   * and the key map. Only a span that counts toward the total is subtracted.
   */
  /** A new activity whose first save failed is dropped: it is the one being edited, first in the list. */
  void discardNewActivity() {
    ActualActivity activity = headless.getSelectedItem();
    // activityByKey is left alone because saveCurrentActivity registers a new entry there only
    // after a successful save.
    if (activity.endTimestamp != null) {
      headless.lastUpdate -= activity.endTimestamp - activity.startTimestamp;
    }
    headless.activities.remove(activity);
  }

  /**
   * The span is subtracted only when it counts. The position is looked up by selectedKey, so the
   * entry must be the selected one and present in the list.
   */
  void removeWork(ActualActivity actualActivity) {
    if (actualActivity.endTimestamp != null
        && (!actualActivity.stage.hasMachineScope || actualActivity.isSupervised)) {
      headless.lastUpdate -= actualActivity.endTimestamp - actualActivity.startTimestamp;
    }
    LavoriState headless2 = headless;
    headless2.activities.remove(headless2.indexOfItem(headless2.selectedKey).intValue());
    LavoriState headless3 = headless;
    headless3.activityByKey.remove(headless3.selectedKey);
    headless.selectedKey = null;
    adapter2.refresh(null);
  }

  /**
   * Saves the selected entry. A failed save drops it (a new one through discardNewActivity, a
   * stored one through removeWork); a successful first save registers it under its sync key. The
   * entry is then closed, the selection cleared, the list redrawn on the old key and a sync
   * requested.
   */
  void saveCurrentActivity() {
    ActualActivity activity = headless.getSelectedItem();
    synchronized (headless.dataLock) {
      // Read before the save, because a successful save leaves a sync key on the entry that
      // activityByKey is then keyed on.
      boolean isNew = activity.syncKey == null;
      if (!EventStatics.saveActualActivity(activity, headless.getUserId())) {
        if (isNew) {
          discardNewActivity();
        } else {
          removeWork(activity);
        }
      } else if (isNew) {
        headless.activityByKey.put(activity.syncKey, activity);
      }
    }
    activity.closeEditing();
    activity.open = false;
    LavoriState headless2 = headless;
    String selectedKey = headless2.selectedKey;
    headless2.selectedKey = null;
    headless2.currentActivity = null;
    adapter2.refresh(selectedKey);
    new MainSync().syncNow();
  }

  /**
   * The logout view is clickable only while no user is logged, and the header shows the session's
   * user, or none.
   */
  void updateSubmitButton() {
    actionButton.setClickable(headless.session.user == null);
    showUser(headless.session.user);
  }

  /**
   * Keeps topic in step with the shown fragment; without one the topic falls back to the start
   * topic of the session's navigation mode.
   */
  void setCurrentFragment(LavoriBaseFragment stageFragment) {
    this.adapter = stageFragment;
    if (stageFragment != null) {
      headless.topic = stageFragment.getDetailType();
    } else {
      headless.topic = EntityType.getNavigationStartTopic(headless.session.navigationMode);
    }
  }

  /**
   * With a user logged, a machine-bound screen showing the machine detail goes to navigateTo with
   * the user id, and other screens use the base Up. With no user it logs out.
   */
  @Override
  public void onHomeUp() {
    if (headless.session.user != null) {
      if (headless.articleData == NavigationPath.MACHINE_BOUND && adapter.getDetailType() == EntityType.MACHINE_DETAIL) {
        navigateTo(getUserId());
        return;
      } else {
        super.onHomeUp();
        return;
      }
    }
    logout();
  }

  @Override
  public void logout() {
    // On a machine-bound detail the screen stays: the last dialog closes, the user is cleared and
    // the machine data reload with no user. Anywhere else it calls navigateTo(null).
    if (headless.articleData == NavigationPath.MACHINE_BOUND && headless.topic == EntityType.MACHINE_DETAIL) {
      DialogFragment fragment = dialogFragment;
      // A LavoriBaseFragment is dismissed only when its dialogShown flag is set; any other dialog
      // is always dismissed.
      if (fragment != null && (!(fragment instanceof LavoriBaseFragment) || ((LavoriBaseFragment) fragment).dialogShown)) {
        fragment.dismiss();
        dialogFragment = null;
      }
      headless.session.user = null;
      updateSubmitButton();
      invalidateOptionsMenu();
      ((MachineDetailFragment) adapter).loadData();
      return;
    }
    navigateTo(null);
  }

  /**
   * Unknown keys are ignored; a known entry is opened for editing, selected and highlighted in the
   * list.
   */
  void selectWork(String syncKey) {
    if (headless.activityByKey.get(syncKey) != null) {
      headless.selectedKey = syncKey;
      ((ActualActivity) headless.activityByKey.get(syncKey)).open = true;
      adapter2.refresh(syncKey);
    }
  }

  /**
   * Each setter below follows one pattern: it changes one field of the selected entry, redraws the
   * list and lets dispatchNextAction open the next field that still needs input, so one edit walks
   * the user through the remaining fields.
   */
  void setCompletionRequest(boolean requested) {
    headless.markModified();
    headless.getSelectedItem().completionRequested = requested;
    adapter2.refresh(null);
    dispatchNextAction(ArticleField.COMPLETION_REQUEST);
  }

  void showNotesDialog(String note) {
    Bundle args = new Bundle();
    args.putString("note", note);
    currentDialog = showEditor(new DefNoteDialogFragment(), args, "DefNoteDF");
  }

  /** Shows a deferred-report editor with its arguments; it becomes the current dialog. */
  private DialogFragment showEditor(DialogFragment editor, Bundle args, String tag) {
    editor.setArguments(args);
    editor.show(getFragmentManager(), tag);
    return editor;
  }

  /**
   * Null becomes empty, so notes once edited no longer count as missing, since findNextAction asks
   * for them only while they are null.
   */
  void setNotes(String notes) {
    if (notes == null) {
      notes = "";
    }
    headless.getSelectedItem().notes = notes.trim();
    adapter2.refresh(null);
    dispatchNextAction(ArticleField.NOTES);
  }

  /**
   * The text is trimmed, and a blank id is stored as null rather than as an empty string.
   */
  void setCustomId(String customId) {
    headless.markModified();
    ActualActivity t = headless.getSelectedItem();
    if (customId != null) {
      customId = customId.trim();
    }
    t.customId = TextUtils.isEmpty(customId) ? null : customId;
    adapter2.refresh(null);
    dispatchNextAction(ArticleField.CUSTOM_ID);
  }

  void showSupervisionDialog() {
    currentDialog = showEditor(new SelectSupervisedDialog(), new Bundle(), "SelSupervisedDF");
  }

  /**
   * On a machine-scoped stage only supervised time counts toward totalDuration, so toggling supervision adds or removes the
   * activity's span. Example: a span of 30 minutes with supervision switched off lowers the total
   * by 30 minutes.
   */
  void setSupervision(boolean supervised) {
    ActualActivity activity = headless.getSelectedItem();
    headless.markModified();
    Long l = activity.endTimestamp;
    if (l != null && activity.stage.hasMachineScope) {
      long longValue = l - activity.startTimestamp;
      if (activity.isSupervised && !supervised) {
        headless.lastUpdate -= longValue;
      } else if (!activity.isSupervised && supervised) {
        headless.lastUpdate += longValue;
      }
    }
    activity.isSupervised = supervised;
    adapter2.refresh(null);
    dispatchNextAction(ArticleField.SUPERVISION);
  }

  /**
   * A stage with its own machine offers only that one; otherwise the choice is limited to the
   * session's expertise areas, within the stage's machine group.
   */
  void showMachineDialog(ArticleStageItem stage) {
    HashSet hashSet;
    if (stage.machineId != null) {
      hashSet = new HashSet();
      hashSet.add(stage.machineId);
    } else {
      hashSet = headless.session.settings.expertiseAreas.get();
    }
    Bundle args = new Bundle();
    args.putInt("machineScopeId", stage.machineGroupId);
    args.putSerializable("expertiseAreaIds", hashSet);
    currentDialog = showEditor(new MachineSelectionDialogFragment(), args, "SelMacchDefDF");
  }

  /**
   * A machine with autoSupervised forces supervision on. Example on a machine-scoped stage: an
   * unsupervised entry with a 40-minute span raises the total by 40 when such a machine is picked.
   * Picking any other machine keeps the current supervision.
   */
  void setMachine(MachineItem machineItem) {
    ActualActivity t = headless.getSelectedItem();
    headless.markModified();
    boolean wasSupervised = t.isSupervised;
    t.machine = machineItem;
    if (machineItem.autoSupervised) {
      t.isSupervised = true;
      Long l = t.endTimestamp;
      if (l != null && !wasSupervised) {
        headless.lastUpdate += l - t.startTimestamp;
      }
    }
    adapter2.refresh(null);
    dispatchNextAction(ArticleField.MACHINE);
  }

  /**
   * For a counted activity (supervised, or on a stage without machine scope) the old span is swapped for the new one in the total. Example: a
   * span going from 20 to 45 minutes raises the total by 25 minutes. The end time is always reset
   * to start plus duration.
   */
  void setDuration(long duration) {
    ActualActivity t = headless.getSelectedItem();
    headless.markModified();
    if (t.isSupervised || !t.stage.hasMachineScope) {
      Long endTimestamp = t.endTimestamp;
      if (endTimestamp != null) {
        headless.lastUpdate -= endTimestamp - t.startTimestamp;
      }
      headless.lastUpdate += duration;
    }
    t.endTimestamp = t.startTimestamp + duration;
    adapter2.refresh(null);
    dispatchNextAction(ArticleField.DURATION);
  }

  /**
   * A group has no unit, so it uses an empty code with integers only; a stage takes code and
   * integer flag from its article's unit record. Quantity is mandatory only when quantityRequired
   * is TRUE; null counts as optional.
   */
  void showQuantityDialog(ActualActivity actualActivity) {
    boolean isUnitInteger;
    String unitCode;
    ArticleStageItem stage = actualActivity.stage;
    if (stage.isGroup) {
      unitCode = "";
      isUnitInteger = true;
    } else {
      CursorRecord info = stage.article.unit;
      unitCode = info.textValue;
      isUnitInteger = info.flag;
    }
    Bundle args = new Bundle();
    args.putBoolean("isGroup", stage.isGroup);
    args.putSerializable("quantity", actualActivity.quantity);
    args.putString("unitCode", unitCode);
    args.putBoolean("isUnitInteger", isUnitInteger);
    args.putBoolean("isQuantityMandatory", Boolean.TRUE.equals(stage.quantityRequired));
    currentDialog = showEditor(new DeferredQuantityDialogFragment(), args, "DeferredQuantityDF");
  }

  /**
   * Null becomes zero, which findNextAction then treats as given, since it asks only while
   * quantity is null.
   */
  void setQuantity(BigDecimal bigDecimal) {
    if (bigDecimal == null) {
      bigDecimal = BigDecimal.ZERO;
    }
    headless.markModified();
    headless.getSelectedItem().quantity = bigDecimal;
    adapter2.refresh(null);
    dispatchNextAction(ArticleField.QUANTITY);
  }

  /**
   * Machine selection for a start; handlePendingActions uses it for barcode outcomes outside a
   * start sequence, and it is kept as currentDialog.
   */
  void showActionDialog(GroupKey stageKey, boolean isSupervised, boolean isStartSequenceOperation) {
    Bundle args = new Bundle();
    args.putSerializable("articleStageItemKey", stageKey);
    args.putBoolean("isSupervised", isSupervised);
    args.putBoolean("isStartSequenceOperation", isStartSequenceOperation);
    currentDialog = showEditor(new MachineSelectionDialog(), args, "SelMacchAvvioDF");
  }


  /**
   * Request codes 4 and 5 come back in onActivityResult as start and completion signatures; any
   * other reason throws. cancelExpiry is called before leaving, and onActivityResult calls
   * scheduleExpiry on the way back.
   */
  void startSignature(SignatureDocumentType stageEventType, ArticleStage articleStageData) {
    int i;
    String string;
    switch (stageEventType) {
      case ARTICLE_STAGE_START:
        i = 4;
        string = getString(R.string.lavori_signature_start_title);
        break;
      case ARTICLE_STAGE_COMPLETION:
        i = 5;
        string = getString(R.string.lavori_signature_completion_title);
        break;
      default:
        throw new RuntimeException("SignatureReason " + stageEventType + " non implementata.");
    }
    String buildDescription = buildDescription(articleStageData, true, false, false, false);
    headless.cancelExpiry();
    SignatureActivity.start(this, i, articleStageData.sequence, string, buildDescription, UiUtils.joinNonEmpty(headless.session.user.firstName, headless.session.user.lastName, true), false, headless.getSignatureOptions());
  }

  /**
   * Request 6: a generic signature with no title; handleSignatureResult only saves it and
   * announces it in the header.
   */
  void requestSignature(ArticleStage articleStageData) {
    String buildDescription = buildDescription(articleStageData, true, false, false, false);
    headless.cancelExpiry();
    SignatureActivity.start(this, 6, articleStageData.sequence, null, buildDescription, UiUtils.joinNonEmpty(headless.session.user.firstName, headless.session.user.lastName, true), true, headless.getSignatureOptions());
  }

  /**
   * Clears every loaded list and cache, goes back to the start topic of the navigation mode and
   * loads it.
   */
  void startNavigation() {
    headless.clearAll();
    
    headless.topic = EntityType.getNavigationStartTopic(headless.session.navigationMode);
    
    adapter = createFragmentForTopic(headless.topic);
    // shown first: a load that ends before the fragment is attached would reload a fragment without state
    adapter.show(getFragmentManager(), "LavoriFragment");
    headless.reloadTopic();
  }

  void dispatchNextAction(ArticleField articleField) {
    ArticleField findNextAction = findNextAction(articleField);
    if (findNextAction != null) {
      showDialogFor(findNextAction);
    }
  }

  // Returns the first field after the given one that still needs input from the user.
  ArticleField findNextAction(ArticleField articleField) {
    if (articleField == null) {
      return null;
    }
    ActualActivity t = headless.getSelectedItem();
    if (t == null) {
      return null;
    }
    // z turns true on the given field; from the next one in enum order each field is tested, and
    // the first that still needs input is returned. A field with no case of its own is returned at
    // once. Example: after MACHINE with a machine lacking autoSupervised, SUPERVISION comes next;
    // after any other field SUPERVISION is skipped.
    boolean z = false;
    for (ArticleField articleField2 : ArticleField.values()) {
      if (z) {
        switch (articleField2) {
          case CUSTOM_ID:
            if (headless.session.settings.enableActualActivityCustomId && !t.stage.disableCustomId) {
              return articleField2;
            }
            break;
          case MACHINE:
            if (t.stage.machineRequired && t.machine == null) {
              return articleField2;
            }
            break;
          case SUPERVISION:
            if (articleField == ArticleField.MACHINE) {
              MachineItem machineItem = t.machine;
              if (machineItem != null && !machineItem.autoSupervised) {
                return articleField2;
              }
            }
            break;
          case DURATION:
            if (t.endTimestamp == null) {
              return articleField2;
            }
            break;
          case QUANTITY:
            // Nothing is asked when a quantity is set, the settings skip it, or the stage declares
            // it not required; otherwise only stages with multiplyPerQuantity ask, groups always.
            if (t.quantity != null || headless.session.settings.skipQuantity || Boolean.FALSE.equals(t.stage.quantityRequired)) {
              break;
            }
            
            ArticleStageItem item = t.stage;
            if (item.multiplyPerQuantity) {
              if (!item.isGroup) {
                
                ArticleItem articleItem = item.article;
                
                // Integer-only articles with a quantity of at most one need no quantity.
                if (articleItem.unit.flag && articleItem.quantity.compareTo(BigDecimal.ONE) <= 0) {
                  break;
                }
                
              }
              return articleField2;
            }
            break;
          case COMPLETION_REQUEST:
            if (headless.session.settings.viewParamsDeferred.enableArticleStageCompletion && t.completionRequested == null) {
              return articleField2;
            }
            break;
          case NOTES:
            if (!headless.session.settings.viewParamsDeferred.skipNotes && t.notes == null) {
              return articleField2;
            }
            break;
          default:
            return articleField2;
        }
      } else if (articleField2 == articleField) {
        z = true;
      }
    }
    return null;
  }

  /**
   * Maps a field to its editor. DURATION passes the current span, or null before an end is set; a
   * field without an editor opens nothing.
   */
  void showDialogFor(ArticleField articleField) {
    if (articleField != null) {
      ActualActivity t = headless.getSelectedItem();
      if (t != null) {
        switch (articleField) {
          case CUSTOM_ID:
            openDiFragment(t.customId);
            return;

          case MACHINE:
            showMachineDialog(t.stage);
            return;

          case SUPERVISION:
            showSupervisionDialog();
            return;

          case DURATION:
            Long l = t.endTimestamp;
            openGiFragment(l != null ? Long.valueOf(l - t.startTimestamp) : null);
            return;

          case QUANTITY:
            showQuantityDialog(t);
            return;

          case COMPLETION_REQUEST:
            openFiFragment();
            return;

          case NOTES:
            showNotesDialog(t.notes);
            return;

          default:
            break;
        }
      }
    }
  }

  /** Deferred report editor of the custom id. */
  void openDiFragment(String customId) {
    currentDialog = CustomIdDialogFragment.show2(this, null, customId, CustomIdDialogFragment.CustomIdCaller.REPORT);
  }

  /** Deferred report editor of the duration (null when the activity has no end yet). */
  void openGiFragment(Long duration) {
    DeferredDurationDialog durationDialog = new DeferredDurationDialog();
    Bundle args = new Bundle();
    if (duration != null) {
      args.putLong("duration", duration);
    }
    durationDialog.setArguments(args);
    durationDialog.show(getFragmentManager(), "DeferredDurationDF");
    currentDialog = durationDialog;
  }

  /** Deferred report editor of the completion request. */
  void openFiFragment() {
    DeferredCompletionDialog completionDialog = new DeferredCompletionDialog();
    completionDialog.setArguments(new Bundle());
    completionDialog.show(getFragmentManager(), "DeferredCompletionDF");
    currentDialog = completionDialog;
  }

  /**
   * Asks for confirmation before completing; the answer reaches onDialogResult as request 1 with
   * the key in the bundle. The stage must be loaded: a group names its group code, a stage its
   * description and article code.
   */
  void showStageDialog(GroupKey stageKey) {
    ArticleStage articleStageData = (ArticleStage) headless.articlesById.get(stageKey.id);
    String string = getString(R.string.lavori_confirm_title);
    String format = stageKey.isGroup() ? String.format(getString(R.string.lavori_confirm_group_message), articleStageData.groupInfo.code) : String.format(getString(R.string.lavori_confirm_stage_message), articleStageData.description, articleStageData.stageInfo.articleCode);
    String string2 = getString(R.string.lavori_confirm_button);
    String string3 = getString(R.string.lavori_cancel_button);
    Bundle bundle = new Bundle();
    bundle.putSerializable("articleStageOtemKey", stageKey);
    ConfirmDialogFragment.newInstance(this, string, format, string2, string3, 1, bundle);
  }

  /**
   * Closes the current content dialog and forgets it before asking again.
   */
  void retryStageDialog(GroupKey stageKey) {
    adapter.dismiss();
    adapter = null;
    showStageDialog(stageKey);
  }

  /**
   * Builds the end sequence for completing a loaded stage and narrows its options from the
   * settings. If hasOptions says something is still undecided, CompletionCheckTask settles it in
   * the database first; otherwise the dispatcher is built and, when ready, run at once. An unknown
   * key does nothing.
   */
  public void completeArticleStage(GroupKey stageKey) {
    StepDispatcher loader;
    ArticleStage articleStageData = (ArticleStage) headless.articlesById.get(stageKey.id);
    if (articleStageData != null) {
      EndSequence request = new EndSequence(headless.session.source, EndSequenceType.COMPLETE, stageKey, articleStageData, headless.getUserId());
      // Only optional stages keep the end signature; CompletionCheckTask checks the signature
      // document for them alone.
      if (!articleStageData.isOptional) {
        request.setSignatureEnabled(false);
      }
      
      if (headless.session.source == MesMode.REAL_TIME && headless.session.settings.articleStageQuantityOnCompletion) {
        ArticleStage articleStageData2 = request.articleStage;

        // Example: in real time with the setting on, a notStartable stage with totalHours 0 gets
        // the article quantity as default (none for a group) and a quantity prompt.
        if (articleStageData2.notStartable && articleStageData2.totalHours.signum() == 0) {
          request.setDefaultQuantity(articleStageData.isGroup() ? null : articleStageData.stageInfo.quantity);
          request.requestQuantity();
        }
      }
      
      Boolean bool;
      if (headless.session.source == MesMode.REAL_TIME && !stageKey.isGroup()) {
        // A root article uses the root setting, a component the component setting.
        // ARTICLE_STAGE_COMPLETION decides now from printArticleStages; ARTICLE_COMPLETION leaves
        // printLabel unset for CompletionCheckTask, which asks whether other stages of the article
        // are still open; anything else means no print.
        switch (articleStageData.stageInfo.articleId == articleStageData.stageInfo.productionOrder.productionOrderId ? headless.session.settings.labelPrintForRootOnCompletion : headless.session.settings.labelPrintForComponentOnCompletion) {
          case ARTICLE_STAGE_COMPLETION:
            bool = Boolean.valueOf(headless.session.settings.printArticleStages.isPrintEnabled(articleStageData.isFinished));
            break;

          case ARTICLE_COMPLETION:
            bool = null;
            break;

          default:
            bool = Boolean.FALSE;
            break;
        }
      } else {
        bool = Boolean.FALSE;
      }
      if (bool != null) {
        request.setPrint(bool.booleanValue());
      }
      
      // Quality checks stay only in real time with the setting enabled.
      if (headless.session.source != MesMode.REAL_TIME || headless.session.settings.qualityControlsOnArticleStageCompletion == Settings.MandatoryMode.DISABLED) {
        request.disableMandatoryCheck();
      }
      
      if (request.hasOptions()) {
        startCompletionTask(request);
      } else {
        headless.stepDispatcher = request.build();
        loader = headless.stepDispatcher;
        // Runs only when build returned a ready dispatcher; otherwise nothing starts here.
        if (loader != null && loader.isReady()) {
          headless.stepDispatcher.run(this);
        }
      }
    }
  }

  /**
   * Unlike completeArticleStage, a missing stage is not checked here, so articleStageData must exist for the
   * key.
   */
  public void pauseWork(GroupKey stageKey, StageEntry pauseReason) {
    StepDispatcher loader;
    ArticleStage articleStageData = (ArticleStage) headless.articlesById.get(stageKey.id);
    EndSequence request = new EndSequence(headless.session.source, EndSequenceType.PAUSE, stageKey, articleStageData, headless.getUserId());
    if (pauseReason != null) {
      request.setReason(pauseReason);
    }
    // The quantity prompt on pause needs the pause setting plus the same notStartable, zero-hour
    // condition as completion.
    if (headless.session.settings.articleStageQuantityOnPause && articleStageData.notStartable && articleStageData.totalHours.signum() == 0) {
      request.requestQuantity();
    }
    headless.stepDispatcher = request.build();
    loader = headless.stepDispatcher;
    if (loader != null && loader.isReady()) {
      headless.stepDispatcher.run(this);
    }
  }

  /**
   * Stop variant of the end sequence: an optional reason and target stage id, no quantity prompt
   * and no check task, so it is built and run at once when ready.
   */
  public void stopWork(GroupKey stageKey, StageEntry pauseReason, Integer reasonStageId) {
    StepDispatcher loader;
    ArticleStage articleStageData = (ArticleStage) headless.articlesById.get(stageKey.id);
    EndSequence request = new EndSequence(headless.session.source, EndSequenceType.STOP, stageKey, articleStageData, headless.getUserId());
    if (pauseReason != null) {
      request.setReason(pauseReason);
    }
    if (reasonStageId != null) {
      request.setTargetStageId(reasonStageId);
    }
    headless.stepDispatcher = request.build();
    loader = headless.stepDispatcher;
    if (loader != null && loader.isReady()) {
      headless.stepDispatcher.run(this);
    }
  }

  /** Closes the activity and starts it again on the same stage and machine, supervised. */
  public void passToAttended(GroupKey stageKey, ActualActivityItem workRecord, Integer machineId) {
    switchSupervision(stageKey, workRecord, machineId, true);
  }

  /** Closes the activity and starts it again on the same stage and machine, not supervised. */
  public void passToUnattended(GroupKey stageKey, ActualActivityItem workRecord, Integer machineId) {
    switchSupervision(stageKey, workRecord, machineId, false);
  }

  /**
   * Writes a switch event for the one activity on machineId with the new supervision, then reloads
   * and syncs as the start methods do.
   */
  private void switchSupervision(GroupKey stageKey, ActualActivityItem workRecord, Integer machineId, boolean supervised) {
    showProgress();
    headless.stageKey = stageKey;
    HashSet<ActualActivityItem> items = new HashSet<>();
    items.add(workRecord);
    EventStatics.insertEventSwitch(items, headless.getUserId(), machineId, supervised, headless.session.settings.pauseOnNewStart);
    persistState();
    new MainSync().syncNow();
  }

  /** The logged user takes over the (dummy user's) running activity on the machine, unsupervised. */
  public void changeOperator(int machineId, ActualActivityItem activity) {
    showProgress();
    // currentStageId stores the machine id here, as in restartActivities.
    headless.currentStageId = machineId;
    HashSet<ActualActivityItem> items = new HashSet<>();
    items.add(activity);
    EventStatics.insertEventSwitch(items, headless.getUserId(), machineId, false, headless.session.settings.pauseOnNewStart);
    persistState();
    new MainSync().syncNow();
  }

  /** Lets the operator pick one of the stage's machines in use for the given reason. */
  public void showSelectMachine(GroupKey stageKey, SelectMachineDialogFragment.Reason reason, boolean endSequence) {
    SelectMachineDialogFragment dialog = new SelectMachineDialogFragment();
    Bundle args = new Bundle();
    args.putSerializable("articleStageItemKey", stageKey);
    args.putSerializable("motivo", reason);
    args.putBoolean("isEndSequenceOperation", endSequence);
    dialog.setArguments(args);
    dialog.show(getFragmentManager(), "SelezionaMacchinaInUsoDF");
  }

  /** Team of a running activity: members added and removed. */
  public void openTeamManagement(GroupKey stageKey, ActualActivityItem workRecord) {
    TeamManagementDialog dialog = new TeamManagementDialog();
    Bundle args = new Bundle();
    args.putSerializable("articleStageItemKey", stageKey);
    args.putSerializable("actualActivityItemKey", workRecord);
    dialog.setArguments(args);
    dialog.show(getFragmentManager(), "TeamManagementDF");
  }

  /** Picking list of the stage's components: consume (PICKING) or give back (RETURN). */
  public void openPickingList(PickingListDialog.PickingListType type, GroupKey stageKey) {
    // Kept as currentDialog; the BOM update flag comes from the session settings.
    PickingListDialog dialog = new PickingListDialog();
    Bundle args = new Bundle();
    args.putSerializable("operationType", type);
    args.putBoolean("enableBomUpdate", headless.session.settings.enableBomUpdate);
    args.putSerializable("articleStageItemKey", stageKey);
    dialog.setArguments(args);
    dialog.show(getFragmentManager(), "PickingListDF");
    currentDialog = dialog;
  }

  /** Machine state icon of the machine detail: the machine's action menu. */
  void openMachineStage(String machineCode, int machineId) {
    MachineMenuDialogFragment dialog = new MachineMenuDialogFragment();
    Bundle args = new Bundle();
    args.putInt("machineId", machineId);
    dialog.setArguments(args);
    dialog.show(getFragmentManager(), "MachineMenuDF");
  }

  /** Machine menu: starts again the machine's restartable activities, supervised or not. */
  void restartActivities(int machineId, HashSet stageItems, boolean supervised, HashSet groupItems) {
    showProgress();
    headless.currentStageId = machineId;
    // pauseOnNewStart is passed as false here, while the single starts pass the session setting.
    EventStatics.startActualActivities(stageItems, headless.getUserId(), machineId, supervised, null, null, groupItems, false, headless.session.settings.enableActivityTeamManagement);
    persistState();
    new MainSync().syncNow();
  }

  /** Rejected pieces with their causal on a running activity of the stage. */
  public void saveRejectedQuantity(GroupKey stageKey, String actualActivitySyncKey, Integer machineId, int causalId, BigDecimal quantity) {
    showProgress();
    headless.stageKey = stageKey;
    ContentValues values = new ContentValues();
    synchronized (DatabaseHelper.lock) {
      values.put("UserId", headless.getUserId());
      if (machineId != null) {
        values.put("MachineId", machineId);
      } else {
        values.putNull("MachineId");
      }
      values.put("Timestamp", TimeSync.getTime());
      values.put("DbVersion", DatabaseHelper.incrementActualDbVersion());
      values.put("SyncState", 1);
      values.put("ArticleStageId", stageKey.id);
      values.put("ActualActivitySyncKey", actualActivitySyncKey);
      values.put("SyncKey", AppSettings.newSyncKey());
      values.put("CausalId", causalId);
      // four implied decimals, as the other quantity rows
      values.put("Quantity", quantity.movePointRight(4).longValueExact());
      getContentResolver().insert(IridayProvider.UriTarget.ARTICLE_STAGE_REJECTED_QUANTITIES.getUri(), values);
    }
    persistState();
    new MainSync().syncNow();
  }

  /**
   * Below Android 6 camera permission is granted at install, so only newer versions check it;
   * without it a toast is shown and no scan starts. The camera chosen in onCreate is passed along;
   * formats and message are optional.
   */
  public void startBarcodeScan(int requestCode, Integer barcodeFormats, String message) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(MyApplication.appContext, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
      headless.cancelExpiry();
      Intent intent = new Intent(this, BarcodeCameraActivity.class);
      intent.putExtra("CAMERA_ID", headless.cameraId);
      intent.putExtra("CAMERA_FACING", headless.cameraMode);
      if (barcodeFormats != null) {
        intent.putExtra("BarcodeFormats", barcodeFormats);
      }
      if (message != null) {
        intent.putExtra("Message", message);
      }
      startActivityForResult(intent, requestCode);
      return;
    }
    Toast.makeText(this, R.string.lavori_camera_permission_missing, Toast.LENGTH_LONG).show();
  }

  /**
   * One fragment type per list topic; a null or unlisted topic is reported and gives null.
   */
  LavoriBaseFragment createFragmentForTopic(EntityType listEntityType) {
    if (listEntityType == null) {
      ErrorLogger.report(logTag, "Situazione non prevista", "topic NULL", "it.mimedex.iriday.LavoryActivity", "getNewLavoriFragment");
      return null;
    }

    switch (listEntityType) {
      case CONTACTS:
        return new ContactsListFragment();

      case ORDER_GROUPS:
        return new ContactsFragment();

      case ORDERS:
        return new CustomerOrderFragment();

      case PRODUCTION_ORDERS:
        return new OrdersDialogFragment();

      case ARTICLES:
        return new ArticlesFragment();

      case ARTICLE_STAGES:
        return new ArticleStagesFragment();

      case ARTICLE_STAGES_FOR_MACHINE_DETAIL:
        return new ArticleStagesForMachineDetailFragment();

      case MACHINES:
        return new MachineNavFragment();

      case MACHINE_DETAIL:
        return new MachineDetailFragment();

      case ARTICLE_STAGE_BARCODE:
        return new BarcodeFragment();

      case ARTICLE_STAGE_GROUP:
        return new ArticleStageGroupFragment();

      case GROUPED_ARTICLE_STAGES:
        return new GroupedStagesFragment();

      default:
        ErrorLogger.report(logTag, "Situazione non prevista", "topic non gestito: " + listEntityType, "it.mimedex.iriday.LavoryActivity", "getNewLavoriFragment");
        return null;
    }
  }

  /**
   * After an image is synced the cache entry is updated; a list then looks up in the background
   * the rows showing that article (IndexLookupTask) and asks them to decode it, while the machine
   * detail simply reloads.
   */
  void onSyncDone(int id, String path, int importStatus) {
    headless.imageLoader.update(id, importStatus, path);
    LavoriBaseFragment stageFragment = adapter;
    if (stageFragment instanceof LavoriListFragment) {
      headless.new IndexLookupTask(id).execute(new Void[0]);
    } else if (stageFragment instanceof MachineDetailFragment) {
      ((MachineDetailFragment) stageFragment).loadData();
    }
  }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes results by request code: 2 barcode scan, 3 print started from an end sequence, 4
        // to 6 signatures, 7 datamatrix scan, others to the base class. The session expiry
        // restarts first for every result.
        headless.scheduleExpiry();
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK && data != null && data.hasExtra("barcodeValue")) {
                    String barcode = data.getStringExtra("barcodeValue");
                    // Outside deferred-report mode a code in the screen's own -operation-stage-
                    // form opens that stage; any other code goes to the list fragment as search
                    // text.
                    if (headless.session.source != MesMode.DEFERRED_REPORT_INSERT) {
                        Matcher m = barcodePattern.matcher(barcode);
                        // A match such as "-12-7-" gives operation 12 and stage 7. They are only
                        // stored here and opened from onPostResume, so the fragment replace
                        // happens once the activity is fully resumed.
                        if (m.matches()) {
                            pendingOperationId = Integer.parseInt(m.group(1));
                            pendingArticleStageId = Integer.parseInt(m.group(2));
                            return;
                        }
                    }
                    ((LavoriListFragment) this.adapter).onBarcode(barcode);
                }
                break;
            case 3:
                // A print finished with OK lets the end sequence go on; anything else cancels it.
                if (resultCode == RESULT_OK) {
                    if (headless.stepDispatcher != null) {
                        headless.stepDispatcher.proceed(this);
                    }
                } else {
                    if (headless.stepDispatcher != null) {
                        headless.stepDispatcher.cancel();
                    }
                }
                break;
            case 4:
                handleSignatureResult(SignatureDocumentType.ARTICLE_STAGE_START, resultCode, data);
                break;
            case 5:
                handleSignatureResult(SignatureDocumentType.ARTICLE_STAGE_COMPLETION, resultCode, data);
                break;
            case 6:
                handleSignatureResult(SignatureDocumentType.GENERIC, resultCode, data);
                break;
            case 7: {
                if (resultCode == RESULT_OK && data != null && data.hasExtra("barcodeValue")) {
                    String scannedCode = data.getStringExtra("barcodeValue");
                    // The scan must be 16 characters, and its last 9 are compared
                    // case-insensitively with the last 9 of the expected code, which
                    // CompletionCheckTask only accepts when it has at least 9. Example: a
                    // 16-character scan ending in ABC123456 matches an expected code ending in
                    // abc123456 and the sequence proceeds. A wrong length or mismatch cancels and
                    // explains; a cancelled scan just cancels.
                    if (scannedCode == null || scannedCode.length() != 16) {
                        headless.stepDispatcher.cancel();
                        DatamatrixCheckDataNotValidDialogFragment.showWrongLength(
                                this,
                                scannedCode,
                                16
                        );
                        return;
                    }
                    if (scannedCode.length() > 9) {
                        scannedCode = scannedCode.substring(scannedCode.length() - 9);
                    }
                    DataMatrixArticle expected = headless.stepDispatcher.getEntry();
                    String expectedCode = expected.value;
                    if (expectedCode.substring(expectedCode.length() - 9).equalsIgnoreCase(scannedCode)) {
                        headless.stepDispatcher.proceed(this);
                    } else {
                        headless.stepDispatcher.cancel();
                        DatamatrixCheckDataNotValidDialogFragment.showMismatch(
                                this,
                                expected,
                                scannedCode,
                                9,
                                false
                        );
                    }
                } else {
                    headless.stepDispatcher.cancel();
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Binds dialog references again whenever fragments attach, also after recreation, so a
     * restored progress message can still be dismissed; a MessageDialog becomes both dialog and
     * dialogFragment.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof DialogFragment) {
            dialogFragment = (DialogFragment) fragment;
        }
        if (fragment instanceof MessageDialog) {
            dialog = (MessageDialog) fragment;
        }
    }

    @Override
    public void onBackPressed() {
        // In deferred mode Back first closes an entry being edited, and only with none it stops
        // the reports load and leaves.
        if (headless.session.source == MesMode.DEFERRED_REPORT_INSERT) {
            ActualActivity lib = headless.getSelectedItem();
            if (lib != null) {
                finishTimeEntry();
            } else {
                headless.cancelCalendarTask();
                super.onBackPressed();
            }
            return;
        }

        // Back leaves the barcode view for the start topic, is ignored on a machine-bound detail,
        // and otherwise stops the load, drops the topic's cached text and pops the back stack.
        if (headless.topic == EntityType.ARTICLE_STAGE_BARCODE) {
            closeBarcodeView();
        } else {
            if (headless.articleData == NavigationPath.MACHINE_BOUND && headless.topic == EntityType.MACHINE_DETAIL) {
                return;
            }
            headless.cancelTopicTask();
            headless.clearTopicMessage(headless.topic);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // The logout view disables itself before onHomeUp, so further taps are ignored.
        if (view.getId() == R.id.topLogoutIx) {
            actionButton.setEnabled(false);
            onHomeUp();
        } else
            super.onClick(view);
    }

    /**
     * Sets up views and the column count, reads the required navigationPath and the mode, picks
     * the first topic on a fresh start, finds or creates the retained LavoriState with the intent
     * extras plus firstTopic, then adds the first fragment or, after recreation, finds it again in
     * the container. Camera choice and the barcode pattern come last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lavori);

        final TextView headerTextView = findViewById(R.id.headerTV);
        headerView = new HeaderBinder(headerTextView, headerTextView);

        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        bindViews();

        // vista
        actionButton = findViewById(R.id.topLogoutIx);
        actionButton.setOnClickListener(this);

        handler = new Handler();

        // fattore per il layout
        int ratio;
        Configuration configuration = getResources().getConfiguration();
        // Example: a phone in portrait with smallest width 360dp gets 2, a 600dp tablet in
        // portrait gets 1, and any landscape screen gets 2.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // se schermo con larghezza minima inferiore a 400dp
            if (configuration.smallestScreenWidthDp < 400) {
                ratio = 2;
            } else {
                ratio = 1;
            }
        } else {
            ratio = 2;
        }
        columnCount = ratio;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(this, R.color.colorAccent),
                PorterDuff.Mode.MULTIPLY);
        
        // consuma i parametri dell'intent
        NavigationPath articleData = (NavigationPath)getIntent().getSerializableExtra("navigationPath");
        if (articleData == null) {
            throw new RuntimeException("navigationPath null");
        }

        MesMode mesMode = (MesMode)getIntent().getSerializableExtra("mesMode");

        // stabilisce il tipo di schermata da mostrare
        EntityType firstTopic = null;

        FragmentManager manager = getFragmentManager();
        // firstTopic is computed only on a fresh start; after recreation the topic comes from the
        // fragment found in the container.
        if (savedInstanceState == null) {
            switch (articleData) {
                case MACHINES_ACTIVITIES:
                case MACHINES_THROUGH_MACHINE_DETAILS:
                    firstTopic = EntityType.MACHINES;
                    break;
                case MACHINE_BOUND:
                    // parte direttamente dai task legati alla macchina
                    firstTopic = EntityType.MACHINE_DETAIL;
                    break;
                default:
                    firstTopic = EntityType.getNavigationStartTopic((NavigationType)getIntent().getSerializableExtra("navigation"));
                    break;
            }
        }
        // crea il fragment headless
        headless = (LavoriState) manager.findFragmentByTag("LavoriHeadless");
        if (headless == null) {
            headless = new LavoriState();
            // passa i parametri
            Bundle args = getIntent().getExtras();
            // firstTopic travels with the intent extras as the fragment's arguments, which
            // LavoriState.onCreate reads back.
            args.putSerializable("firstTopic", firstTopic);
            headless.setArguments(args);
            manager.beginTransaction().add(headless, "LavoriHeadless").commit();
        }

        // mostra il fragment
        if (savedInstanceState == null) {
            // In report-insert mode the container holds a ReportsFragment, otherwise a
            // StageFragment. The restore branch below casts the container to the type that matches
            // the mode.
            if (mesMode == MesMode.DEFERRED_REPORT_INSERT) {
                adapter2 = new ReportsFragment();
                manager.beginTransaction().add(R.id.containerFL, adapter2).commit();
            } else {
                adapter = createFragmentForTopic(firstTopic);
                manager.beginTransaction().add(R.id.containerFL, adapter).commit();
            }
        }
        // ripristina il riferimento al fragment
        else {
            if (mesMode == MesMode.DEFERRED_REPORT_INSERT) {
                adapter2 = (ReportsFragment) manager.findFragmentById(R.id.containerFL);
            } else {
                adapter = (LavoriBaseFragment) manager.findFragmentById(R.id.containerFL);
                headless.topic = adapter.getDetailType();
            }
        }

        int camId = -1;
        int camMode = -1;
        SharedPreferences settings = MyApplication.appContext.getSharedPreferences("cameraPrefs", Context.MODE_PRIVATE);
        // The back camera is preferred with mode 0, else the front one with mode 1; with neither
        // saved both values stay -1.
        if ((camId = settings.getInt("backCameraId", -1)) != -1) {
            camMode = 0;
        } else if ((camId = settings.getInt("frontCameraId", -1)) != -1) {
            camMode = 1;
        }
        headless.cameraId = camId;
        headless.cameraMode = camMode;

        // prepara il riconoscimento del barcode proprio
        barcodePattern = Pattern.compile("^-(\\d+?)-(\\d+?)-$");
    }

    @Override
    public void onPause() {
        cancelPendingCallbacks();

        super.onPause();
    }

    @Override
    public void onPostResume() {
        // Deferred results or pending loads are applied first, then finished start and completion
        // checks, and last a stage code waiting from onActivityResult opens its view.
        super.onPostResume();

        if (headless.session.source == MesMode.DEFERRED_REPORT_INSERT) {
            processDeferredReport();
        } else {
            handlePendingActions();
        }

        dismissStartTask();
        dismissCompletionTask();

        // pendingOperationId is cleared before the lookup starts, so a later resume does not open the
        // same stage twice. pendingArticleStageId is read only together with it.
        if (pendingOperationId != null) {
            int s = pendingOperationId;
            pendingOperationId = null;
            openArticleStageBarcode(s, pendingArticleStageId);
        }
    }

    /**
     * Disables search on the current list, shows progress and switches to the barcode topic under
     * ARTICLE_STAGES navigation. The BarcodeFragment replaces the container without a back-stack
     * entry, so Back reaches closeBarcodeView in onBackPressed. The lookup filters on the stage id
     * and carries operationId.
     */
    void openArticleStageBarcode(int operationId, int articleStageId) {
        LavoriListFragment fragAdapter = (LavoriListFragment) this.adapter;
        fragAdapter.setSearchEnabled(false);

        showProgress();
        FragmentManager fragManager = getFragmentManager();

        headless.scheduleExpiry();
        headless.session.navigationMode = NavigationType.ARTICLE_STAGES;
        headless.topic = EntityType.ARTICLE_STAGE_BARCODE;
        // salva il riferimento al fragment
        adapter = new BarcodeFragment();
        // mostra il fragment
        FragmentTransaction transaction = fragManager.beginTransaction();
        transaction.replace(R.id.containerFL, adapter);
        transaction.commit();

        headless.startBarcodeLookup(this, operationId, articleStageId);
    }

    public void openJobDetails(int articleStageId) {
        headless.tearDownSession();

        Intent intent = new Intent(this, DettagliLavoroActivity.class);
        intent.putExtra("articleStageId", articleStageId);
        intent.putExtra("userId", headless.getUserId());
        intent.putExtra("nomeUtente", headless.session.user.firstName);
        intent.putExtra("cognomeUtente", headless.session.user.lastName);
        intent.putExtra("loginExpiration", headless.session.settings.loginExpirationSeconds);
        startActivity(intent);
    }

    /**
     * Main-menu choice. Activities, machines and reports restart this screen in another mode only
     * from a machine-bound screen, reports only when deferred insertion is enabled; elsewhere
     * those choices do nothing. Store, labels, maintenances and tickets open their own screens,
     * and other items go to the base class.
     */
    @Override
    public void onResult(MainMenuItem nav, boolean allowBack) {
        if (nav == null) {
            return;
        }

        switch (nav) {
            case ACTIVITIES:
                if (headless.articleData == NavigationPath.MACHINE_BOUND) {
                    ScreenConfigs settings = headless.session.settings;
                    restartWithMode(settings.deferredInsert ? MesMode.DEFERRED_NAVIGATION : MesMode.REAL_TIME, NavigationPath.DEFAULT, settings.navigationMode);
                }
                break;
            case MACHINES:
                if (headless.articleData == NavigationPath.MACHINE_BOUND) {
                    ScreenConfigs settings = headless.session.settings;
                    restartWithMode(settings.deferredInsert ? MesMode.DEFERRED_NAVIGATION : MesMode.REAL_TIME, NavigationPath.MACHINES_ACTIVITIES, settings.navigationMode);
                }
                break;
            case REPORTS:
                if (headless.articleData == NavigationPath.MACHINE_BOUND) {
                    ScreenConfigs settings = headless.session.settings;
                    if (settings.deferredInsert) {
                        restartWithMode(MesMode.DEFERRED_REPORT_INSERT, NavigationPath.DEFAULT, settings.navigationMode);
                    }
                }
                break;
            case STORE:
                openStoreMovementsActivity();
                break;
            case LABELS:
                openPrintActivity();
                break;
            case MAINTENANCES:
                openMaintenances();
                break;
            case TICKETS:
                openNewTicket();
                break;
            default:
                super.onResult(nav, allowBack);
                break;
        }
    }

    void openMachineDetail(int machineId, String cname) {
        // Records that navigation went through a machine detail before showing it.
        headless.articleData = NavigationPath.MACHINES_THROUGH_MACHINE_DETAILS;

        // scelta macchina
        showContentFragment(EntityType.MACHINE_DETAIL, machineId, cname);
    }

    /**
     * Goes from a machine into its work: the stages-for-machine list when the path passes through
     * a machine detail and the setting allows it, otherwise the start topic of the navigation
     * mode.
     */
    public void navigateTo(NavigationPath action, int id, String name) {
        headless.articleData = action;
        EntityType topic = action.isThroughMachineDetail() && headless.session.settings.stagesForMachineDetail ?
                EntityType.ARTICLE_STAGES_FOR_MACHINE_DETAIL :
                EntityType.getNavigationStartTopic(headless.session.navigationMode);
        showContentFragment(topic, id, name);
    }

    void openMachineUnavailability(int machineId, String machineCode) {
        headless.tearDownSession();

        Intent intent = new Intent(this, MachineUnavailabilityEndingActivity.class);
        intent.putExtra("machineId", machineId);
        intent.putExtra("machineCode", machineCode);
        intent.putExtra("userId", headless.getUserId());
        intent.putExtra("loginExpiration", headless.session.settings.loginExpirationSeconds);
        startActivity(intent);
    }

    void openMaintenances() {
        headless.tearDownSession();

        Intent intent = new Intent(this, MaintenancesActivity.class);
        intent.putExtra("userId", headless.getUserId());
        intent.putExtra("loginExpiration", headless.session.settings.loginExpirationSeconds);
        startActivity(intent);
    }

    /**
     * Opens the level below a tapped row: it builds an SQL filter for the row, picks the next
     * topic from the current topic and navigation mode, stores the filter under that topic in
     * activityMap, where loadTopic reads it, and shows the new fragment. Deferred-report mode
     * shows it as a dialog; otherwise it goes on the back stack.
     */
    public void showNextFragment(GroupInfoProvider main, EntityType actualTopic, int id, Integer groupId) {
        headless.scheduleExpiry();
        String filter = null;

        // stato di esecuzione in modalità report
        if (headless.session.source == MesMode.DEFERRED_REPORT_INSERT) {
            // chiude la finestra
            if (this.adapter != null) {
                this.adapter.dismiss();
            }
        }

        StageRowType groupingType = main.getGroupInfo();
        if (groupingType == StageRowType.NORMAL) {
            // calcola il filtro
            switch (actualTopic) {
                case CONTACTS:
                    // Id -1 marks rows without a contact or order group and filters on a null id.
                    filter = id == -1 ? "tContacts._id IS NULL" : "tContacts._id = " + id;
                    break;
                case ORDER_GROUPS:
                    filter = id == -1 ? "tOrderGroups._id IS NULL" : "tOrderGroups._id = " + id;
                    break;
                case ORDERS:
                    // An order leads to its production orders through tOrderArticles.
                    filter = "aProductionOrders._id IN (SELECT ArticleId FROM tOrderArticles WHERE OrderId = "+id+")";
                    break;
                case PRODUCTION_ORDERS:
                    filter = "aProductionOrders._id = " + id;
                    break;
                case ARTICLES:
                    filter = "tArticles._id = " + id;
                    break;
                case ARTICLE_STAGE_GROUP:
                    throw new RuntimeException("apriNextFragment - actualTopic: " + actualTopic);
                case GROUPED_ARTICLE_STAGES:
                    throw new RuntimeException("apriNextFragment - actualTopic: " + actualTopic);
                default:
                    ErrorLogger.log(logTag, "Situazione non prevista", "LavoriTopic non previsto: " + actualTopic, "it.mimedex.iriday.LavoriActivity", "apriNextFragment");
                    break;
            }

            // Example: in CUSTOMERS_TO_ARTICLES navigation a tapped contact leads to ARTICLES, and
            // in a navigation mode without its own case it leads to ORDERS.
            switch (actualTopic) {
                case CONTACTS:
                    NavigationType scope = headless.session.navigationMode;
                    switch (scope) {
                        case CUSTOMERS_TO_ARTICLES:
                            headless.topic = EntityType.ARTICLES;
                            break;
                        case CUSTOMERS_TO_ARTICLE_STAGES:
                            headless.topic = EntityType.ARTICLE_STAGES;
                            break;
                        case CUSTOMERS_TO_PRODUCTION_ORDERS_TO_ARTICLE_STAGES:
                            headless.topic = EntityType.PRODUCTION_ORDERS;
                            break;
                        default:
                            headless.topic = EntityType.ORDERS;
                            break;
                    }
                    break;
                case ARTICLES:
                    headless.topic = EntityType.ARTICLE_STAGES;
                    break;
                case ORDERS:
                    headless.topic = EntityType.PRODUCTION_ORDERS;
                    break;
                case ORDER_GROUPS:
                    headless.topic = EntityType.ARTICLE_STAGES;
                    break;
                case PRODUCTION_ORDERS:
                    NavigationType s = headless.session.navigationMode;
                    switch (s) {
                        case CUSTOMERS_TO_PRODUCTION_ORDERS_TO_ARTICLE_STAGES:
                        case PRODUCTION_ORDERS_TO_ARTICLE_STAGES:
                        case CUSTOMER_ORDERS_TO_PRODUCTION_ORDERS_TO_ARTICLE_STAGES:
                            headless.topic = EntityType.ARTICLE_STAGES;
                            break;
                        default:
                            headless.topic = EntityType.ARTICLES;
                    }
                    break;
            }

            adapter = createFragmentForTopic(headless.topic);
        }
        else if (groupingType == StageRowType.GROUP) {
            // A group row in a stage list opens the stages of that group; from any other list it
            // opens the group itself, filtered by its id.
            if (actualTopic.getBaseTopic() == EntityType.ARTICLE_STAGES) {
                filter = "EXISTS (SELECT * FROM tArticleStageGroupsForArticleStages _gras WHERE _gras.ArticleStageId = tArticleStages._id AND ArticleStageGroupId = "+groupId+")";
                headless.topic = EntityType.GROUPED_ARTICLE_STAGES;
                adapter = new GroupedStagesFragment();
            } else {
                filter = "tArticleStages._id = "+groupId;
                headless.topic = EntityType.ARTICLE_STAGE_GROUP;
                adapter = new ArticleStageGroupFragment();
            }
        }

        // salva
        headless.activityMap.put(headless.topic, filter);
        headless.needsReload = true;

        FragmentTransaction transaction;
        FragmentManager fragmentManager = getFragmentManager();
        if (headless.session.source == MesMode.DEFERRED_REPORT_INSERT) {
            // mostra il fragment
            adapter.show(getFragmentManager(), "LavoriFragment");

        } else {
            // mostra il fragment
            transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.containerFL, adapter);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * With an end-sequence type the print screen starts for result as request 3, so its outcome
     * continues or cancels the dispatcher in onActivityResult; without one the print stands alone.
     */
    void openPrintArticle(int articleId, Integer openedArticleStageId, EndSequenceType articleStageOperationsEndSequenceType) {
        headless.tearDownSession();

        Intent intent = new Intent(this, PrintActivity.class);
        intent.putExtra("userId", headless.getUserId());
        intent.putExtra("loginExpiration", headless.session.settings.loginExpirationSeconds);
        intent.putExtra("target", PrintTarget.ARTICLE);
        intent.putExtra("articleId", articleId);
        intent.putExtra("caller", PrintActivity.PrintCaller.ARTICLE_STAGE_MENU);

        if (openedArticleStageId != null) {
            intent.putExtra("articleStageId", openedArticleStageId);
        }

        if (articleStageOperationsEndSequenceType != null) {
            intent.putExtra("articleStageOperationsEndSequenceType", articleStageOperationsEndSequenceType);
            startActivityForResult(intent, 3);
        }
        else{
            startActivity(intent);
        }
    }

    /**
     * Confirmation 1 cancels the running start and completion checks.
     */
    public void onConfirm(int which) {
        switch (which) {
            case 1:
                // cancella tutte le operazioni che sta facendo
                headless.cancelTasks();
                break;
        }
    }

    /**
     * Same as openPrintArticle for a single stage, with no article id.
     */
    void openPrintArticleStage(int oggetto, EndSequenceType articleStageOperationsEndSequenceType) {
        headless.tearDownSession();

        Intent intent = new Intent(this, PrintActivity.class);
        intent.putExtra("userId", headless.getUserId());
        intent.putExtra("loginExpiration", headless.session.settings.loginExpirationSeconds);
        intent.putExtra("target", PrintTarget.ARTICLE_STAGE);
        intent.putExtra("articleStageId", oggetto);
        intent.putExtra("caller", PrintActivity.PrintCaller.ARTICLE_STAGE_MENU);

        if (articleStageOperationsEndSequenceType != null) {
            intent.putExtra("articleStageOperationsEndSequenceType", articleStageOperationsEndSequenceType);
            startActivityForResult(intent, 3);
        }
        else{
            startActivity(intent);
        }
    }

    /**
     * Retained fragment that outlives the activity: it owns the session, every loaded list, the
     * deferred entries and their total, the selection and every AsyncTask. Its inner tasks write
     * these fields and call the current activity through getActivity(), which is null while none
     * is attached.
     */
    public static class LavoriState extends SessionFragment {
        protected static final String TAG = DebugLog.makeLogTag("LavoriHeadless");
        // lock
        class SyncLock {
            private SyncLock() {
            }
        }
        /**
         * Held by PopolaReportsTask while it reads rows and by entry edits and saves on the main
         * thread, so the two never run at once.
         */
        public final SyncLock dataLock = new SyncLock();
        /**
         * Held by IndexLookupTask while it scans the lists.
         */
        public final SyncLock fetchLock = new SyncLock();
        public Session session;
        /** contact colours shown in the contacts list (PopolaLavoriTask sets it) */
        public boolean hasContactColors;
        /** machine detail: the machine's state, its current stage and the next one (PopolaLavoriTask fills it) */
        public final MachineDetailSelection stageSelection = new MachineDetailSelection();
        TaskState executionState;
        /**
         * Both start NOT_EXECUTED: executionState tracks the start check, executionState2 the
         * completion check, through ONGOING and EXECUTED or CANCELLED to FINALIZED.
         */
        TaskState executionState2 = executionState = TaskState.NOT_EXECUTED;
        /**
         * Every new topic load clears busy and refreshing; handlePendingActions redraws once busy
         * is set and uses refreshing to do it only once.
         */
        boolean busy = false;
        boolean loading = false;
        boolean refreshing = false;
        LoadState loadState = new LoadState();
        HashSet loadedTopics = new HashSet();
        /**
         * Set by showProgress and by applying a reports load; processDeferredReport requires it.
         */
        boolean barcodeDone = false;
        boolean dataLoaded = false;
        // controlli sui task
        boolean cancelled = false;
        boolean firstLoad = true;
        StageDetailsTask syncTask;
        CompletionCheckTask pendingArticle;
        PopolaReportsTask loadTask;
        PopolaLavoriTask refreshTask;
        public AddRawMaterialTask addRawTask;
        /** open picking list: loaded list + typed quantities, and its add-raw request (PickingListDialog) */
        public unnamed.PickingState pickingState;
        public unnamed.AddRawRequestState addRawRequestState;
        public unnamed.RejectedSelection rejectedSelection;
        /** the open pieces dialog's loaded coverage and typed quantities (ScaricaPezziDialog) */
        public unnamed.CoverageState coverageState;
        /** start sequence (SequenceRunner) and end sequence (StepDispatcher) of the stage operations */
        public SequenceRunner sequenceRunner = new SequenceRunner();
        public StepDispatcher stepDispatcher = new StepDispatcher();
        // region riferimenti
        public ImageCacheManager imageLoader;
        public ArrayList contacts;
        public ArrayList orderGroups;
        public ArrayList orders;
        public ArrayList productionOrders;
        public ArrayList articles;
        public ArrayList articleStages;
        public SparseArray articlesById;
        public SparseArray machineStages;
        public ArrayList articleStageGroups;
        public ArrayList groupedArticleStages;
        public ArrayList machines;
        public SparseArray machineDetails;
        public SparseArray machineDetailsByMachine;
        public List activities;
        public Map activityByKey;
        /**
         * Sum in ms of the counted spans of the day's entries: an entry counts when it has an end
         * and either no machine scope or supervision. Edits adjust it in place, and every reports
         * load recomputes it.
         */
        public long lastUpdate;
        public ActualActivity currentActivity;
        public volatile GroupKey stageKey;
        public volatile Integer currentStageId;
        public NavigationPath articleData;
        // camera
        int cameraId;
        int cameraMode;
        boolean autoOpen;
        /**
         * Text per topic passed to the load as its params; Back and closeBarcodeView drop a
         * topic's entry.
         */
        Map topicCache;
        public Calendar calendar;
        /**
         * SQL filter per topic, written by showNextFragment and startBarcodeLookup and passed to
         * PopolaLavoriTask by loadTopic.
         */
        Map activityMap;
        public DialogAction pendingAction;
        /** the machine this screen is bound to (argument "machineBoundId"), null if none */
        Integer machineBoundId;
        // ricarica i dati quando cambia il topic
        boolean needsReload = true;
        /**
         * True until the first onActivityCreated, so the day calendar is set only once per
         * retained instance.
         */
        private boolean resumed = true;
        int pendingCount;
        EntityType topic;
        public String selectedKey;
        public volatile GroupKey insertedStage;
        boolean reloadPending = false;
        boolean refreshPending = false;
        MachineItem selectedMachine = null;
        public String searchText;
        public final SyncLock startLock = new SyncLock();
        public final SyncLock refreshLock = new SyncLock();
        boolean starting = false;
        boolean updating = false;
        boolean stashDataEnded = false;
        public NavigationPath machineViewLoader;
        public List contactGroups = new ArrayList();
        public List lotContacts = new ArrayList();
        public List equipmentGroups = new ArrayList();
        public List equipmentLots = new ArrayList();
        public List machinesResult = new ArrayList();
        public Map equipByLid = new HashMap();
        HashSet barcodeLots = new HashSet();
        boolean barcodeApplied = false;
        boolean stageLocked = false;
        public volatile Integer machineId = null;
        boolean machineLocked = false;
        int stashSyncBackCount;

        /**
         * Every list and map starts empty, so readers never meet null before the first load.
         */
        public LavoriState() {
            imageLoader = new ImageCacheManager(this);
            this.contacts = new ArrayList();
            this.orderGroups = new ArrayList();
            this.orders = new ArrayList();
            this.productionOrders = new ArrayList();
            this.articles = new ArrayList();
            this.articleStages = new ArrayList();
            this.articlesById = new SparseArray();
            this.machineStages = new SparseArray();
            this.articleStageGroups = new ArrayList();
            this.groupedArticleStages = new ArrayList();
            this.machines = new ArrayList();
            this.machineDetails = new SparseArray();
            this.machineDetailsByMachine = new SparseArray();

            this.activities = new ArrayList();
            this.activityByKey = new HashMap();
            this.lastUpdate = 0L;
            this.currentActivity = null;
            this.currentStageId = null;
            this.autoOpen = true;

            this.topicCache = new HashMap();
            this.activityMap = new HashMap();

            this.pendingAction = null;
        }

        /**
         * Background part of the start check: fills the still-unknown parts of the start state
         * (start signature, guidelines, quality controls, rework, equipment), each only when null
         * or not yet loaded, and stops between database steps once cancelled.
         */
        private class StageDetailsTask extends AsyncTask<Void, Void, Void> {

            private ContentResolver resolver = MyApplication.appContext.getContentResolver();
            private volatile ArticleInfo holder;

            public StageDetailsTask(ArticleInfo holder) {
                this.holder = holder;
            }

            @Override
            protected Void doInBackground(Void... params) {
                ActivityState values = holder.state;
                // A start signature is asked for a stage with isDirty and stageType 0 that has no
                // start-signature document yet.
                if (values.sign == null) {
                    if (values.stage.isDirty  &&  values.stage.stageType == 0) {
                        values.sign = !DocumentUtils.hasArticleStageDocuments(resolver, values.stage.sequence, SignatureType.SIGNATURE_FOR_START);
                    } else {
                        values.sign = false;
                    }
                }

                if (this.isCancelled()) return null;

                if (values.startNoteCheck == null) {
                    SharedPreferences preferences = MyApplication.appContext.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE);
                    // The preference holds an enum ordinal; a negative value, or one at or past
                    // the number of constants, falls back to DISABLED.
                    int id = preferences.getInt("mesGuidelinesOnActivityStart", 0);
                    if (id < 0 || id >= Settings.StartupPromptMode.values().length) {
                        values.startNoteCheck = Settings.StartupPromptMode.DISABLED;
                    } else {
                        values.startNoteCheck = Settings.StartupPromptMode.values()[id];
                    }
                }

                // Guidelines are shown on stageType 0 starts, or on every start when the mode says
                // so; a group has no article, so article guidelines are skipped for it.
                values.startNotes = (values.startNoteCheck != Settings.StartupPromptMode.DISABLED  &&  (values.stage.stageType == 0  ||  values.startNoteCheck == Settings.StartupPromptMode.ON_EVERY_START));
                values.startNoteFetch = values.startNotes  && !values.articleStageKey.isGroup();

                if (values.startNoteFetch  &&  !values.articleGuidelinesLoaded) {
                    values.articleGuidelines = StringUtils.trimOrNull(DbUtils.queryString(resolver, IridayProvider.UriTarget.ARTICLES.getUri(), "Guidelines", "_id = " + values.stage.stageInfo.articleId));
                }

                if (this.isCancelled()) return null;

                if (values.startNotes  &&  !values.stageGuidelinesLoaded) {
                    values.stageGuidelines = StringUtils.trimOrNull(DbUtils.queryString(resolver, IridayProvider.UriTarget.ARTICLE_STAGES.getUri(), "Guidelines", "_id = " + values.stage.sequence));
                }

                if (this.isCancelled()) return null;

                if (values.startQCNoteCheck == null) {
                    SharedPreferences preferences = MyApplication.appContext.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE);
                    int id = preferences.getInt("mesQualityControlsOnActivityStart", 0);
                    if (id < 0 || id >= Settings.StartupSyncMode.values().length) {
                        values.startQCNoteCheck = Settings.StartupSyncMode.DISABLED;
                    } else {
                        values.startQCNoteCheck = Settings.StartupSyncMode.values()[id];
                    }
                }

                values.startQcNotes = (values.startQCNoteCheck != Settings.StartupSyncMode.DISABLED  &&  (values.stage.stageType == 0  ||  values.startQCNoteCheck == Settings.StartupSyncMode.ON_EVERY_START));
                if (values.startQcNotes  &&  values.startControls == null) {
                    values.startControls = LavoriUtils.hasQualityControls(resolver, values.userId, values.stage.sequence);
                }

                // Rework is proposed only on stageType 0, when the stage can return, no return is
                // open for the article, part of its quantity is not yet returned and the model
                // article has stock. Example: quantity 10 with 4 returned leaves 6 waiting, and
                // any available model quantity then marks it as rework.
                if (values.stage.stageType == 0  &&  values.isRework == null  &&  MachineAccess.canReturn(values.articleStageKey, values.stage) && 0 == MachineAccess.countOpenReturns(resolver, values.stage.stageInfo.articleId) ) {
                    BigDecimal reworked = MachineAccess.returnedQuantity(resolver, values.stage.stageInfo.articleId);
                    BigDecimal waiting = values.stage.stageInfo.quantity.subtract(reworked);
                    if (waiting.compareTo(BigDecimal.ZERO) > 0) {
                        BigDecimal missingReturns = MachineAccess.availableQuantity(resolver, values.stage.stageInfo.modelArticleId);
                        if (missingReturns.compareTo(BigDecimal.ZERO) > 0) {
                            values.isRework = true;
                        }
                    }
                }

                if (this.isCancelled()) return null;

                // Lists serial-tracked, use-tracked equipment required by the stage with every
                // non-obsolete lot in positive stock; the LEFT JOIN keeps equipment without any
                // lot as one row with a null lot id.
                String query = "SELECT " +
                        "_eq.EquipmentId"
                        + ", _ar.IsPpe"
                        + ", _eq.Quantity"
                        + ", _lo._id AS _lotId"
                        + " FROM tArticleStagesForEquipments _eq "
                        + " JOIN tArticles _ar ON "
                        + " _eq.EquipmentId = _ar._id"
                        + " LEFT JOIN ("
                        + " SELECT _l._id, _l.ArticleId FROM tLots _l "
                        + " WHERE _l.IsObsolete = 0 "
                        + " AND EXISTS (SELECT * FROM vStoreStocks _st"
                        + " WHERE _st.ArticleId = _l.ArticleId"
                        + " AND _st.LotId = _l._id"
                        + " AND _st.Quantity > 0)"
                        + " ) _lo ON _ar._id = _lo.ArticleId"
                        + " WHERE _ar.IsProduction = 0"
                        + " AND _ar.IsEquipment = 1"
                        + " AND _ar.Traceability = " + Traceability.SERIAL_NUMBER.id
                        + " AND _ar.TrackUse = 1"
                        + " AND _eq.ArticleStageId = " + values.stage.sequence
                        + " AND _eq.Quantity > 0"
                        + " ORDER BY _ar.IsPpe";

                Uri uri = IridayProvider.UriTarget.RAW_QUERY.getUri();
                ArrayList<EquipmentRequirement> sources = new ArrayList<EquipmentRequirement>();

                Cursor cursor = null;
                try {
                    cursor = resolver.query(uri, null, query, null, null);

                    if (cursor != null) {
                        // Rows are grouped per equipment: the first row sets the required
                        // quantity, and each row with a lot adds one to the lot count.
                        SparseArray<EquipmentRequirement> by_eid = new SparseArray<EquipmentRequirement>();
                        while (cursor.moveToNext()) {
                            int articleId = cursor.getInt(cursor.getColumnIndex("EquipmentId"));
                            EquipmentRequirement eq = by_eid.get(articleId);
                            if (eq == null) {
                                eq = new EquipmentRequirement();
                                by_eid.put(articleId, eq);
                                sources.add(eq);
                                eq.articleId = articleId;
                                eq.requiredQuantity = cursor.getInt(cursor.getColumnIndex("Quantity"));
                            }
                            if (!cursor.isNull(cursor.getColumnIndex("_lotId"))) {
                                ++eq.lotCount;
                                eq.lotIds.add(cursor.getInt(cursor.getColumnIndex("_lotId")));
                            }
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // equipment with exactly one available lot per required unit is taken as found
                for (EquipmentRequirement eq : sources) {
                    // Example: equipment needing 2 with lots 11 and 12 is taken with both; needing
                    // 2 with 3 lots, or 1 with none, is left to the operator in equipmentIds.
                    if (eq.requiredQuantity == eq.lotCount  &&  eq.lotIds.size() == eq.requiredQuantity) {
                        values.selectedLotIds.addAll(eq.lotIds);
                        values.eqBarcodes.addAll(eq.lotIds);
                    } else {
                        values.equipmentIds.add(eq.articleId);
                    }
                }

                // Only asks whether any equipment without use tracking is required, with LIMIT 1
                // and an existence test.
                query = "SELECT 1 "
                        + " FROM tArticleStagesForEquipments _eq "
                        + " JOIN tArticles _ar ON "
                        + " _eq.EquipmentId = _ar._id"
                        + " WHERE _ar.IsProduction = 0"
                        + " AND _ar.IsEquipment = 1"
                        + " AND _ar.TrackUse = 0"
                        + " AND _eq.ArticleStageId = " + values.stage.sequence
                        + " AND _eq.Quantity > 0 LIMIT 1";
                values.caneq = DbUtils.rawQueryExists(resolver, query);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // A result is dropped when the check was cancelled meanwhile, because cancelTasks
                // moved the state away from ONGOING.
                if (executionState == TaskState.ONGOING) {
                    sequenceRunner = holder.build();
                    executionState = TaskState.EXECUTED;
                    LavoriActivity activity = (LavoriActivity) getActivity();
                    if (activity != null) {
                        activity.dismissStartTask();
                    }
                }
            }
        }

        /**
         * Loads the deferred entries one user started in the half-open range [startTime, endTime)
         * from the joined reports query and swaps them into LavoriState on the main thread.
         */
        private class PopolaReportsTask extends AsyncTask<Void, Void, Void> {

            //region Fields
            private long startTime;
            private long endTime;
            int userId;

            volatile Session result;
            volatile List activities = new ArrayList();
            volatile Map activitiesByKey = new HashMap();
            volatile long totalDuration = 0;
            //endregion

            //region Constructor(s)
            public PopolaReportsTask(long startTime, long endTime) {
                this.startTime = startTime;
                this.endTime = endTime;
                // The user is read when the task is built on the main thread, before the
                // background work starts.
                userId = LavoriState.this.session.getUserId();
            }
            //endregion

            //region Private Methods
            private void loadActivities() {
                final ContentResolver resolver = MyApplication.appContext.getContentResolver();
                Cursor cur = null;
                final String[] baseAliases = new String[]{
                        "tActualActivities._id AS _actualActivityId",
                        "tActualActivities.SyncKey AS _actualActivitySyncKey",
                        "tActualActivities.IsDeferred AS _IsDeferred",
                        "tActualActivities.IsSupervised AS _IsSupervised",
                        "tActualActivities.CustomId AS _CustomId",
                        "tActualActivities.MachineId AS _machineId",
                        "tActualActivities.StartTimestamp AS _StartTimestamp",
                        "tActualActivities.EndTimestamp AS _EndTimestamp",
                        "tActualActivities.ArticleStageId AS _articleStageId",
                        "tActualActivities.Notes AS _actualActivityNote",
                        "tActualActivities.IsDeferredCompletionRequest AS _isDeferredCompletionRequest",
                        "tArticleStages.StageCode AS _articleStageCode",
                        "tArticleStages.MachineScopeId AS _machineScope",
                        "tArticleStages.MultiplyPerQuantity AS _multiplyPerQuantity",
                        "tArticleStages.IsWithDeferredQuantity AS _isArticleStageWithDeferredQuantity",
                        "tArticleStages.ExpertiseAreaId AS _articleStageExpertiseAreaId",
                        "tArticleStages.DisableActualActivityCustomId AS _disableActualActivityCustomId",
                        "tArticleStageDescriptions.Description AS _articleStageDescription",
                        "tArticles._id AS _articleId",
                        "tArticles.ArticleCode AS _articleCode",
                        "tArticles.Quantity AS _articleQuantity",
                        "COALESCE(tUnitDescriptions.TranslatedCodeForCompany,tUnitDescriptions.TranslatedCode,tUnits.Code) AS _unitCode",
                        "tUnits.IsInteger AS _unitIsInteger",
                        "aArticleModels.ArticleCode AS _baseArticleCode",
                        "aProductionOrders._id AS _productionOrderId",
                        "aProductionOrders.ArticleCode AS _productionOrderCode",
                        "vMachinesWrap.Code AS _machineCode",
                        "tMachineDescriptions.Description AS _machineDescription",
                        "tMachineTypes.IsAutomatic AS _machineIsAutomatic",
                        "tImages.Path AS _path",
                        "tOrders._id AS _orderId",
                        "tOrders.Code AS _orderCode",
                        "tContacts._id AS _contactId",
                        "tContacts.Name AS _contactName"
                };
                // An entry starting exactly at endTime belongs to the next day, and rows in
                // SyncState 3 are left out.
                String selection = "tActualActivities.StartUserId = " + this.userId + " AND tActualActivities.SyncState != 3 AND tActualActivities.StartTimestamp >= " + this.startTime + " AND tActualActivities.StartTimestamp < " + this.endTime;

                final String[] giesseAliases = new String[]{
                        "tOrderGroups.Code AS orderGroupCode"
                };

                final String[] standardAliases = new String[]{
                        "tArticleStageGroups._id AS _articleStageGroupId",
                        "tArticleStageGroups.Code AS _articleStageGroupCode",
                        "tArticleStageProducedQuantities.Quantity AS _producedQuantity",
                        "tArticleStageProducedQuantities.SyncKey AS _producedQuantitySyncKey"
                };
                String[] aliases;
                // Session.articleStages picks the other provider uri and its extra alias;
                // otherwise group columns are added and entries belonging to a group entry are
                // excluded.
                if (Session.articleStages) {
                    aliases = (String[]) ArrayUtils.concat(baseAliases, giesseAliases);
                } else {
                    aliases = (String[]) ArrayUtils.concat(baseAliases, standardAliases);
                    selection += " AND tActualActivities.GroupArticleStageActualActivitySyncKey IS NULL";
                }
                final String sortOrder = "tActualActivities.CreatedTimestamp DESC";
                final String localeString = Locale.getDefault().toString();
                final Uri uri;
                if (Session.articleStages) {
                    uri = IridayProvider.UriTarget.GIESSE_REPORTS.getUri().buildUpon().appendQueryParameter("locale", localeString).build();
                } else {
                    uri = IridayProvider.UriTarget.REPORTS.getUri().buildUpon().appendQueryParameter("locale", localeString).build();
                }

                try {
                    cur = resolver.query(uri, aliases, selection, null, sortOrder);
                    if (cur == null) {
                        return;
                    }

                    final SparseArray<ArticleStageItem> stages = new SparseArray<>();
                    final SparseArray<ArticleItem> articles = new SparseArray<>();
                    final SparseArray<ProductionOrderItem> orders = new SparseArray<>();
                    final SparseArray<OrderItem> orders2 = new SparseArray<>();
                    final SparseArray<ContactItem> contacts = new SparseArray<>();
                    final SparseArray<MachineItem> machines = new SparseArray<>();
                    final HashSet<Integer> logged = new HashSet<>();

                    // Rows repeat an entry once per customer order, so an entry is built on its
                    // first row and later rows only add orders; stages, articles, production
                    // orders, orders, contacts and machines are built once per load through the
                    // SparseArrays.
                    while (cur.moveToNext()) {
                        String activityKey = cur.getString(cur.getColumnIndex("_actualActivitySyncKey"));
                        ActualActivity activity = ((ActualActivity) this.activitiesByKey.get(activityKey));

                        if (activity == null) {
                            // Attività
                            activity = new ActualActivity();
                            this.activities.add(activity);
                            this.activitiesByKey.put(activityKey, activity);
                            activity.isCurrent = false;
                            activity.syncKey = activityKey;
                            activity.isDeferred = cur.getInt(cur.getColumnIndex("_IsDeferred")) == 1;
                            activity.isSupervised = cur.getInt(cur.getColumnIndex("_IsSupervised")) == 1;
                            activity.customId = cur.getString(cur.getColumnIndex("_CustomId"));
                            activity.startTimestamp = cur.getLong(cur.getColumnIndex("_StartTimestamp"));
                            if (!cur.isNull(cur.getColumnIndex("_EndTimestamp")))
                                activity.endTimestamp = cur.getLong(cur.getColumnIndex("_EndTimestamp"));

                            // Note Attività
                            activity.notes = cur.getString(cur.getColumnIndex("_actualActivityNote"));
                            if (activity.notes == null) {
                                activity.notes = "";
                            }
                            activity.deferredCompletionRequest = !cur.isNull(cur.getColumnIndex("_isDeferredCompletionRequest")) && cur.getInt(cur.getColumnIndex("_isDeferredCompletionRequest")) == 1;

                            // Macchina
                            if (!cur.isNull(cur.getColumnIndex("_machineId"))) {
                                int machineId = cur.getInt(cur.getColumnIndex("_machineId"));
                                activity.machine = machines.get(machineId);
                                if (activity.machine == null) {
                                    String code = cur.getString(cur.getColumnIndex("_machineCode"));
                                    String description = cur.getString(cur.getColumnIndex("_machineDescription"));
                                    // True when the machine type is not automatic; it becomes the
                                    // MachineItem's last argument.
                                    boolean manual = cur.getInt(cur.getColumnIndex("_machineIsAutomatic")) == 0;
                                    activity.machine = new MachineItem(machineId, code, description, manual);
                                    machines.put(machineId, activity.machine);
                                }
                            }

                            // Fase
                            int stageId = cur.getInt(cur.getColumnIndex("_articleStageId"));
                            activity.stage = stages.get(stageId);
                            if (activity.stage == null) {
                                ArticleStageItem stage = new ArticleStageItem();
                                stages.put(stageId, stage);
                                activity.stage = stage;
                                stage.id = stageId;
                                if (Session.articleStages || cur.isNull(cur.getColumnIndex("_articleStageGroupId"))) {
                                    stage.key = new GroupKey(StageRowType.NORMAL, stageId);
                                } else {
                                    stage.isGroup = true;
                                    stage.key = new GroupKey(StageRowType.GROUP, stageId);
                                    stage.groupCode = cur.getString(cur.getColumnIndex("_articleStageGroupCode"));
                                }

                                stage.code = cur.getString(cur.getColumnIndex("_articleStageCode"));
                                stage.description = cur.getString(cur.getColumnIndex("_articleStageDescription"));
                                stage.multiplyPerQuantity = cur.getInt(cur.getColumnIndex("_multiplyPerQuantity")) == 1;
                                if (Session.articleStages) {
                                    stage.withDeferredQuantity = false;
                                } else if (!cur.isNull(cur.getColumnIndex("_isArticleStageWithDeferredQuantity")))
                                    stage.withDeferredQuantity = cur.getInt(cur.getColumnIndex("_isArticleStageWithDeferredQuantity")) == 1;
                                boolean machineScopeIsNull = cur.isNull(cur.getColumnIndex("_machineScope"));
                                stage.hasMachineScope = !machineScopeIsNull;
                                if (!machineScopeIsNull)
                                    stage.machineScope = cur.getInt(cur.getColumnIndex("_machineScope"));
                                if (!cur.isNull(cur.getColumnIndex("_articleStageExpertiseAreaId"))) {
                                    stage.expertiseAreaId = cur.getInt(cur.getColumnIndex("_articleStageExpertiseAreaId"));
                                }
                                stage.disableCustomId = cur.getInt(cur.getColumnIndex("_disableActualActivityCustomId")) == 1;

                                if (!stage.isGroup) {
                                    // Articolo
                                    int artId = cur.getInt(cur.getColumnIndex("_articleId"));
                                    stage.article = articles.get(artId);
                                    if (stage.article == null) {
                                        ArticleItem article = new ArticleItem();
                                        articles.put(artId, article);
                                        stage.article = article;
                                        article.id = artId;
                                        String code = cur.getString(cur.getColumnIndex("_articleCode"));
                                        String baseArticleCode = cur.getString(cur.getColumnIndex("_baseArticleCode"));
                                        int orderId = cur.getInt(cur.getColumnIndex("_productionOrderId"));
                                        if (Session.articleStages) {
                                            article.code = code;
                                        } else if (artId == orderId) {
                                            article.code = baseArticleCode;
                                        } else {
                                            article.code = code;
                                            if ((baseArticleCode != null) && ! baseArticleCode.equals(code)) {
                                                article.code = article.code + " (" + baseArticleCode + ")";
                                            }
                                        }
                                        article.unit = CursorRecord.fromCursor(cur, null, "_unitCode", "_unitIsInteger");
                                        if (!cur.isNull(cur.getColumnIndex("_articleQuantity"))) {
                                            long quantity = cur.getLong(cur.getColumnIndex("_articleQuantity"));
                                            stage.article.quantity = DbUtils.toDecimal(quantity);
                                        } else
                                            stage.article.quantity = BigDecimal.ZERO;

                                        String path = cur.getString(cur.getColumnIndex("_path"));
                                        if (path != null)
                                            article.image = LavoriState.this.loadBitmap(path);

                                        // Commessa
                                        article.productionOrder = orders.get(orderId);
                                        if (article.productionOrder == null) {
                                            ProductionOrderItem shipOrder = new ProductionOrderItem();
                                            orders.put(orderId, shipOrder);
                                            article.productionOrder = shipOrder;
                                            shipOrder.id = orderId;
                                            if (Session.articleStages) {
                                                shipOrder.code = cur.getString(cur.getColumnIndex("orderGroupCode")) + " (" + cur.getString(cur.getColumnIndex("_orderCode")) + ")";
                                            } else {
                                                shipOrder.code = cur.getString(cur.getColumnIndex("_productionOrderCode"));
                                            }
                                        }
                                    }
                                }
                            }
                            // Quantità segnalata
                            if (!Session.articleStages && !cur.isNull(cur.getColumnIndex("_producedQuantity"))) {
                                long quantity = cur.getLong(cur.getColumnIndex("_producedQuantity"));
                                activity.quantity = DbUtils.toDecimal(quantity);
                                activity.producedQuantitySyncKey = cur.getString(cur.getColumnIndex("_producedQuantitySyncKey"));
                            } else {
                                activity.quantity = BigDecimal.ZERO;
                            }

                            // Only spans ending after their start count, and only with no machine
                            // scope or with supervision.
                            if ((activity.endTimestamp != null) && (activity.endTimestamp > activity.startTimestamp) && (!activity.stage.hasMachineScope || activity.isSupervised)) {
                                totalDuration += activity.endTimestamp - activity.startTimestamp;
                            }
                            activity.updateState();
                        } else {
                            // Attività già letta: una quantità prodotta con SyncKey diverso viene segnalata e la riga scartata
                            String qtaKey = Session.articleStages ? null : cur.getString(cur.getColumnIndex("_producedQuantitySyncKey"));
                            if ((qtaKey != null) && ! qtaKey.equals(activity.producedQuantitySyncKey)) {
                                int reportId = cur.getInt(cur.getColumnIndex("_actualActivityId"));
                                if (! logged.contains(reportId)) {
                                    logged.add(reportId);
                                    String error = "ArticleStageProducedQuantities molteplici per deferred actualActivity" + " - syncKey : " + activityKey; //$NON-NLS-1$
                                    ErrorLogger.log(LavoriState.TAG, "Dati incoerenti", error, "it.mimedex.iriday.LavoriActivity.LavoriHeadless.PopolaReportsTask", "popolaReports"); //$NON-NLS-1$
                                }
                                continue;
                            }
                        }

                        int orderId2 = cur.getInt(cur.getColumnIndex("_orderId"));
                        OrderItem order = orders2.get(orderId2);
                        if (order == null) {
                            order = new OrderItem();
                            orders2.put(orderId2, order);
                            order.id = orderId2;
                            order.code = cur.getString(cur.getColumnIndex("_orderCode"));
                            // Cliente
                            int id = cur.isNull(cur.getColumnIndex("_contactId")) ? -1 : cur.getInt(cur.getColumnIndex("_contactId"));
                            order.contact = contacts.get(id);
                            if (order.contact == null) {
                                order.contact = new ContactItem();
                                contacts.put(id, order.contact);
                                order.contact.id = id;
                                if (id == -1)
                                    order.contact.name = LavoriState.this.getString(R.string.lavori_missing_contact);
                                else
                                    order.contact.name = cur.getString(cur.getColumnIndex("_contactName"));
                            }
                        }
                        // Each order is added to the production order only once, even when many
                        // entries share it.
                        if (! activity.stage.article.productionOrder.orderIds.contains(orderId2)) {
                            activity.stage.article.productionOrder.orderIds.add(orderId2);
                            activity.stage.article.productionOrder.orders.add(order);
                        }
                    }
                } finally {
                    if (cur != null)
                        cur.close();
                }
            }
            //endregion

            //region AsyncTask (overrides)
            protected Void loadInBackground(Void... ts) {
                // Session data are built in the background and copied over in applyReports on the
                // main thread.
                this.result = Session.create(this.userId);

                synchronized (LavoriState.this.dataLock) {
                    this.loadActivities();
                }
                return null;
            }

            /**
             * Runs on the main thread. An entry being created stays first and adds its counted
             * span; an entry being edited is matched by selectedKey, the old object merges the
             * fresh one, and the total swaps its previous counted span for its current one; a
             * selection no longer loaded is cleared.
             */
            protected void applyReports(Void aVoid) {
                LavoriState.this.session.copyFrom(this.result);
                LavoriState.this.activities.clear();
                if (LavoriState.this.currentActivity != null) {
                    LavoriState.this.activities.add(LavoriState.this.currentActivity);
                    if ((LavoriState.this.currentActivity.endTimestamp != null) && (!LavoriState.this.currentActivity.stage.hasMachineScope || LavoriState.this.currentActivity.isSupervised)) {
                        this.totalDuration += LavoriState.this.currentActivity.endTimestamp - LavoriState.this.currentActivity.startTimestamp;
                    }
                } else if (LavoriState.this.selectedKey != null) {
                    ActualActivity origin = ((ActualActivity) this.activitiesByKey.get(LavoriState.this.selectedKey));
                    if (origin != null) {
                        origin.isCurrent = true;
                        ActualActivity previous = (ActualActivity) LavoriState.this.activityByKey.get(LavoriState.this.selectedKey);
                        if (previous != null) {
                            previous.merge(origin);
                        }
                        if ((origin.previousEnd != null) && (!origin.stage.hasMachineScope || origin.previousSupervised)) {
                            this.totalDuration -= origin.previousEnd - origin.startTimestamp;
                        }
                        if ((origin.endTimestamp != null) && (!origin.stage.hasMachineScope || origin.isSupervised)) {
                            this.totalDuration += origin.endTimestamp - origin.startTimestamp;
                        }
                    } else {
                        LavoriState.this.selectedKey = null;
                    }
                }
                LavoriState.this.activities.addAll(this.activities);
                LavoriState.this.activityByKey = this.activitiesByKey;
                LavoriState.this.lastUpdate = this.totalDuration;
                LavoriState.this.refreshing = false;
                LavoriState.this.barcodeDone = true;
                LavoriState.this.firstLoad = false;
                // Without an attached activity, the list is redrawn on the next resume, because
                // processDeferredReport finds barcodeDone set and cancelled clear.
                if (LavoriState.this.getActivity() != null) {
                    ((LavoriActivity) getActivity()).processDeferredReport();
                    ((LavoriActivity) getActivity()).hideProgress(true);
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                return this.loadInBackground(params);
            }

            @Override
            protected void onPostExecute(Void data) {
                this.applyReports(data);
            }
            //endregion
        }

        /**
         * Background part of the completion check: fills the EndSequence's unknown answers (end
         * signature, employees for quality controls, quality groups, datamatrix codes, label
         * print) from the database, each only while still null or UNDEFINED.
         */
        private class CompletionCheckTask extends AsyncTask<Void, Void, Void> {
            private volatile EndSequence request;
            private ContentResolver resolver;

            public CompletionCheckTask(EndSequence request) {
                this.resolver = MyApplication.appContext.getContentResolver();
                this.request = request;
            }


            protected Void checkStages(Void... params) {
                final EndSequence result = this.request;

                if (result.type == EndSequenceType.COMPLETE) {
                    // An end signature is missing for an optional stage without an end-signature
                    // document; non-optional stages never need one.
                    if ((result.mode == MesMode.REAL_TIME) && (result.endSignatureMissing == null)) {
                        if (result.articleStage.isOptional)
                            result.endSignatureMissing = ! DocumentUtils.hasArticleStageDocuments(this.resolver, result.articleStage.sequence, SignatureType.SIGNATURE_FOR_END);
                        else
                            result.endSignatureMissing = false;
                    }
                    // Rilevazione dipendenti obbligatoria presente
                    if ((result.mode == MesMode.REAL_TIME) && (result.employeesMissing == null)) {
                        final Settings.MandatoryMode qualityControlMode = LavoriState.this.session.settings.qualityControlsOnArticleStageCompletion;
                        if (qualityControlMode == Settings.MandatoryMode.DISABLED) {
                            result.employeesMissing = false;
                        } else {
                            if (LavoriUtils.hasQualityControls(this.resolver, LavoriState.this.getUserId(), result.articleStage.sequence))
                            {
                                // An always mode counts employees as missing outright; otherwise
                                // they are missing when the stage has none. Missing employees may
                                // be skipped only when the mode is not mandatory.
                                if (qualityControlMode.always())
                                    result.employeesMissing = true; // Sicuramente mancanti
                                else
                                    result.employeesMissing = ! MachineAccess.hasEmployees(this.resolver, result.articleStage.sequence);
                                if (result.employeesMissing)
                                    result.qualityControlsSkippable = ! qualityControlMode.isMandatory();
                            } else
                                result.employeesMissing = false;
                        }
                    }
                    if ((result.mode == MesMode.REAL_TIME) && ! result.employeesMissing) {
                        // Nessun controllo per articleStage secondarie se manca un dipendente obbligatorio
                        result.qualityControlGroups = LavoriUtils.getQualityGroupsWithFailures(this.resolver, result.articleStage.sequence);
                    }
                    // Controllo datamatrix
                    if ((result.mode == MesMode.REAL_TIME) && CompanyEnum.isBaselDatamatrixCheckEnabled() &&
                            result.datamatrixResult == DatamatrixStatus.UNDEFINED)
                        {
                            // The datamatrix check applies only to a stage of a root article whose
                            // stage enables it; groups, components and the rest are NOT_NEEDED.
                            if (result.articleStage.isGroup() || (result.articleStage.stageInfo == null) ||
                                    result.articleStage.stageInfo.articleId != result.articleStage.stageInfo.productionOrder.productionOrderId ||
                                    ! StageAccess.isEnabled(this.resolver, "tStages", result.articleStage.stageId, DatamatrixCheckMode.BASEL_DATAMATRIX_CHECK_ON_ARTICLE_STAGE_COMPLETION))
                                result.datamatrixResult = DatamatrixStatus.NOT_NEEDED;
                            else
                            {
                                result.datamatrixData = new DatamatrixCodes();
                                final String SQL_ARTICLES_QUERY =
                                        "SELECT _ar.ArticleCode, _afct.Value FROM tArticles _ar JOIN tArticles _mo ON _ar.ModelArticleId = _mo._id JOIN tArticlesFortArticleCodeTypes _afct ON _mo._id = _afct.ArticleId JOIN tArticleCodeTypes _ct ON _afct.ArticleCodeTypeId = _ct._id WHERE _ar.RootArticleId = "
                                        + result.articleStage.stageInfo.articleId + " AND _ct.Code = 'Controllo datamatrix' COLLATE NOCASE";
                                Cursor cursor = null;
                                try {
                                    cursor = this.resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, SQL_ARTICLES_QUERY, null, null);
                                    if (cursor != null) {
                                        while (cursor.moveToNext()) {
                                            String code = cursor.getString(cursor.getColumnIndex("ArticleCode")); //$NON-NLS-1$
                                            String value = cursor.getString(cursor.getColumnIndex("Value")); //$NON-NLS-1$
                                            if (value != null)
                                                value = value.trim();
                                            result.datamatrixData.articles.add(new DataMatrixArticle(code, value));
                                        }
                                    }
                                } finally {
                                    if (cursor != null)
                                        cursor.close();
                                }
                                // No code gives NOT_NEEDED; one code of at least 9 characters
                                // gives TO_BE_CHECKED, compared later by request 7; a shorter or
                                // null code gives CODE_NOT_VALID; several give
                                // MULTIPLE_CODES_IN_BOM.
                                if (result.datamatrixData.articles.isEmpty())
                                    result.datamatrixResult = DatamatrixStatus.NOT_NEEDED;
                                else if (result.datamatrixData.articles.size() == 1) {
                                    String text = result.datamatrixData.articles.get(0).value;
                                    if ((text != null) && (text.length() >= 9))
                                        result.datamatrixResult = DatamatrixStatus.TO_BE_CHECKED;
                                    else
                                        result.datamatrixResult = DatamatrixStatus.CODE_NOT_VALID;
                                } else
                                    result.datamatrixResult = DatamatrixStatus.MULTIPLE_CODES_IN_BOM;
                            }
                        } else if (result.datamatrixResult == DatamatrixStatus.UNDEFINED)
                            result.datamatrixResult = DatamatrixStatus.NOT_NEEDED;

                    if (result.printLabel == null) {
                        // Verifica stampa etichetta
                        boolean print = false;
                        // Outside real time no label is printed.
                        if ((result.mode == MesMode.REAL_TIME)) {
                            final Settings.StageCompletionMode completionMode;
                            final boolean isModel = result.articleStage.stageInfo.articleId == result.articleStage.stageInfo.productionOrder.productionOrderId;
                            if (isModel)
                                completionMode = LavoriState.this.session.settings.labelPrintForRootOnCompletion;
                            else
                                completionMode = LavoriState.this.session.settings.labelPrintForComponentOnCompletion;
                            switch (completionMode) {
                                case ARTICLE_STAGE_COMPLETION:
                                    print = (LavoriState.this.session.settings.printArticleStages.isPrintEnabled(result.articleStage.isFinished));
                                    break;
                                case ARTICLE_COMPLETION:
                                    // Verifico se l'articolo ha ancora fasi non concluse
                                    final String SQL_QUERY =
                                            "SELECT 1 FROM tArticleStages WHERE IsDone = 0 AND ArticleId = " + result.articleStage.stageInfo.articleId + " AND _id <> " + result.articleStage.sequence + " LIMIT 1";
                                    final ContentResolver resolver2 = MyApplication.appContext.getContentResolver();
                                    boolean hasOtherUncompleted = DbUtils.rawQueryExists(resolver2, SQL_QUERY);
                                    print = ! hasOtherUncompleted;
                            }
                        }
                        result.printLabel = print;
                    }
                }
                return null;
            }

            protected void applyStages(Void data) {
                if (LavoriState.this.executionState2 == TaskState.ONGOING) {
                    LavoriState.this.stepDispatcher = this.request.build();
                    LavoriState.this.executionState2 = TaskState.EXECUTED;
                    final LavoriActivity activity = (LavoriActivity)LavoriState.this.getActivity();
                    if (activity != null)
                        activity.dismissCompletionTask();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                return this.checkStages(params);
            }

            @Override
            protected void onPostExecute(Void data) {
                this.applyStages(data);
            }
        }
        /**
         * Finds the list positions that show one article so their image can be decoded; stage
         * lists return every match, the other lists only the first. Scanning under fetchLock keeps
         * it apart from other users of the lists.
         */
        public class IndexLookupTask extends AsyncTask<Void, Void, ArrayList> {
            final int sourceId;

            public IndexLookupTask(int sourceId) {
                this.sourceId = sourceId;
            }

            @Override
            protected ArrayList doInBackground(Void... params) {
                ArrayList result = new ArrayList();

                synchronized (fetchLock) {
                    switch (topic) {
                        case ARTICLE_STAGES_FOR_MACHINE_DETAIL:
                        case ARTICLE_STAGES:
                        case ARTICLE_STAGE_BARCODE:
                            for (int i = 0; i < articleStages.size(); ++i) {
                                StageListItem entity = (StageListItem) articleStages.get(i);

                                // Group rows are skipped; only stage rows are matched by article
                                // id.
                                if (entity.type == StageRowType.GROUP)
                                    continue;

                                if (sourceId == entity.stage.stageInfo.articleId)
                                    result.add(i);
                            }
                            break;

                        case GROUPED_ARTICLE_STAGES:
                            for (int i = 0; i < groupedArticleStages.size(); ++i) {
                                StageListItem entity = (StageListItem) groupedArticleStages.get(i);

                                if (sourceId == entity.stage.stageInfo.articleId) {
                                    result.add(i);
                                    break;
                                }
                            }
                            break;

                        case PRODUCTION_ORDERS:
                            for (int i = 0; i < productionOrders.size(); ++i) {
                                ProductionOrderRow entity = (ProductionOrderRow) productionOrders.get(i);

                                if (entity.kind == GroupingMode.ARTICLE_STAGE_GROUP)
                                    continue;

                                if (sourceId == entity.item.productionOrderId) {
                                    result.add(i);
                                    break;
                                }
                            }
                            break;

                        case ARTICLES:
                            for (int i = 0; i < articles.size(); ++i) {
                                ArticlesItem entity = (ArticlesItem) articles.get(i);

                                if (entity.mode == GroupingMode.ARTICLE_STAGE_GROUP)
                                    continue;

                                if (sourceId == entity.stage.articleId) {
                                    result.add(i);
                                    break;
                                }
                            }
                            break;

                        default:
                            break;
                    }
                }

                return result;
            }

            @Override
            protected void onPostExecute(ArrayList result) {
                // Each position gets an ARTICLE_IMAGE_DECODE update; with no activity attached
                // nothing is sent.
                for (int position: (ArrayList<Integer>)result) {
                    if (getActivity() != null)
                        ((LavoriActivity)getActivity()).sendFragmentResult(
                                position, ImageTask.ARTICLE_IMAGE_DECODE
                        );
                }
            }
        }

        public void stopUpdates() {
            if (imageLoader != null) imageLoader.stopLoader();
        }

        public void onSelectionChanged(int userId, int actionType) {
            if (getActivity() != null) {
                ((LavoriActivity) getActivity()).showArticleImage(userId, actionType);
            }
        }

        @Override
        public Integer getUserId() {
            return session.getUserId();
        }

        /** a deferred report was edited: the user is active, the session expiry restarts */
        void markModified() {
            restartExpiryTimer();
        }

        /** ms after which an idle signature screen closes: the session's login expiration (0 = never) */
        public long getSignatureOptions() {
            // Example: a login expiration of 3600 gives 3,600,000 ms.
            return getLoginExpiration() * 1000L;
        }

        int getMaxRows() {
            return session.settings.orderedArticleStagesLimit;
        }

        /**
         * Also stops the topic load and forgets the inserted stage before another screen takes
         * over.
         */
        @Override
        public void tearDownSession() {
            super.tearDownSession();
            cancelTopicTask();
            insertedStage = null;
        }

        /**
         * Loads the single stage of a scanned code: it resets the load flags and the barcode
         * outcome, stores the stage-id filter under ARTICLE_STAGE_BARCODE and starts
         * PopolaLavoriTask with the operation id.
         */
        void startBarcodeLookup(Activity activity, int operationId, int articleStageId) {
            cancelTopicTask();

            loading = true;
            busy = false;
            refreshing = false;

            loadState = new LavoriActivity.LoadState();

            EntityType topic = EntityType.ARTICLE_STAGE_BARCODE;

            clearTopicMessage(topic);

            String message = "tArticleStages._id = " + articleStageId;

            activityMap.put(topic, message);

            refreshTask = new PopolaLavoriTask(this, operationId, message);
            refreshTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
        }

        public void reloadTopic() {
            loadTopic(null);
        }

        /**
         * While a load is running it is only flagged to reload, so loads never overlap; otherwise
         * a new PopolaLavoriTask starts with the topic's filter and cached text. scanId is passed
         * through, null from reloadTopic.
         */
        void loadTopic(Integer scanId) {
            if (refreshTask != null && refreshTask.running) {
                refreshTask.reload = true;
                return;
            }

            cancelTopicTask();

            EntityType topic = this.topic;

            if (topic == null) {
                ErrorLogger.log(TAG, "ERRORE", "actualTopic NULL", "it.mimedex.iriday.LavoriActivity.LavoriHeadless", "avviaPopolaLavoriTask");
            } else {
                loading = true;
                busy = false;
                refreshing = false;

                String title = activityMap.containsKey(topic) ? (String) activityMap.get(this.topic) : null;
                String params = topicCache.containsKey(this.topic) ? (String) topicCache.get(this.topic) : null;

                refreshTask = new PopolaLavoriTask(this, this.topic, title, params, scanId);
                refreshTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
            }
        }

        /**
         * Loads one day from the calendar's time; adding DAY_OF_YEAR keeps the range a calendar
         * day even across daylight-saving changes. Example: midnight of a day up to midnight of
         * the next.
         */
        void loadCalendarRange() {
            cancelCalendarTask();

            dataLoaded = true;
            barcodeDone = false;
            cancelled = false;

            long start = calendar.getTimeInMillis();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(start);
            cal.add(Calendar.DAY_OF_YEAR, 1);

            long end = cal.getTimeInMillis();

            loadTask = new PopolaReportsTask(start, end);
            loadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Only on the first creation, not after a rotation
            if (resumed) {
                resumed = false;

                if (session.source == MesMode.DEFERRED_REPORT_INSERT) {
                    // today from midnight: the reports list shows the whole day
                    calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, 0); calendar.set(Calendar.MINUTE, 0); calendar.set(Calendar.SECOND, 0); calendar.set(Calendar.MILLISECOND, 0);
                }
            }
        }

        /**
         * Reads the extras handed over by the activity: a missing userId gives a null user, login
         * expiration defaults to 60, and a missing navigationPath throws.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Integer userId = getArguments().containsKey("userId") ? Integer.valueOf(getArguments().getInt("userId")) : null;
            MesMode cmd = (MesMode) getArguments().getSerializable("mesMode");
            NavigationType state = (NavigationType) getArguments().getSerializable("navigation");
            topic = (EntityType) getArguments().getSerializable("firstTopic");
            int minutes = getArguments().getInt("loginExpiration", 60);

            if (getArguments().containsKey("machineBoundId")) {
                machineBoundId = getArguments().getInt("machineBoundId");
            }

            articleData = (NavigationPath) getArguments().getSerializable("navigationPath");

            if (articleData == null) {
                throw new RuntimeException("navigationPath null");
            } else {
                session = new Session(userId, cmd, state, Integer.valueOf(minutes));
            }
        }

        @Override
        public void onDestroy() {
            // Cancels the start and completion checks when the retained fragment itself goes away.
            cancelTasks();

            super.onDestroy();
        }

        @Override
        public void onDestroyView() {
            tearDownSession();

            super.onDestroyView();
        }

        @Override
        public void onPause() {
            stopUpdates();

            super.onPause();
        }

        /**
         * A check still running is marked CANCELLED and the activity told, so its progress message
         * closes; the task is then cancelled and forgotten.
         */
        public void cancelTasks() {
            if (syncTask != null) {
                if (executionState == TaskState.ONGOING) {
                    executionState = TaskState.CANCELLED;
                    LavoriActivity activity = (LavoriActivity) getActivity();
                    if (activity != null) activity.dismissStartTask();
                }
                syncTask.cancel(false);
                syncTask = null;
            }
            if (pendingArticle != null) {
                if (executionState2 == TaskState.ONGOING) {
                    executionState2 = TaskState.CANCELLED;
                    LavoriActivity activity = (LavoriActivity) getActivity();
                    if (activity != null) activity.dismissCompletionTask();
                }
                pendingArticle.cancel(false);
                pendingArticle = null;
            }
        }

        public void cancelTopicTask() {
            if (refreshTask != null) refreshTask.cancel(false);
        }

        public void cancelCalendarTask() {
            if (loadTask != null) loadTask.cancel(false);
        }

        Bitmap loadBitmap(String path) {
            return BitmapLoader.load(path, R.dimen.imageWidth, R.dimen.imageHeight);
        }

        /**
         * An entry being created wins over the selected key; with neither, null.
         */
        public ActualActivity getSelectedItem() {
            if (currentActivity != null) return currentActivity;
            if (selectedKey == null) return null;
            return (ActualActivity) activityByKey.get(selectedKey);
        }

        public Integer getMachineBoundId() {
            return machineBoundId;
        }

        /**
         * Linear search by sync key; null for a null key or no match.
         */
        public Integer indexOfItem(String id) {
            if (id == null) return null;

            for (int i = 0; i < activities.size(); i++) {
                if (id.equals(((ActualActivity) activities.get(i)).syncKey))
                    return i;
            }

            return null;
        }

        public void clearTopicMessage(EntityType topic) {
            topicCache.remove(topic);
        }

        /**
         * Clears the lists, caches, machine-detail selection and image cache before a new
         * navigation starts.
         */
        void clearAll() {
            topicCache.clear();
            activityMap.clear();
            loadedTopics.clear();
            orders.clear();
            productionOrders.clear();
            articles.clear();
            articleStages.clear();
            articlesById.clear();
            machines.clear();
            machineDetails.clear();
            articleStageGroups.clear();
            groupedArticleStages.clear();
            stageSelection.activeState = null; stageSelection.currentStage = null; stageSelection.nextStage = null;

            imageLoader.clear();

            selectedMachine = null;
        }

        public void setTopicMessage(EntityType topic, String message) {
            topicCache.put(topic, message);
        }

    }
}
