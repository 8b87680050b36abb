package it.mimedex.iriday;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LavoriActivity extends BaseActivity implements NavigationMenu.ActivityListener, MessageDialog.DialogListener {
    private static final String logTag = AppStrings.tag("LavoriActv");

    private Handler handler;

    // view
    protected LavoriHeadless headless;
    public ActivityContext session;

    private HeaderBinder headerView;

    private ProgressBar progressBar;
    View rootView;

    // cambio fragment
    private Pattern barcodePattern;
    private StageFragment adapter;
    private ReportFragment adapter2;

    // ricerca
    Integer pendingStage = null;
    Integer pendingMachineId = null;

    // finestre modali
    private DialogFragment dialogFragment;
    private DialogFragment dialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        headless.keepAlive();
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK && data != null && data.hasExtra("barcodeValue")) {
                    String barcode = data.getStringExtra("barcodeValue");
                    // In report-insert mode the app's own stage/machine pattern is not checked,
                    // and every scanned code goes straight to the current fragment.
                    if (headless.networkState.getMesMode() != ExecutionMode.DEFERRED_REPORT_INSERT) {
                        Matcher m = barcodePattern.matcher(barcode);
                        // A match such as "-12-7-" gives stage 12 and machine 7. They are only
                        // stored here and opened from onPostResume, so the fragment replace
                        // happens once the activity is fully resumed.
                        if (m.matches()) {
                            int s = Integer.parseInt(m.group(1));
                            int m2 = Integer.parseInt(m.group(2));
                            pendingStage = s;
                            pendingMachineId = m2;
                            return;
                        }
                    }
                    ((BarcodeReceiver) this.adapter).onBarcode(barcode);
                }
                break;
            case 3:
                // Result 3 comes from the print screen opened with an end-sequence type. Only
                // RESULT_OK lets the pending barcode step continue; any other result cancels it.
                if (resultCode == RESULT_OK) {
                    if (headless.barcodeScanner != null) {
                        headless.barcodeScanner.proceed(this);
                    }
                } else {
                    if (headless.barcodeScanner != null) {
                        headless.barcodeScanner.cancel();
                    }
                }
                break;
            case 4:
                handleSignatureResult(StageEventType.ARTICLE_STAGE_START, resultCode, data);
                break;
            case 5:
                handleSignatureResult(StageEventType.ARTICLE_STAGE_COMPLETION, resultCode, data);
                break;
            case 6:
                handleSignatureResult(StageEventType.GENERIC, resultCode, data);
                break;
            case 7: {
                if (resultCode == RESULT_OK && data != null && data.hasExtra("barcodeValue")) {
                    String scannedCode = data.getStringExtra("barcodeValue");
                    // A scanned code of any length but exactly 16 is rejected. The pending scanner
                    // step is cancelled before the length dialog opens, so nothing waits on this
                    // result.
                    if (scannedCode == null || scannedCode.length() != 16) {
                        headless.barcodeScanner.cancel();
                        BarcodeLengthDialog.show(
                                this,
                                scannedCode,
                                16
                        );
                        return;
                    }
                    // After the 16-character check this branch always runs. It keeps the last 9
                    // characters: for "ABCDEFG123456789" the compared part is "123456789".
                    if (scannedCode.length() > 9) {
                        scannedCode = scannedCode.substring(scannedCode.length() - 9);
                    }
                    // The expected code must have at least 9 characters, because its last 9 are
                    // cut out the same way and compared ignoring case.
                    CodeEntry expected = headless.barcodeScanner.getEntry();
                    String expectedCode = expected.code;
                    // Only the 9-character tails are compared, so two codes that differ only in
                    // their first 7 characters count as a match.
                    if (expectedCode.substring(expectedCode.length() - 9).equalsIgnoreCase(scannedCode)) {
                        headless.barcodeScanner.proceed(this);
                    } else {
                        headless.barcodeScanner.cancel();
                        BarcodeMismatchDialog.show(
                                this,
                                expected,
                                scannedCode,
                                9,
                                false
                        );
                    }
                } else {
                    // A cancelled or empty scan also cancels the pending barcode step.
                    headless.barcodeScanner.cancel();
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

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
        // In report-insert mode, Back with an item selected finishes that time entry and stays on
        // the screen. Only with no selection is the calendar task cancelled and the activity
        // closed.
        if (headless.networkState.getMesMode() == ExecutionMode.DEFERRED_REPORT_INSERT) {
            ActualActivity lib = headless.getSelectedItem();
            if (lib != null) {
                finishTimeEntry();
            } else {
                headless.cancelCalendarTask();
                super.onBackPressed();
            }
            return;
        }

        if (headless.topic == ListEntityType.ARTICLE_STAGE_BARCODE) {
            closeBarcodeView();
        } else {
            // When the screen was started bound to a machine, its machine detail list is the first
            // screen, and Back is ignored there.
            if (headless.articleData == MachineViewType.MACHINE_BOUND && headless.topic == ListEntityType.MACHINE_DETAIL) {
                return;
            }
            // Running loads for the current topic are cancelled and its message is cleared before
            // the fragment back stack pops.
            headless.cancelTopicTask();
            headless.clearTopicMessage(headless.topic);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.root) {
            // The button is disabled first so repeated taps cannot start the upward navigation
            // more than once.
            actionButton.setEnabled(false);
            handleNavigationUp();
        } else
            super.onClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityLavori);

        final TextView headerTextView = findViewById(ViewIds.header);
        headerView = new HeaderBinder(headerTextView, headerTextView);

        setupToolbar((Toolbar) findViewById(ViewIds.toolbar));

        // vista
        rootView = findViewById(ViewIds.root);
        rootView.setOnClickListener(this);

        handler = new Handler();

        // fattore per il layout
        int ratio;
        Configuration configuration = getResources().getConfiguration();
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

        initLayout();

        progressBar = (ProgressBar) findViewById(ViewIds.progress);
        progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(this, ColorIds.progressColor),
                PorterDuff.Mode.MULTIPLY);
        
        // consuma i parametri dell'intent
        MachineViewType articleData = (MachineViewType)getIntent().getSerializableExtra("navigationPath");
        // The screen cannot pick a layout or a start topic without the navigation path, so a
        // missing extra ends creation with an exception.
        if (articleData == null) {
            throw new RuntimeException("navigationPath null");
        }

        ExecutionMode mesMode = (ExecutionMode)getIntent().getSerializableExtra("mesMode");

        // stabilisce il tipo di schermata da mostrare
        ListEntityType firstTopic = null;

        FragmentManager manager = getFragmentManager();
        // The start topic is only worked out on a fresh start. After recreation it stays null, and
        // the topic is read back from the restored fragment instead.
        if (savedInstanceState == null) {
            switch (articleData) {
                case MACHINES_ACTIVITIES:
                case MACHINES_THROUGH_MACHINE_DETAILS:
                    firstTopic = ListEntityType.MACHINES;
                    break;
                case MACHINE_BOUND:
                    // parte direttamente dai task legati alla macchina
                    firstTopic = ListEntityType.MACHINE_DETAIL;
                    break;
                default:
                    firstTopic = ListEntityType.getNavigationStartTopic((ExportScope)getIntent().getSerializableExtra("navigation"));
                    break;
            }
        }
        // crea il fragment headless
        headless = (LavoriHeadless) manager.findFragmentByTag("LavoriHeadless");
        if (headless == null) {
            headless = new LavoriHeadless();
            // passa i parametri
            Bundle args = getIntent().getExtras();
            // firstTopic is added to the intent's extras bundle, which then becomes the fragment's
            // arguments.
            args.putSerializable("firstTopic", firstTopic);
            headless.setArguments(args);
            manager.beginTransaction().add(headless, "LavoriHeadless").commit();
        }

        // mostra il fragment
        if (savedInstanceState == null) {
            // In report-insert mode the container holds a ReportFragment, otherwise a
            // StageFragment. The restore branch below casts the container to the type that matches
            // the mode.
            if (mesMode == ExecutionMode.DEFERRED_REPORT_INSERT) {
                adapter2 = new ReportFragment();
                manager.beginTransaction().add(ViewIds.fragmentContainer, adapter2).commit();
            } else {
                adapter = createFragmentForTopic(firstTopic);
                manager.beginTransaction().add(ViewIds.fragmentContainer, adapter).commit();
            }
        }
        // ripristina il riferimento al fragment
        else {
            if (mesMode == ExecutionMode.DEFERRED_REPORT_INSERT) {
                adapter2 = (ReportFragment) manager.findFragmentById(ViewIds.fragmentContainer);
            } else {
                adapter = (StageFragment) manager.findFragmentById(ViewIds.fragmentContainer);
                headless.topic = adapter.getTopic();
            }
        }

        // The back camera is preferred: camMode is 0 for back, 1 for front, and -1 with id -1 when
        // neither preference is stored.
        int camId = -1;
        int camMode = -1;
        SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences("cameraPrefs", 0);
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
    protected void onPause() {
        // Timers and queued callbacks are stopped while paused so nothing fires against a screen
        // that is not visible.
        pauseTimers();
        cancelPendingCallbacks();

        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Report-insert mode processes its deferred report, while the other modes run their
        // pending actions.
        if (headless.networkState.getMesMode() == ExecutionMode.DEFERRED_REPORT_INSERT) {
            processDeferredReport();
        } else {
            handlePendingActions();
        }

        dismissStartTask();
        dismissCompletionTask();

        // pendingStage is cleared before the lookup starts, so a later resume does not open the
        // same stage twice. pendingMachineId is read only together with it.
        if (pendingStage != null) {
            int s = pendingStage;
            pendingStage = null;
            openArticleStageBarcode(s, pendingMachineId);
        }
    }

    /**
     * The old fragment's barcode input is disabled before it is replaced, so it cannot react to a
     * scan while the lookup runs.
     */
    void openArticleStageBarcode(int articleStageId, int machineId) {
        BarcodeReceiver fragAdapter = (BarcodeReceiver) this.adapter;
        fragAdapter.setBarcodeEnabled(false);

        showProgress();
        FragmentManager fragManager = getFragmentManager();

        headless.keepAlive();
        headless.networkState.setNavigation(ExportScope.ARTICLE_STAGES);
        // The topic is set before the fragment swap and the lookup. onBackPressed uses this value
        // to route Back to closeBarcodeView.
        headless.topic = ListEntityType.ARTICLE_STAGE_BARCODE;
        // salva il riferimento al fragment
        adapter = new BarcodeFragment();
        // mostra il fragment
        FragmentTransaction transaction = fragManager.beginTransaction();
        // No back-stack entry is added here, so leaving this view goes through closeBarcodeView
        // rather than the fragment back stack.
        transaction.replace(ViewIds.fragmentContainer, adapter);
        transaction.commit();

        headless.startBarcodeLookup(this, articleStageId, machineId);
    }

    /**
     * Like the other send methods, this shows progress and stores the target in the headless
     * fragment so it survives recreation. It writes the records, calls persistState, and only then
     * starts the sync.
     */
    void sendBulkStageOperation(int articleStageId, HashSet selectedIds, Integer qeOperationId, String note, Long secondsOffset) {
        showProgress();
        // salva l'oggetto selezionato
        headless.currentStageId = articleStageId;

        // lista di record
        OperationWriter.writeBulkStageOperation(
                selectedIds,
                headless.getUserId(),
                qeOperationId,
                note,
                secondsOffset,
                headless.networkState.settings.recordMode
        );
        persistState();
        SyncHelper sync = new SyncHelper();
        sync.start();
    }

    void openJobDetails(int articleStageId) {
        headless.reset();

        Intent intent = new Intent(this, DettagliLavoroActivity.class);
        intent.putExtra("articleStageId", articleStageId);
        intent.putExtra("userId", headless.getUserId());
        intent.putExtra("nomeUtente", headless.networkState.user.firstName);
        intent.putExtra("cognomeUtente", headless.networkState.user.lastName);
        intent.putExtra("loginExpiration", headless.networkState.settings.loginExpiration);
        startActivity(intent);
    }

    void sendStageSetOperation(int articleStageId, HashSet selectedIds, boolean boolSelected, HashSet snapshotIds) {
        showProgress();
        // salva l'oggetto selezionato
        headless.currentStageId = articleStageId;

        int userId = headless.getUserId();
        OperationWriter.writeStageSetOperation(
                selectedIds,
                userId,
                articleStageId,
                boolSelected,
                null,
                null,
                snapshotIds,
                headless.networkState.settings.operationMode,
                headless.networkState.settings.recordMode
        );
        persistState();
        SyncHelper sync = new SyncHelper();
        sync.start();
    }

    @Override
    public void onNavigate(NavigationAction nav, boolean allowBack) {
        if (nav == null) {
            return;
        }

        switch (nav) {
            case ACTIVITIES:
                // Switching between activities, machines and reports only restarts the screen when
                // it was started bound to a machine. Otherwise these entries do nothing here.
                if (headless.articleData == MachineViewType.MACHINE_BOUND) {
                    Settings settings = headless.networkState.settings;
                    restartWithMode(settings.deferredMode ? ExecutionMode.DEFERRED_NAVIGATION : ExecutionMode.REAL_TIME, MachineViewType.DEFAULT, settings.navigation);
                }
                break;
            case MACHINES:
                if (headless.articleData == MachineViewType.MACHINE_BOUND) {
                    Settings settings = headless.networkState.settings;
                    restartWithMode(settings.deferredMode ? ExecutionMode.DEFERRED_NAVIGATION : ExecutionMode.REAL_TIME, MachineViewType.MACHINES_ACTIVITIES, settings.navigation);
                }
                break;
            case REPORTS:
                if (headless.articleData == MachineViewType.MACHINE_BOUND) {
                    Settings settings = headless.networkState.settings;
                    // Reports exist only in deferred mode; without it this entry does nothing.
                    if (settings.deferredMode) {
                        restartWithMode(ExecutionMode.DEFERRED_REPORT_INSERT, MachineViewType.DEFAULT, settings.navigation);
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
                super.onNavigate(nav, allowBack);
                break;
        }
    }

    void openMachineDetail(int machineId, String cname) {
        headless.articleData = MachineViewType.MACHINES_THROUGH_MACHINE_DETAILS;

        // scelta macchina
        showContentFragment(ListEntityType.MACHINE_DETAIL, machineId, cname);
    }

    void sendStageOperation(int articleStageId, HashSet selectedIds) {
        showProgress();
        // salva l'oggetto selezionato
        headless.currentStageId = articleStageId;

        // lista di record
        OperationWriter.writeStageOperation(
                selectedIds,
                headless.getUserId(),
                articleStageId,
                headless.networkState.settings.operationMode
        );
        persistState();
        SyncHelper sync = new SyncHelper();
        sync.start();
    }

    public void navigateTo(MachineViewType action, int id, String name) {
        headless.articleData = action;
        // Screens reached through machine details show the machine's stages when the setting
        // allows it; otherwise they start at the topic for the current navigation path.
        ListEntityType topic = action.isThroughMachineDetail() && headless.networkState.settings.stagesForMachineDetail ?
                ListEntityType.ARTICLE_STAGES_FOR_MACHINE_DETAIL :
                ListEntityType.getNavigationStartTopic(headless.networkState.getNavigation());
        showContentFragment(topic, id, name);
    }

    void sendOperationList(int articleStageId, HashSet operationIds) {
        showProgress();
        // salva l'oggetto selezionato
        headless.currentStageId = articleStageId;

        // lista di record
        OperationWriter.writeOperationList(
                operationIds,
                headless.getUserId(),
                articleStageId,
                headless.networkState.settings.operationMode
        );
        persistState();
        SyncHelper sync = new SyncHelper();
        sync.start();
    }

    void sendOperation(StageKey stageKey, boolean barcodeWasDone) {
        showProgress();
        // salva l'oggetto selezionato
        headless.stageKey = stageKey;

        OperationWriter.writeOperation(stageKey, headless.getUserId());
        persistState();
        SyncHelper sync = new SyncHelper();
        sync.start();

        // The pending barcode step continues only after the operation has been written and the
        // sync started.
        if (barcodeWasDone) {
            headless.barcodeScanner.proceed(this);
        }
    }

    void openMachineUnavailability(int machineId, String machineCode) {
        headless.reset();

        Intent intent = new Intent(this, MachineUnavailabilityEndingActivity.class);
        intent.putExtra("machineId", machineId);
        intent.putExtra("machineCode", machineCode);
        intent.putExtra("userId", headless.getUserId());
        intent.putExtra("loginExpiration", headless.networkState.settings.loginExpiration);
        startActivity(intent);
    }

    void sendRecordOperation(StageKey id, StageOperation operation, Integer secondsOffset, String machineNotes, Long operatorOverrideId, boolean barcodeWasDone) {
        showProgress();
        headless.stageKey = id;

        OperationWriter.writeRecordOperation(
                operation,
                headless.getUserId(),
                secondsOffset,
                machineNotes,
                operatorOverrideId,
                headless.networkState.settings.recordMode
        );
        persistState();
        SyncHelper sync = new SyncHelper();
        sync.start();

        // The barcode step continues after the record is written and the sync started, matching
        // sendOperation.
        if (barcodeWasDone) {
            headless.barcodeScanner.proceed(this);
        }
    }

    void openMaintenances() {
        headless.reset();

        Intent intent = new Intent(this, MaintenancesActivity.class);
        intent.putExtra("userId", headless.getUserId());
        intent.putExtra("loginExpiration", headless.networkState.settings.loginExpiration);
        startActivity(intent);
    }

    void sendFlaggedOperation(StageKey articleStageId, Integer nonOkReasonId, boolean completed, String note, HashSet localConstraintIds) {
        showProgress();
        // salva l'oggetto selezionato
        headless.stageKey = articleStageId;

        // modifica
        OperationWriter.writeFlaggedOperation(
                articleStageId,
                headless.getUserId(),
                nonOkReasonId,
                completed,
                note,
                localConstraintIds,
                headless.networkState.settings.operationMode,
                headless.networkState.settings.recordMode
        );
        persistState();
        SyncHelper sync = new SyncHelper();
        sync.start();
    }

    void sendQuantityOperation(StageKey articleStageId, StageOperation operation, int completedQuantity) {
        showProgress();
        // salva l'oggetto selezionato
        headless.stageKey = articleStageId;

        OperationWriter.writeQuantityOperation(
                operation,
                headless.getUserId(),
                completedQuantity,
                headless.networkState.settings.operationMode
        );
        persistState();
        SyncHelper sync = new SyncHelper();
        sync.start();
    }

    /**
     * The first switch builds the SQL filter for the next list and the second chooses the next
     * topic. Group rows skip both and filter by groupId instead.
     */
    void showNextFragment(StageListItem main, ListEntityType actualTopic, int id, Integer groupId) {
        headless.keepAlive();
        String filter = null;

        // stato di esecuzione in modalità report
        if (headless.networkState.getMesMode() == ExecutionMode.DEFERRED_REPORT_INSERT) {
            // chiude la finestra
            if (this.adapter != null) {
                this.adapter.dismiss();
            }
        }

        GroupInfo groupingType = main.getGroupInfo();
        if (groupingType == GroupInfo.NONE) {
            // calcola il filtro
            switch (actualTopic) {
                case CONTACTS:
                    // An id of -1 means "no contact" and selects rows whose key is NULL. Ids are
                    // ints, so the concatenated SQL only ever holds digits.
                    filter = id == -1 ? "tContacts._id IS NULL" : "tContacts._id = " + id;
                    break;
                case ORDER_GROUPS:
                    filter = id == -1 ? "tOrderGroups._id IS NULL" : "tOrderGroups._id = " + id;
                    break;
                case ORDERS:
                    // Orders filter production orders through the order/article link table, not by
                    // their own id.
                    filter = "aProductionOrders._id IN (SELECT ArticleId FROM tOrderArticles WHERE OrderId = "+id+")";
                    break;
                case PRODUCTION_ORDERS:
                    filter = "aProductionOrders._id = " + id;
                    break;
                case ARTICLES:
                    filter = "tArticles._id = " + id;
                    break;
                // Group topics are only reached through the GROUP branch, so reaching them here
                // with no grouping ends with an exception.
                case ARTICLE_STAGE_GROUP:
                    throw new RuntimeException("apriNextFragment - actualTopic: " + actualTopic);
                case GROUPED_ARTICLE_STAGES:
                    throw new RuntimeException("apriNextFragment - actualTopic: " + actualTopic);
                default:
                    // An unexpected topic is logged and leaves the filter null, so the next list
                    // is loaded without a filter.
                    ErrorLogger.log(logTag, "Situazione non prevista", "LavoriTopic non previsto: " + actualTopic, "it.mimedex.iriday.LavoriActivity", "apriNextFragment");
                    break;
            }

            switch (actualTopic) {
                case CONTACTS:
                    ExportScope scope = headless.networkState.getNavigation();
                    // From contacts, the next level depends on the navigation path, and any other
                    // path goes to orders.
                    switch (scope) {
                        case CUSTOMERS_TO_ARTICLES:
                            headless.topic = ListEntityType.ARTICLES;
                            break;
                        case CUSTOMERS_TO_ARTICLE_STAGES:
                            headless.topic = ListEntityType.ARTICLE_STAGES;
                            break;
                        case CUSTOMERS_TO_PRODUCTION_ORDERS_TO_ARTICLE_STAGES:
                            headless.topic = ListEntityType.PRODUCTION_ORDERS;
                            break;
                        default:
                            headless.topic = ListEntityType.ORDERS;
                            break;
                    }
                    break;
                case ARTICLES:
                    headless.topic = ListEntityType.ARTICLE_STAGES;
                    break;
                case ORDERS:
                    headless.topic = ListEntityType.PRODUCTION_ORDERS;
                    break;
                case ORDER_GROUPS:
                    headless.topic = ListEntityType.ARTICLE_STAGES;
                    break;
                case PRODUCTION_ORDERS:
                    ExportScope s = headless.networkState.getNavigation();
                    switch (s) {
                        case CUSTOMERS_TO_PRODUCTION_ORDERS_TO_ARTICLE_STAGES:
                        case PRODUCTION_ORDERS_TO_ARTICLE_STAGES:
                        case CUSTOMER_ORDERS_TO_PRODUCTION_ORDERS_TO_ARTICLE_STAGES:
                            headless.topic = ListEntityType.ARTICLE_STAGES;
                            break;
                        default:
                            headless.topic = ListEntityType.ARTICLES;
                    }
                    break;
            }

            adapter = createFragmentForTopic(headless.topic);
        }
        else if (groupingType == GroupInfo.GROUP) {
            // Grouped stages show every stage in the group through the link table. Other topics
            // show the single stage whose id is groupId.
            if (actualTopic.getBaseTopic() == ListEntityType.ARTICLE_STAGES) {
                filter = "EXISTS (SELECT * FROM tArticleStageGroupsForArticleStages _gras WHERE _gras.ArticleStageId = tArticleStages._id AND ArticleStageGroupId = "+groupId+")";
                headless.topic = ListEntityType.GROUPED_ARTICLE_STAGES;
                adapter = new GroupedStagesFragment();
            } else {
                filter = "tArticleStages._id = "+groupId;
                headless.topic = ListEntityType.ARTICLE_STAGE_GROUP;
                adapter = new ArticleStagesFragment();
            }
        }

        // salva
        headless.activityMap.put(headless.topic, filter);
        headless.needsReload = true;

        FragmentTransaction transaction;
        FragmentManager fragmentManager = getFragmentManager();
        // Report-insert mode shows the list as a dialog. The other modes replace the container and
        // add a back-stack entry so Back returns to the previous list.
        if (headless.networkState.getMesMode() == ExecutionMode.DEFERRED_REPORT_INSERT) {
            // mostra il fragment
            adapter.show(getFragmentManager(), "LavoriFragment");

        } else {
            // mostra il fragment
            transaction = fragmentManager.beginTransaction();
            transaction.replace(ViewIds.fragmentContainer, adapter);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    void sendStageRemoval(StageKey stageKey, StageOperation operation, int removalType) {
        showProgress();
        // salva l'oggetto selezionato
        headless.stageKey = stageKey;

        OperationWriter.writeStageRemoval(
                operation,
                headless.getUserId(),
                removalType,
                headless.networkState.settings.operationMode
        );
        persistState();
        SyncHelper sync = new SyncHelper();
        sync.start();
    }

    void openPrintArticle(int articleId, Integer openedArticleStageId, StageStatus articleStageOperationsEndSequenceType) {
        headless.reset();

        Intent intent = new Intent(this, PrintActivity.class);
        intent.putExtra("userId", headless.getUserId());
        intent.putExtra("loginExpiration", headless.networkState.settings.loginExpiration);
        intent.putExtra("target", PrintTarget.ARTICLE);
        intent.putExtra("articleId", articleId);
        intent.putExtra("caller", PrintActivity.Caller.ARTICLE_STAGE_MENU);

        if (openedArticleStageId != null) {
            intent.putExtra("articleStageId", openedArticleStageId);
        }

        // With an end-sequence type the print screen is opened for result 3, and its outcome
        // decides whether the pending barcode step continues.
        if (articleStageOperationsEndSequenceType != null) {
            intent.putExtra("articleStageOperationsEndSequenceType", articleStageOperationsEndSequenceType);
            startActivityForResult(intent, 3);
        }
        else{
            startActivity(intent);
        }
    }

    void sendListOperation(boolean recurrent, StageKey stageKey, int quantity, Integer opening, List records) {
        showProgress();
        // salva l'oggetto selezionato
        headless.stageKey = stageKey;

        OperationWriter.writeListOperation(
                recurrent,
                headless.getUserId(),
                quantity,
                opening,
                records
        );
        persistState();
        SyncHelper sync = new SyncHelper();
        sync.start();
    }

    @Override
    public void onConfirm(int which) {
        // Choice 1 cancels every running task of the headless fragment; other choices are ignored.
        switch (which) {
            case 1:
                // cancella tutte le operazioni che sta facendo
                headless.cancelTasks();
                break;
        }
    }

    void openPrintArticleStage(int oggetto, StageStatus articleStageOperationsEndSequenceType) {
        headless.reset();

        Intent intent = new Intent(this, PrintActivity.class);
        intent.putExtra("userId", headless.getUserId());
        intent.putExtra("loginExpiration", headless.networkState.settings.loginExpiration);
        intent.putExtra("target", PrintTarget.ARTICLE_STAGE);
        intent.putExtra("articleStageId", oggetto);
        intent.putExtra("caller", PrintActivity.Caller.ARTICLE_STAGE_MENU);

        if (articleStageOperationsEndSequenceType != null) {
            intent.putExtra("articleStageOperationsEndSequenceType", articleStageOperationsEndSequenceType);
            startActivityForResult(intent, 3);
        }
        else{
            startActivity(intent);
        }
    }

    public void sendBatchOperation(StageBatch main, Integer offset, ArrayList snapshotIds, ArrayList selectedIds) {
        showProgress();
        headless.stageKey = main.stageKey;

        OperationWriter.writeBatchOperation(
                main,
                headless.getUserId(),
                offset,
                snapshotIds,
                selectedIds
        );
        persistState();
        SyncHelper sync = new SyncHelper();
        sync.start();
    }

    private static class LoadState {
        StageKey articleStage;
        CompletionCheck.CompletionState status = CompletionCheck.CompletionState.NULL;
    }

    public static class LavoriHeadless extends BaseHeadlessFragment implements Endpoint.ReportListener {
        protected static final String TAG = AppStrings.tag("LavoriHeadless");

        // lock
        class SyncLock {
            private SyncLock() {
            }
        }
        public final SyncLock dataLock = new SyncLock();
        public final SyncLock fetchLock = new SyncLock();

        public DataService dataService;
        public LabelPrinter labelPrinter;
        public RawMaterialDialog dialog;
        ReportData networkState;

        TaskState executionState;
        /**
         * The chained assignment sets both task states to NOT_EXECUTED.
         */
        TaskState executionState2 = executionState = TaskState.NOT_EXECUTED;
        boolean busy = false;
        boolean loading = false;
        boolean refreshing = false;
        LoadState loadState = new LoadState();
        HashSet selectedIds = new HashSet();
        boolean barcodeDone = false;
        boolean dataLoaded = false;

        // controlli sui task
        boolean cancelled = false;
        boolean firstLoad = true;
        StageDetailsTask syncTask;
        CompletionCheckTask pendingArticle;
        PopolaReportsTask loadTask;
        OrderLoadTask refreshTask;
        public AddRawMaterialTask rawMaterialTask;
        public StageLoader barcodeScanner;

        // region riferimenti
        public Endpoint helper;
        DataCache cache;
        public Repository repository;
        public DataStore store;

        public List contacts;

        public List groups;
        public List articles;
        public List productionOrders;
        public List articles2;

        public List articleStages;

        public SparseArray articlesById;
        public SparseArray machineStages;
        public List articleStageGroups;
        public List groupedArticleStages;

        public List machines;
        public SparseArray machineDetails;
        public SparseArray machineDetailsByMachine;
        public DateFilter dateFilter;

        public List activities;
        public Map activityByKey;
        public long lastUpdate;
        public ActualActivity currentTopic;
        /**
         * volatile because the selected stage is written here and may be read from background
         * tasks.
         */
        public volatile StageKey stageKey;

        public volatile Integer currentStageId;

        public MachineViewType articleData;
        // endregion

        // camera
        int cameraId;
        int cameraMode;

        boolean autoOpen;

        Map topicCache;
        public Calendar calendar;
        Map activityMap;
        DialogAction pendingAction;

        // ricarica i dati quando cambia il topic
        boolean needsReload = true;

        private boolean resumed = true;
        int pendingCount;
        ListEntityType topic;

        public String selectedKey;

        public LavoriHeadless() {
            helper = new Endpoint(this);
            this.contacts = new ArrayList();
            this.groups = new ArrayList();
            this.articles = new ArrayList();
            this.productionOrders = new ArrayList();
            this.articles2 = new ArrayList();
            this.articleStages = new ArrayList();
            this.articlesById = new SparseArray();
            this.machineStages = new SparseArray();
            this.articleStageGroups = new ArrayList();
            this.groupedArticleStages = new ArrayList();
            this.machines = new ArrayList();
            this.machineDetails = new SparseArray();
            this.machineDetailsByMachine = new SparseArray();

            this.dateFilter = new DateFilter();
            this.activities = new ArrayList();
            this.activityByKey = new HashMap();
            this.lastUpdate = 0L;
            this.currentTopic = null;
            this.currentStageId = null;
            this.autoOpen = true;

            this.topicCache = new HashMap();
            this.activityMap = new HashMap();

            this.pendingAction = null;
        }
    }
}
