package it.mimedex.iriday;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class LavoriActivity extends BaseActivity implements ActivityDialog.ActivityListener, OptionsDialog.DialogListener {

    /**
     * Holds the machine selection mode, starting at NULL, and the article stage of the current
     * load.
     */
    private static class LoadState {
        MachineSelection.MachineSelectionMode status;
        StageKey articleStage;

        private LoadState() {
            status = MachineSelection.MachineSelectionMode.NULL;
        }
    }

    public static class LavoriHeadless extends BaseHeadlessFragment implements Endpoint.ReportListener {
        public String searchText;
        int pendingCount;
        public WorkData workData;
        public final SyncLock dataLock;
        public final SyncLock fetchLock;
        boolean busy;
        boolean loading;
        boolean refreshing;
        LavoriActivity.LoadState loadState;
        HashSet selectedIds;
        boolean barcodeDone;
        boolean cancelled;
        boolean dataLoaded;
        boolean firstLoad;
        public Endpoint helper;
        public List contacts;
        public List groups;
        public List articles;
        public List productionOrders;
        public List articles2;
        public List articleStages;
        public volatile Integer currentStageId;

        public LavoriHeadless() {
            dataLock = new SyncLock();
            fetchLock = new SyncLock();
            busy = false;
            loading = false;
            refreshing = false;
            loadState = new LavoriActivity.LoadState();
            selectedIds = new HashSet<>();
            barcodeDone = false;
            cancelled = false;
            dataLoaded = false;
            firstLoad = true;
            helper = new Endpoint(this);
            contacts = new ArrayList<>();
            groups = new ArrayList<>();
            articles = new ArrayList<>();
            productionOrders = new ArrayList<>();
            articles2 = new ArrayList<>();
            articleStages = new ArrayList<>();
            currentStageId = null;
        }

        class SyncLock {
            private SyncLock() {
            }
        }

        /**
         * Loads machines, their scopes and their running and paused activities from the content
         * provider on a background thread.
         */
        public class OrderLoadTask extends AsyncTask<Void, Void, Void> {
            private volatile LavoriActivity.LoadState state;
            ContentResolver resolver;
            volatile NavigationFilter dataSource;
            private volatile Integer resultCode = null;
            private volatile boolean barcodeHandled;
            private boolean cancelRequested;
            String locale;
            volatile List ordersResult;
            volatile List articlesResult;
            volatile List productionOrders;
            volatile List orderGroupsResult;
            volatile List contactsResult;
            volatile List machines;
            volatile SparseArray<MachineEntry> equipmentStatuses;
            boolean ready;
            private final int accentColor;
            ExecutionMode config;
            ExportScope filter;
            Integer userId;
            private Activity activity;
            volatile String searchValue;
            volatile String filterText;

            void loadData() {
                // Both collections are rebuilt on every load; machines keeps insertion order until
                // sorted, and equipmentStatuses indexes the same entries by machine id.
                machines = new ArrayList<>();
                equipmentStatuses = new SparseArray<>();
                // The locale is passed to the machine query so descriptions come back in the
                // device language.
                String currentLocale = Locale.getDefault().toString();

                // machine scopes for machines

                {
                    String[] scopeProjection = new String[]{
                            "tArticleStages.MachineScopeId AS _machineScopeId",
                            "vArticleStageTargetsWrap.MachineId AS _targetMachineId",
                            "vArticleStageTargetsWrap.UserId AS _targetUserId",

                    };

                    // The clauses are concatenated in this order; activeClause is appended without
                    // a leading AND, so it must supply its own connector.
                    String scopeFilterText =
                            "tArticleStages.MachineScopeId IS NOT NULL AND " +
                                    dataSource.stageClause() + " AND " + dataSource.machineClause() +
                                    " AND " + dataSource.userClause() + dataSource.activeClause()
                                    + " AND " + dataSource.stateClause();

                    // The group and scope clauses are added only when the filter has a group or a
                    // dummy entry.
                    if (dataSource.dataLock.filter.group != null)
                        scopeFilterText += " AND " + dataSource.groupClause();
                    if (dataSource.dataLock.filter.hasDummy())
                        scopeFilterText += " AND " + dataSource.scopeClause();
                    Uri machineScopeUri;
                    machineScopeUri =
                            IridayProvider.ProviderQueryUri.MACHINE_SCOPES_FOR_MACHINE_NAV.getUri().
                                    buildUpon().
                                    appendQueryParameter("distinct", "true").
                                    build();

                    SparseArray<HashSet<Integer>> scopes =
                            new SparseArray<>();
                    HashSet<Integer> multiScopeMachines = new HashSet<>();
                    HashSet<Integer> userTargetMachines = new HashSet<>();
                    Cursor cursor = null;

                    try {
                        cursor = resolver.query(machineScopeUri, scopeProjection, scopeFilterText, null, null);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                // Here cancellation only breaks the loop so the cursor still
                                // closes in finally; later loops return, which also runs finally.
                                if (isCancelled())
                                    break;
                                int scopeId = cursor.getInt(cursor.getColumnIndex("_machineScopeId"));
                                HashSet<Integer> scopeMachines = scopes.get(scopeId);
                                if (scopeMachines == null) {
                                    scopeMachines = new HashSet<>();
                                    scopes.put(scopeId, scopeMachines);
                                }
                                Integer machineId = null;
                                if (!cursor.isNull(cursor.getColumnIndex("_targetMachineId")) &&
                                        !cursor.isNull(cursor.getColumnIndex("_targetUserId"))) {
                                    machineId = cursor.getInt(cursor.getColumnIndex("_targetMachineId"));
                                    userTargetMachines.add(machineId);
                                }
                                // A scope with any row lacking a user-and-machine target becomes
                                // unrestricted: its set is emptied and it is marked so later
                                // targeted rows are ignored. An empty set therefore means every
                                // machine of that scope matches, not none.
                                if (!multiScopeMachines.contains(scopeId)) {
                                    if (machineId != null) {
                                        scopeMachines.add(machineId);
                                    } else {
                                        scopeMachines.clear();
                                        multiScopeMachines.add(scopeId);
                                    }
                                }
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    // Cancellation is checked between queries as well as per row, so a cancelled
                    // load leaves machines partially filled and returns early.
                    if (isCancelled())
                        return;

                    // macchine

                    String[] machineProjection =
                            new String[]{
                                    "vMachinesWrap._id AS _machineId",
                                    "vMachinesWrap.Code AS _machineCode",
                                    "vMachinesWrap.ExpertiseAreaId AS _MachineExpertiseAreaId",
                                    "tMachineTypesForMachineScopes.MachineScopeId AS _machineScopeId",
                                    "vMachineStates.IsRunning AS _isMachineRunning",
                                    "tMachineDescriptions.Description AS _machineDescription",
                                    "tMachineTypes.IsAutomatic AS _isMachineAutomatic",
                                    "tMachineTypes.IsExclusive AS _isMachineExclusive",
                                    "vUserMachinePairings.IsValid AS _pairingValid",
                                    "vUserMachinePairings.HasOtherMachineTypeMatch AS _pairingOtherMachineTypeMatch",
                                    "vUserMachinePairings.HasOtherUserMatch AS _pairingOtherUserMatch",
                            };

                    Uri machineUri =
                            IridayProvider.ProviderQueryUri.MACCHINE_NAV.getUri().
                                    buildUpon().
                                    appendQueryParameter("locale", currentLocale).
                                    appendQueryParameter("distinct", "true").
                                    build();

                    String machineFilterText = "vUserMachinePairings.UserId = " + dataSource.getUserId();

                    String clause = dataSource.clauseForMachines();

                    // The same machine clause is reused for the activity query below, so both
                    // queries are restricted alike.
                    if (!TextUtils.isEmpty(clause))
                        machineFilterText += " AND " + clause;

                    String optional = dataSource.optionalClause();

                    // A null optional clause is skipped, but an empty one would still add a
                    // dangling AND.
                    if (optional != null)
                        machineFilterText += " AND " + optional;

                    try {
                        cursor = resolver.query(machineUri, machineProjection, machineFilterText, null, null);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                if (isCancelled())
                                    return;
                                int machineId = cursor.getInt(cursor.getColumnIndex("_machineId"));
                                MachineEntry machine;
                                machine = equipmentStatuses.get(machineId);
                                // Machine attributes are read only from the first row per machine;
                                // later rows for the same id only contribute their scope.
                                if (machine == null) {
                                    machine = new MachineEntry();
                                    equipmentStatuses.put(machineId, machine);
                                    machines.add(machine);
                                    machine.id = machineId;
                                    machine.code = cursor.getString(cursor.getColumnIndex("_machineCode"));
                                    if (!cursor.isNull(cursor.getColumnIndex("_MachineExpertiseAreaId")))
                                        machine.expertiseAreaId = cursor.getInt(cursor.getColumnIndex("_MachineExpertiseAreaId"));
                                    machine.exclusive = cursor.getInt(cursor.getColumnIndex("_isMachineExclusive")) == 1;
                                    machine.description = cursor.getString(cursor.getColumnIndex("_machineDescription"));
                                    machine.manual = cursor.getInt(cursor.getColumnIndex("_isMachineAutomatic")) == 0;
                                    machine.running = cursor.getInt(cursor.getColumnIndex("_isMachineRunning")) == 1;

                                    // An invalid pairing gets a status from the other-user flag,
                                    // but the conflict is suppressed when the current user is an
                                    // explicit target of that machine in some stage.
                                    if (cursor.getInt(cursor.getColumnIndex("_pairingValid")) == 0) {
                                        if (cursor.getInt(cursor.getColumnIndex("_pairingOtherUserMatch")) == 1) {
                                            machine.pairingStatus = PairingStatus.HAS_OTHER_MACHINE_TYPE_MATCH;
                                            if (!userTargetMachines.contains(machineId))
                                                machine.pairingConflict = PairingConflict.PAIRED_TO_OTHER_USER;
                                        } else {
                                            machine.pairingStatus = PairingStatus.HAS_OTHER_USER_MATCH;
                                            if (!userTargetMachines.contains(machineId))
                                                machine.pairingConflict = PairingConflict.PAIRED_TO_OTHER_MACHINE;
                                        }
                                    }
                                }
                                // The machine query can return one row per scope of the machine
                                // type, so matching is retried on each row until one scope
                                // succeeds.
                                if (!machine.scopeMatched) {
                                    int scopeId = cursor.getInt(cursor.getColumnIndex("_machineScopeId"));
                                    HashSet<Integer> scopeMachines = scopes.get(scopeId);
                                    // A machine matches when its scope appeared in the first query
                                    // and either places no machine restriction (empty set) or
                                    // lists this machine. A scope absent from the first query
                                    // never matches.
                                    if (scopeMachines != null &&
                                            (scopeMachines.isEmpty() ||
                                                    scopeMachines.contains(machineId))) {
                                        machine.scopeMatched = true;
                                    }
                                }
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    // Statuses are applied before the activity queries, so they reflect machines
                    // without their activity lists filled in yet.
                    dataSource.applyEquipmentStatuses(equipmentStatuses, null);

                    if (isCancelled())
                        return;

                    // activities

                    String[] activityProjection = new String[]{
                            "tActualActivities._id AS _actualActivityId",
                            "tActualActivities.SyncKey AS _actualActivitySyncKey",
                            "tActualActivities.StartUserId AS _actualActivityStartUserId",
                            "tActualActivities.MachineId AS _machineId",
                            "tActualActivities.IsSupervised AS _IsSupervised",
                            "tActualActivities.IsDummyUser AS _IsDummyUser",
                            "tArticleStages._id AS _articleStageId",
                            "tArticleStages.StageCode AS _articleStageCode",
                            "tArticleStages.RoleId AS _roleId",
                            "tArticleStages.ArticleStageTypologyId",
                            "tArticles.ArticleCode AS _articleCode",
                            "aProductionOrders.ArticleCode AS _productionOrderCode",
                            "aArticleModels.ArticleCode AS _modelArticleCode",
                            "aProductionOrderModels.ArticleCode AS _productionOrderModelArticleCode",
                            "vArticleStageTargetsWrap.UserId AS _targetUserId",
                            "vArticleStageTargetsWrap.MachineId AS _targetMachineId",
                            "tArticleStageGroups._id AS _articleStageGroupId",
                            "tArticleStageGroups.Code AS _articleStageGroupCode",
                    };

                    String activityFilterText =
                            "tActualActivities.EndTimestamp IS NULL AND " +
                                    "tActualActivities.GroupArticleStageActualActivitySyncKey" +
                                    " IS NULL" + dataSource.activeClause();

                    if (!TextUtils.isEmpty(clause))
                        activityFilterText += " AND " + clause;

                    SparseArray<ActivityRecord> activities =
                            new SparseArray<>();

                    try {
                        cursor = resolver.query(IridayProvider.ProviderQueryUri.ACTIVITIES_FOR_MACHINE_NAV.getUri(), activityProjection,
                                activityFilterText, null, null);

                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                if (isCancelled())
                                    return;
                                int actualActivityId = cursor.getInt(cursor.getColumnIndex("_actualActivityId"));
                                ActivityRecord activity = activities.get(actualActivityId);
                                if (activity == null) {
                                    activity = new ActivityRecord();
                                    activities.put(actualActivityId, activity);
                                    activity.machineId = cursor.getInt(cursor.getColumnIndex("_machineId"));
                                    activity.supervised = cursor.getInt(cursor.getColumnIndex("_IsSupervised")) == 1;
                                    // Comparing a primitive int to the Integer userId unboxes
                                    // userId, so a null userId throws here.
                                    activity.startedByUser = cursor.getInt(cursor.getColumnIndex("_actualActivityStartUserId")) == userId;
                                    activity.dummyUser = cursor.getInt(cursor.getColumnIndex("_IsDummyUser")) == 1;
                                    activity.roleId = cursor.getInt(cursor.getColumnIndex("_roleId"));
                                    activity.syncKey = cursor.getString(cursor.getColumnIndex("_actualActivitySyncKey"));
                                    activity.stageId = cursor.getInt(cursor.getColumnIndex("_articleStageId"));
                                    activity.stageCode = cursor.getString(cursor.getColumnIndex("_articleStageCode"));
                                    activity.articleCode = cursor.getString(cursor.getColumnIndex("_articleCode"));
                                    activity.orderCode = cursor.getString(cursor.getColumnIndex("_productionOrderCode"));
                                    activity.modelCode = cursor.getString(cursor.getColumnIndex("_modelArticleCode"));
                                    activity.orderModelCode = cursor.getString(cursor.getColumnIndex("_productionOrderModelArticleCode"));
                                    if (!cursor.isNull(cursor.getColumnIndex("_articleStageGroupId"))) {
                                        activity.inGroup = true;
                                        activity.groupCode = cursor.getString(cursor.getColumnIndex("_articleStageGroupCode"));
                                    }
                                }
                                // Rows repeat per target of the stage; once one row matches, later
                                // rows are skipped so eligible keeps the value from the matching
                                // row.
                                if (!activity.targetMatched) {
                                    Integer targetUserId = null;
                                    boolean userOk = true;
                                    if (!cursor.isNull(cursor.getColumnIndex("_targetUserId"))) {
                                        targetUserId = cursor.getInt(cursor.getColumnIndex("_targetUserId"));
                                        // A null target user or machine is a wildcard. For
                                        // example, target user null and machine 7 matches any user
                                        // on machine 7, but eligible stays false because both
                                        // targets are needed for it.
                                        userOk = targetUserId.equals(userId);
                                    }
                                    Integer targetMachineId = null;
                                    boolean machineOk = true;
                                    if (!cursor.isNull(cursor.getColumnIndex("_targetMachineId"))) {
                                        targetMachineId = cursor.getInt(cursor.getColumnIndex("_targetMachineId"));
                                        // Unboxes targetMachineId to compare as int, so ids above
                                        // the Integer cache range still compare by value.
                                        machineOk = activity.machineId == targetMachineId;
                                    }
                                    if (userOk && machineOk) {
                                        activity.targetMatched = true;
                                    }
                                    // Eligible requires both targets to be present and matched, so
                                    // it can let an activity through in the classification below
                                    // even when the machine pairing is not valid.
                                    activity.eligible = targetUserId != null && targetMachineId != null && activity.targetMatched;
                                }
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    for (int i = 0; i < activities.size(); i++) {
                        ActivityRecord activity = activities.valueAt(i);
                        ActivityEntry activityEntry = new ActivityEntry(activity.inGroup);
                        MachineEntry machine;
                        machine = equipmentStatuses.get(activity.machineId);
                        // Activities on machines not returned by the machine query are dropped.
                        if (machine != null) {
                            // Supervised activities started by this user always go to own
                            // activities, ahead of any role or target checks.
                            if (activity.startedByUser && activity.supervised) {
                                machine.ownActivities.add(activityEntry);
                            } else {
                                // A matching activity must be unsupervised, target-matched, in an
                                // allowed role, pass the supervised-only filter (which rejects
                                // activities started by others or by a dummy user), and be
                                // eligible or on a validly paired machine. Everything else falls
                                // into other activities.
                                if (activity.targetMatched && !activity.supervised && dataSource.dataLock.roles.allowed.contains(activity.roleId) && !(dataSource.dataLock.filter.supervisedOnly &&
                                        (!activity.startedByUser || activity.dummyUser)) &&
                                        (activity.eligible || machine.pairingStatus == PairingStatus.IS_VALID)) {
                                    machine.matchingActivities.add(activityEntry);
                                    if (!machine.hasDummyActivity && activity.dummyUser) {
                                        machine.hasDummyActivity = true;
                                    }
                                } else {
                                    machine.otherActivities.add(activityEntry);
                                    if (!machine.hasUnsupervised &&
                                            !activity.supervised && activity.dummyUser) {
                                        machine.hasUnsupervised = true;
                                    }
                                }
                            }
                            activityEntry.supervised = activity.supervised;
                            activityEntry.dummyUser = activity.dummyUser;
                            activityEntry.syncKey = activity.syncKey;
                            activityEntry.stageId = activity.stageId;
                            activityEntry.stageCode = activity.stageCode;
                            activityEntry.articleCode = activity.articleCode;
                            activityEntry.orderCode = activity.orderCode;
                            activityEntry.modelCode = activity.modelCode;
                            activityEntry.orderModelCode = activity.orderModelCode;
                            activityEntry.groupCode = activity.groupCode;
                        }
                    }

                    // attivita sospese

                    String[] pausedProjection = new String[]{
                            "tActualActivities.SyncKey AS _actualActivitySyncKey",
                            "tActualActivities.MachineId AS _machineId",
                            "tActualActivities.IsSupervised AS _IsSupervised",
                            "tArticleStages._id AS _articleStageId",
                            "tArticleStages.StageCode AS _articleStageCode",
                            "tArticles.ArticleCode AS _articleCode",
                            "aProductionOrders.ArticleCode AS _productionOrderCode",
                            "aArticleModels.ArticleCode AS _modelArticleCode",
                            "aProductionOrderModels.ArticleCode AS _productionOrderModelArticleCode",
                            "tArticleStageGroups._id AS _articleStageGroupId",
                            "tArticleStageGroups.Code AS _articleStageGroupCode",
                    };

                    // Paused activities are only shown if they ended within the last 24 hours: 24
                    // * 60 * 60 * 1000 = 86,400,000 milliseconds before now.
                    long earliest = Clock.now() - 24 * 60 * 60 * 1000;

                    // Excludes stages that already have an open activity on the same machine,
                    // unless it is supervised by someone else, and stages with a pending requested
                    // event of type 1, so a paused entry never duplicates running work.
                    String pausedActualFiltertext =
                            "vLastPausedActualActivities.UserId = " + userId +
                                    " AND tArticleStages.IsDone = 0" +
                                    " AND tActualActivities.IsDummyUser = 0" +
                                    " " +
                                    " AND tActualActivities.IsDeferred = 0" +
                                    " AND tActualActivities.EndTimestamp > " + earliest +
                                    " AND NOT EXISTS" + " (" +
                                    "SELECT 1" + " FROM tActualActivities" + " _xx" +
                                    " WHERE " + "_xx.ArticleStageId" + " = " + "_articleStageId" +
                                    " AND " + "_xx.EndTimestamp" + " IS NULL" +
                                    " AND " + "_xx.MachineId" + " = " + "_machineId" +
                                    " AND (" + "_xx.IsSupervised" + " = 0" +
                                    " OR " + "_xx.StartUserId" + " = " + userId + ")" +
                                    ")" +
                                    " AND NOT EXISTS" + " (" +
                                    "SELECT 1" + " FROM tArticleStageRequestedEvents" + " _yy" +
                                    " WHERE " + "_yy.ArticleStageId" + " = " + "_articleStageId" +
                                    " AND " + "_yy.EventTypeId" + " = ";
                    pausedActualFiltertext += 1 + ")";
                    pausedActualFiltertext += " AND tActualActivities.GroupArticleStageActualActivitySyncKey IS NULL";
                    pausedActualFiltertext += dataSource.activeClause();
                    try {
                        cursor = resolver.query(IridayProvider.ProviderQueryUri.LAST_PAUSED_ACTIVITIES.getUri(), pausedProjection,
                                pausedActualFiltertext, null, null);

                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                if (isCancelled())
                                    return;
                                int machineId = cursor.getInt(cursor.getColumnIndex("_machineId"));
                                MachineEntry machine;
                                machine = equipmentStatuses.get(machineId);
                                // Paused activities on machines outside the loaded list are
                                // skipped.
                                if (machine == null)
                                    continue;
                                ActivityEntry activityEntry = new ActivityEntry(!cursor.isNull(cursor.getColumnIndex("_articleStageGroupId")));
                                machine.pausedActivities.add(activityEntry);
                                activityEntry.supervised = cursor.getInt(cursor.getColumnIndex("_IsSupervised")) == 1;
                                activityEntry.syncKey = cursor.getString(cursor.getColumnIndex("_actualActivitySyncKey"));
                                activityEntry.stageId = cursor.getInt(cursor.getColumnIndex("_articleStageId"));
                                activityEntry.stageCode = cursor.getString(cursor.getColumnIndex("_articleStageCode"));
                                activityEntry.articleCode = cursor.getString(cursor.getColumnIndex("_articleCode"));
                                activityEntry.orderCode = cursor.getString(cursor.getColumnIndex("_productionOrderCode"));
                                activityEntry.modelCode = cursor.getString(cursor.getColumnIndex("_modelArticleCode"));
                                activityEntry.orderModelCode = cursor.getString(cursor.getColumnIndex("_productionOrderModelArticleCode"));
                                if (!cursor.isNull(cursor.getColumnIndex("_articleStageGroupId"))) {
                                    activityEntry.groupCode = cursor.getString(cursor.getColumnIndex("_articleStageGroupCode"));
                                }
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    // Each machine is reset and its lists sorted before own and matching
                    // activities are registered as sources, so sources see the sorted order.
                    for (MachineEntry machine : (List<MachineEntry>) machines) {
                        machine.reset();
                        machine.ownActivities.sort();
                        machine.matchingActivities.sort();
                        machine.pausedActivities.sortBy(new ActivityEntry.ActivityComparator());
                        machine.otherActivities.sort();
                        machine.sources.addSource(machine.ownActivities);
                        machine.sources.addSource(machine.matchingActivities);
                    }

                    if (isCancelled())
                        return;

                    // Sorting the machine list must precede the index search below, since
                    // pendingCount stores a position in the sorted list.
                    Collections.sort(machines);

                    // Finds the position of the machine whose id equals currentStageId and clears
                    // the field so the lookup runs only once; if none matches, pendingCount keeps
                    // its previous value.
                    if (LavoriHeadless.this.currentStageId != null) {
                        for (int i = 0; i < machines.size(); i++) {
                            // Integer compared to an int id unboxes, so this compares by value.
                            if (currentStageId == ((MachineEntry) machines.get(i)).id) {
                                pendingCount = i;
                                break;
                            }
                        }
                        currentStageId = null;
                    }
                }


            }
        }
    }
}
