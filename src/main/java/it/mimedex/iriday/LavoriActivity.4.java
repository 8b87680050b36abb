package it.mimedex.iriday;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.ProgressBar;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LavoriActivity extends BaseActivity implements WorkListFragment.ActivityListener, ChoiceDialog.DialogListener {

    private ContentListFragment adapter2;
    private ProgressBar progressBar;
    private DialogFragment dialog;
    public ActivityContext session;
    private ActionFragment actionFragment;

    Integer pendingStage = null;
    Integer pendingMachineId = null;

    // Outcome of an operation requested through a barcode
    private static class LoadState {
        StageKey articleStage;
        StageCodes.CompletionState status = StageCodes.CompletionState.NULL;
    }

    public static class LavoriHeadless extends BaseHeadlessFragment implements Endpoint.ReportListener {
        protected static final String TAG = AppStrings.get("LavoriHeadless");

        public volatile StageKey insertedStage;

        public final SyncLock dataLock = new SyncLock();
        public final SyncLock fetchLock = new SyncLock();

        public List contacts = new ArrayList<>();
        public List groups = new ArrayList<>();
        public List articles = new ArrayList<>();
        public List productionOrders = new ArrayList<>();
        public List articles2 = new ArrayList<>();
        public List articleStages = new ArrayList<>();
        public SparseArray articlesById = new SparseArray<>();
        public List articleStageGroups = new ArrayList<>();
        public List groupedArticleStages = new ArrayList<>();
        public List machines = new ArrayList<>();
        public SparseArray machineDetails = new SparseArray<>();
        public SparseArray machineDetailsByMachine = new SparseArray<>();

        public Calendar calendar;
        boolean busy = false;
        boolean loading = false;
        boolean refreshing = false;
        boolean barcodeDone = false;
        boolean dataLoaded = false;
        boolean cancelled = false;
        public String selectedKey;
        public DataStore store;
        public Endpoint helper = new Endpoint(this);
        ReportData networkState;
        boolean firstLoad = true;
        OrderLoadTask refreshTask;
        PopolaReportsTask loadTask;
        int pendingCount;
        ListEntityType topic;
        public MachineViewType articleData;
        LavoriActivity.LoadState loadState = new LavoriActivity.LoadState();
        HashSet selectedIds = new HashSet<>();

        public DateFilter dateFilter = new DateFilter();
        public List activities = new ArrayList<>();
        public Map activityByKey = new HashMap<>();
        public ActualActivity currentTopic = null;
        public volatile Integer currentStageId = null;
        Map topicCache = new HashMap<>();
        Map activityMap = new HashMap<>();

        StageDetailsTask syncTask;
        TaskState executionState;
        CompletionCheckTask pendingArticle;
        TaskState executionState2 = executionState = TaskState.NOT_EXECUTED;

        DialogAction pendingAction = null;
        private boolean resumed = true;

        class SyncLock {
            private SyncLock() {}
        }

        public class OrderLoadTask extends AsyncTask {
            private volatile LavoriActivity.LoadState barcodeState;
            ContentResolver resolver;
            volatile DataSource dataSource;
            private volatile Integer barcodeId = null;
            private volatile boolean barcodeHandled = false;
            private boolean cancelRequested = false;
            String locale = Locale.getDefault().toString();
            volatile List contactsResult = new ArrayList<>();
            volatile List orderGroupsResult = new ArrayList<>();
            volatile List ordersResult = new ArrayList<>();
            volatile List productionOrders = new ArrayList<>();
            volatile List articlesResult = new ArrayList<>();
            volatile List lotIds = new ArrayList<>();
            volatile SparseArray equipmentStatuses = new SparseArray<>();
            boolean ready = false;
            private final int accentColor;
            ExecutionMode config;
            ExportScope filter;
            Integer count;
            volatile ListEntityType articleStage;
            private Activity activity;
            volatile String filterText;
            volatile String searchValue;

            public OrderLoadTask(ListEntityType articleStage, String filterText, String searchValue, Integer userId) {
                accentColor = androidx.core.content.a_2.d(MyApplication.getAppContext(), Permissions.requested);
                config = networkState.getMesMode();
                filter = networkState.getNavigation();
                // An explicit userId takes precedence over the session user, and ready is true
                // only in that case.
                count = userId != null ? userId : networkState.getUserId();
                this.articleStage = articleStage;
                this.filterText = filterText;
                this.searchValue = searchValue;
                ready = userId != null;
            }

            /**
             * Runs off the main thread on the serial executor, so loads started by loadTopic and
             * startBarcodeLookup never overlap. pendingIds is replaced before the load so ids
             * queued by an earlier run are not carried over.
             */
            protected Void loadData(Void... params) {
                this.resolver = MyApplication.getAppContext().getContentResolver();

                dataSource = new DataSource(config, articleData, filter, count, getMachineBoundId(), articleStage, searchValue, helper, this);

                helper.pendingIds = new HashSet<>();

                // Reset to -1 before each load; the loading methods fill it in.
                pendingCount = -1;

                switch (articleStage) {
                    case CONTACTS:
                        this.loadContacts(null);
                        break;
                    case ORDER_GROUPS:
                        this.loadOrderGroups(null);
                        break;
                    case ORDERS:
                        this.loadOrders(filterText);
                        break;
                    case PRODUCTION_ORDERS:
                        this.loadProductionOrders(filterText);
                        break;
                    case ARTICLES:
                        this.loadArticles(filterText);
                        break;
                    case ARTICLE_STAGES:
                    case ARTICLE_STAGE_GROUP:
                    case GROUPED_ARTICLE_STAGES:
                        this.applyFilter(filterText);
                        break;
                    case ARTICLE_STAGES_FOR_MACHINE_DETAIL:
                        this.filterStages(null);
                        break;
                    case MACHINES:
                        pendingAction = null;
                        this.loadMachines();
                        break;
                    case MACHINE_DETAIL:
                        this.loadMachineDetail();
                        break;
                    // The barcode topic first loads the filtered stage list, then applies the
                    // scanned operation to it.
                    case ARTICLE_STAGE_BARCODE:
                        this.applyFilter(filterText);

                        // Run the operation read from the barcode on the scanned stage
                        if (barcodeId != null) {
                            barcodeState = resolveStatus(barcodeId, dataSource.stageRecords, dataSource.machineDetails);

                            if (barcodeState.status == StageCodes.CompletionState.INSERTED) {
                                // Reload so the list shows the new state
                                this.applyFilter(filterText);
                            }
                        }
                        break;
                    default:
                        break;
                }

                // Flushed after every topic, including the default branch, so any queued helper
                // work is sent once per load.
                helper.flush();

                if (articleStage.isFirstTopicWithArticleImages(articleData, filter)) {
                    helper.loadArticleImages();
                }

                return null;
            }

            // Evaluates the operation read from a barcode against the scanned stage
            LavoriActivity.LoadState resolveStatus(int operationId, List stages, SparseArray machineDetails) {
                Integer machineId = null;
                LavoriActivity.LoadState loadState = new LavoriActivity.LoadState();

                if (stages.isEmpty()) {
                    loadState.status = StageCodes.CompletionState.ERROR_ARTICLE_STAGE_NOT_FOUND;
                } else if (stages.size() > 1) {
                    loadState.status = StageCodes.CompletionState.ERROR_MULTIPLE_RESULTS_FOUND;
                } else {
                    StageCodes.StageActionType opCode = StageCodes.StageActionType.getEnum(operationId);
                    StageKey articleStage = new StageKey((StageRecord) stages.get(0));
                    loadState.articleStage = articleStage;

                    // Only reached when exactly one stage matched, so index 0 is the single
                    // scanned stage; its info drives every rule below.
                    StageInfo stageData = ((StageRecord) stages.get(0)).info;

                    // Ids that getEnum maps to UNDEFINED end here; ids that map to any other
                    // action this switch does not handle end in the default branch with the same
                    // error.
                    if (opCode == StageCodes.StageActionType.UNDEFINED) {
                        loadState.status = StageCodes.CompletionState.ERROR_WRONG_OPERATION_ID;
                    } else {
                        switch (opCode) {
                            case ARTICLE_STAGE_SEARCH:
                                loadState.status = StageCodes.CompletionState.SEARCH;
                                break;
                            case ARTICLE_STAGE_PLAY_SUPERVISED:
                            case ARTICLE_STAGE_PLAY_NOT_SUPERVISED:
                                // A stage that needs a machine is refused when the requested mode
                                // (supervised or not) has no machine available, before the start
                                // state is looked at.
                                if (stageData.needsMachine && (
                                        (opCode == StageCodes.StageActionType.ARTICLE_STAGE_PLAY_SUPERVISED && !stageData.supervisedAvailable) ||
                                                (opCode == StageCodes.StageActionType.ARTICLE_STAGE_PLAY_NOT_SUPERVISED && !stageData.notSupervisedAvailable))) {
                                    loadState.status = StageCodes.CompletionState.FORBIDDEN_MACHINE_UNAVAILABLE;
                                } else if (stageData.statusCode == 1) {
                                    switch (stageData.startState) {
                                        case NOT_STARTABLE_MACHINES_UNAVAILABLE:
                                            loadState.status = StageCodes.CompletionState.FORBIDDEN_MACHINE_UNAVAILABLE;
                                            break;
                                        // Several cases set a status for only one of the two
                                        // modes; the other mode leaves status NULL and falls
                                        // through to the automatic start below.
                                        case NOT_STARTABLE_MAX_USERS_NR:
                                            if (opCode == StageCodes.StageActionType.ARTICLE_STAGE_PLAY_SUPERVISED) {
                                                loadState.status = StageCodes.CompletionState.FORBIDDEN_MAX_USERS_NR;
                                            }
                                            break;
                                        case ONGOING_NO_MACHINE_NEEDED_NOT_GROUPED:
                                            if (opCode == StageCodes.StageActionType.ARTICLE_STAGE_PLAY_SUPERVISED) {
                                                loadState.status = StageCodes.CompletionState.FORBIDDEN_ALREADY_STARTED;
                                            } else {
                                                loadState.status = StageCodes.CompletionState.FORBIDDEN_NOT_SUPERVISED_NO_MACHINE_NEEDED;
                                            }
                                            break;
                                        case ONGOING_ON_MACHINE_NOT_GROUPED:
                                            // With a single machine the stage is already running
                                            // on it, so both modes are refused; with several, only
                                            // the supervised mode opens the selection page.
                                            if (stageData.machines.size() == 1) {
                                                loadState.status = StageCodes.CompletionState.FORBIDDEN_ALREADY_STARTED;
                                            } else if (opCode == StageCodes.StageActionType.ARTICLE_STAGE_PLAY_SUPERVISED) {
                                                loadState.status = StageCodes.CompletionState.OPEN_MACHINES_SUPERVISED_SELECTION;
                                            }
                                            break;
                                        case ONGOING_NO_MACHINE_NEEDED_GROUPED:
                                            if (opCode == StageCodes.StageActionType.ARTICLE_STAGE_PLAY_NOT_SUPERVISED) {
                                                loadState.status = StageCodes.CompletionState.FORBIDDEN_NOT_SUPERVISED_NO_MACHINE_NEEDED;
                                            }
                                            break;
                                        case NOT_STARTABLE_JOINABLE_ONLY_NOT_SUPERVISED_UNAVAILABLE:
                                            if (opCode == StageCodes.StageActionType.ARTICLE_STAGE_PLAY_SUPERVISED) {
                                                loadState.status = StageCodes.CompletionState.FORBIDDEN_MAX_USERS_NR;
                                            } else {
                                                loadState.status = StageCodes.CompletionState.FORBIDDEN_MACHINE_UNAVAILABLE;
                                            }
                                            break;
                                        case JOINABLE_ONLY_NOT_SUPERVISED:
                                            if (opCode == StageCodes.StageActionType.ARTICLE_STAGE_PLAY_SUPERVISED) {
                                                loadState.status = StageCodes.CompletionState.FORBIDDEN_MAX_USERS_NR;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                // NULL here means no rule above refused or redirected the request,
                                // so the operation may go ahead.
                                if (loadState.status == StageCodes.CompletionState.NULL) {
                                    if (opCode == StageCodes.StageActionType.ARTICLE_STAGE_PLAY_SUPERVISED) {
                                        // More than one machine: the user has to choose
                                        if (stageData.needsMachine && stageData.machines.size() != 1) {
                                            loadState.status = StageCodes.CompletionState.OPEN_MACHINES_SUPERVISED_SELECTION;
                                        } else {
                                            // Automatically start the process
                                            if (stageData.needsMachine) {
                                                machineId = ((MachineRef) stageData.machines.get(0)).machineId;
                                                // Assumes machineDetails holds an entry for this
                                                // machine id; a missing entry throws a
                                                // NullPointerException on the next line.
                                                MachineDetail machineInfo = (MachineDetail) machineDetails.get(machineId);
                                                boolean allowTurno = machineInfo.shiftEnabled;
                                            }
                                            // Set before the command is sent so the stage just
                                            // started is known to the caller once the task ends.
                                            insertedStage = articleStage;
                                            // The true argument marks the start as supervised; the
                                            // unsupervised start below passes false.
                                            StageCommands.startStage(articleStage, count, machineId, true, null, null, dataSource.settings.operator.shift, dataSource.settings.operator.station);
                                            loadState.status = StageCodes.CompletionState.INSERTED;
                                        }
                                    } else {
                                        if (!stageData.needsMachine) {
                                            loadState.status = StageCodes.CompletionState.FORBIDDEN_NOT_SUPERVISED_NO_MACHINE_NEEDED;
                                        } else {
                                            // Unsupervised starts only use automatic machines:
                                            // none refuses, exactly one starts at once, several
                                            // open a selection page.
                                            if (stageData.automaticMachines.size() == 0) {
                                                loadState.status = StageCodes.CompletionState.FORBIDDEN_NOT_SUPERVISED_NO_AUTOMATIC_MACHINE;
                                            } else if (stageData.automaticMachines.size() == 1) {
                                                machineId = ((MachineRef) stageData.automaticMachines.get(0)).machineId;
                                                MachineDetail machineInfo = (MachineDetail) machineDetails.get(machineId);
                                                boolean allowTurno = machineInfo.shiftEnabled;
                                                // Automatically start the process
                                                insertedStage = articleStage;
                                                StageCommands.startStage(articleStage, count, machineId, false, null, null, dataSource.settings.operator.shift, dataSource.settings.operator.station);
                                                loadState.status = StageCodes.CompletionState.INSERTED;
                                            } else {
                                                // Display machine selection page
                                                loadState.status = StageCodes.CompletionState.OPEN_MACHINES_NOT_SUPERVISED_SELECTION;
                                            }
                                        }
                                    }
                                }
                                break;
                            case ARTICLE_STAGE_PAUSE:
                                // Pausing needs an active machine: none refuses, exactly one
                                // pauses at once, several let the user pick which one.
                                if (stageData.activeMachines.size() == 0) {
                                    loadState.status = StageCodes.CompletionState.FORBIDDEN_NOT_PAUSABLE;
                                } else if (stageData.activeMachines.size() == 1) {
                                    // Automatically pause process
                                    insertedStage = articleStage;
                                    // The pause targets the active machine entry's own id, not a
                                    // machine id from the stage's machine list.
                                    StageCommands.pauseStage(((ActiveMachine) stageData.activeMachines.get(0)).id, count, null, null, null, dataSource.settings.operator.station);
                                    loadState.status = StageCodes.CompletionState.INSERTED;
                                } else {
                                    loadState.status = StageCodes.CompletionState.PAUSE_MACHINE_SELECTION;
                                }
                                break;
                            default:
                                loadState.status = StageCodes.CompletionState.ERROR_WRONG_OPERATION_ID;
                                break;
                        }
                    }
                }

                return loadState;
            }

            /**
             * Reports barcodeHandled, so loadTopic treats the task as running only while a barcode
             * operation is in progress.
             */
            public boolean isRunning() {
                return barcodeHandled;
            }
        }

        public void stopUpdates() {
            if (helper != null) helper.flush();
        }

        @Override
        public void onSelectionChanged(int userId, int actionType) {
            if (getActivity() != null) {
                ((LavoriActivity) getActivity()).showArticleImage(userId, actionType);
            }
        }

        @Override
        public Integer getUserId() {
            return networkState.getUserId();
        }

        @Override
        int getMaxRows() {
            return networkState.settings.maxRows;
        }

        @Override
        protected void reset() {
            super.reset();
            cancelTopicTask();
            insertedStage = null;
        }

        /**
         * Any running topic task is cancelled first, and the load state is replaced so an earlier
         * scan's outcome is not reused.
         */
        void startBarcodeLookup(Activity activity, int operationId, int articleStageId) {
            cancelTopicTask();

            loading = true;
            busy = false;
            refreshing = false;

            loadState = new LavoriActivity.LoadState();

            ListEntityType topic = ListEntityType.ARTICLE_STAGE_BARCODE;

            clearTopicMessage(topic);

            // The filter restricts the stage list to the scanned stage id, so resolveStatus sees
            // zero or one match for a unique id.
            String message = "tArticleStages._id = " + articleStageId;

            // Stored per topic so a later reload of the barcode topic reapplies the same filter.
            activityMap.put(topic, message);

            refreshTask = new OrderLoadTask(activity, operationId, message);
            refreshTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
        }

        void reloadTopic() {
            loadTopic(null);
        }

        void loadTopic(Integer scanId) {
            // While a barcode operation is in progress a reload only asks that task to stop and
            // returns without starting a new load.
            if (refreshTask != null && refreshTask.isRunning()) {
                refreshTask.requestCancel();
                return;
            }

            cancelTopicTask();

            ListEntityType topic = this.topic;

            // A missing first topic is logged and nothing is loaded; the loading flags stay as
            // they were.
            if (topic == null) {
                ErrorLogger.log(TAG, "ERRORE", "actualTopic NULL", "it.mimedex.iriday.LavoriActivity.LavoriHeadless", "avviaPopolaLavoriTask");
            } else {
                loading = true;
                busy = false;
                refreshing = false;

                String title = activityMap.containsKey(topic) ? (String) activityMap.get(this.topic) : null;
                String params = topicCache.containsKey(this.topic) ? (String) topicCache.get(this.topic) : null;

                refreshTask = new OrderLoadTask(this.topic, title, params, scanId);
                refreshTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
            }
        }

        /**
         * Loads the reports of one day: the range runs from the stored calendar time to the same
         * time 24 hours later by day of year.
         */
        void loadCalendarRange() {
            cancelCalendarTask();

            dataLoaded = true;
            barcodeDone = false;
            cancelled = false;

            // calendar is set in onActivityCreated only in DEFERRED_REPORT_INSERT mode; in other
            // modes it stays null and this line throws.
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

                if (networkState.getMesMode() == ExecutionMode.DEFERRED_REPORT_INSERT) {
                    calendar = ArrayHelper.today();
                }
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // getArguments() is assumed non-null here; the fragment must be created with
            // arguments.
            Integer userId = getArguments().containsKey("userId") ? Integer.valueOf(getArguments().getInt("userId")) : null;
            ExecutionMode cmd = (ExecutionMode) getArguments().getSerializable("mesMode");
            ExportScope state = (ExportScope) getArguments().getSerializable("navigation");
            topic = (ListEntityType) getArguments().getSerializable("firstTopic");
            // The login expiration defaults to 60 when the argument is absent.
            int minutes = getArguments().getInt("loginExpiration", 60);

            if (getArguments().containsKey("machineBoundId")) {
                pendingAction = new DialogAction(getArguments().getInt("machineBoundId"));
            }

            articleData = (MachineViewType) getArguments().getSerializable("navigationPath");

            // navigationPath is required; without it the fragment fails at creation rather than
            // later in loading.
            if (articleData == null) {
                throw new RuntimeException("navigationPath null");
            } else {
                networkState = new ReportData(userId, cmd, state, Integer.valueOf(minutes));
            }
        }

        @Override
        public void onDestroy() {
            cancelTasks();

            super.onDestroy();
        }

        @Override
        public void onDestroyView() {
            reset();

            super.onDestroyView();
        }

        @Override
        public void onPause() {
            stopUpdates();

            super.onPause();
        }

        /**
         * Each task is cancelled without interrupting its thread. An ongoing task is marked
         * CANCELLED first, and the activity's progress UI is dismissed only while an activity is
         * attached.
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
            return BitmapLoader.loadImage(path, ImageSizes.maxWidth, ImageSizes.maxHeight);
        }

        /**
         * A current topic takes precedence over the selected key; null means nothing is selected.
         */
        public ActualActivity getSelectedItem() {
            if (currentTopic != null) return currentTopic;
            if (selectedKey == null) return null;
            return (ActualActivity) activityByKey.get(selectedKey);
        }

        public Integer getMachineBoundId() {
            return pendingAction == null ? null : pendingAction.machineId;
        }

        /**
         * Linear search by key; returns null for a null id or an unknown key instead of -1.
         */
        public Integer indexOfItem(String id) {
            if (id == null) return null;

            for (int i = 0; i < activities.size(); i++) {
                if (id.equals(((ActualActivity) activities.get(i)).key))
                    return i;
            }

            return null;
        }

        public void clearTopicMessage(ListEntityType topic) {
            topicCache.remove(topic);
        }

        /**
         * Clears the cached lists, filters and the machine binding so the next load starts from
         * scratch.
         */
        void clearAll() {
            topicCache.clear();
            activityMap.clear();
            selectedIds.clear();
            articles.clear();
            productionOrders.clear();
            articles2.clear();
            articleStages.clear();
            articlesById.clear();
            machines.clear();
            machineDetails.clear();
            articleStageGroups.clear();
            groupedArticleStages.clear();
            dateFilter.clear();

            helper.clear();

            pendingAction = null;
        }

        public void setTopicMessage(ListEntityType topic, String message) {
            topicCache.put(topic, message);
        }

        /**
         * Any preassigned machine allows the start at once. Otherwise the first machine's list
         * filter decides, so machines must hold at least one entry.
         */
        private boolean canStartTopic(StageInfo stageData, MachineDetail machineData) {
            if (stageData.preassignedMachines.size() > 0)
                return true;

            MachineListFilter licenseType = ((MachineRef) stageData.machines.get(0)).listFilter;

            switch (licenseType) {
                case FREE_FULL_MACHINES:
                    return true;
                default:
                    // Set when the stage is open and the current user is not active on it, but the
                    // start state blocks joining.
                    boolean pauseStage = stageData.statusCode == 1 && !stageData.currentUserActive
                            && (stageData.startState == ActivityStartState.NOT_STARTABLE_MAX_USERS_NR
                                    || stageData.startState == ActivityStartState.NOT_STARTABLE_JOINABLE_ONLY_NOT_SUPERVISED_UNAVAILABLE);

                    // More than one user already on this machine
                    boolean startPause = !machineData.multiUser && stageData.usersByMachine.get(machineData.id) != null
                            && ((HashSet) stageData.usersByMachine.get(machineData.id)).size() > 1;

                    // All three conditions must hold: the machine is not excluded, the join is
                    // blocked as above, and a single-user machine already has more than one user.
                    return !stageData.excludedMachines.contains(machineData.id) && pauseStage && startPause;
            }
        }
    }
}
