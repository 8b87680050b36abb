package it.mimedex.iriday;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LavoriActivity extends BaseActivity
        implements ActivityCallbacks.ActivityListener, DialogCallbacks.DialogListener {

    public ActivityContext session;
    Integer pendingMachineId = null;
    View rootView;
    private DialogFragment dialog;

    private static class LoadState {
        StageCompletion.CompletionState status;
        StageKey articleStage;

        LoadState() {
            this.status = StageCompletion.CompletionState.NULL;
        }
    }

    public static class LavoriHeadless extends BaseHeadlessFragment implements Endpoint.ReportListener {

        protected final static String TAG = LogFactory.tag("LavoriHeadless");
        public String selectedKey;
        OrderLoadTask refreshTask;
        ReportData networkState;
        public MachineViewType articleData;
        public StageLoader barcodeScanner;
        public final SyncLock dataLock = new SyncLock();
        public final SyncLock fetchLock = new SyncLock();
        boolean busy = false;
        boolean loading = false;
        boolean dataLoaded = false;
        LavoriActivity.LoadState loadState = new LavoriActivity.LoadState();
        HashSet selectedIds = new HashSet<>();
        boolean barcodeDone = false;
        boolean refreshing = false;
        boolean cancelled = false;
        boolean firstLoad = true;
        public List groups = new ArrayList<>();
        public List productionOrders = new ArrayList<>();
        public List articles2 = new ArrayList<>();
        public List groupedArticleStages = new ArrayList<>();
        public List activities = new ArrayList<>();
        public Map activityByKey = new HashMap<>();
        public long lastUpdate = 0L;
        public ActualActivity currentTopic = null;
        Map activityMap = new HashMap<>();
        DialogAction pendingAction = null;
        TaskExecutionState executionState = initialExecutionState = TaskExecutionState.NOT_EXECUTED;

        class SyncLock {
            private SyncLock() {}
        }

        private class PopolaReportsTask extends AsyncTask<Void, Void, Void> {

            //region Fields
            private long startTime;
            private long endTime;
            int userId;

            volatile ReportData result;
            volatile List activities = new ArrayList();
            volatile Map activitiesByKey = new HashMap();
            volatile long totalDuration = 0;
            //endregion

            //region Constructor(s)
            public PopolaReportsTask(long startTime, long endTime) {
                this.startTime = startTime;
                this.endTime = endTime;
                userId = LavoriHeadless.this.networkState.getUserId();
            }
            //endregion

            //region Private Methods
            private void loadActivities() {
                final ContentResolver resolver = MyApplication.getContext().getContentResolver();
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
                // The user id and time bounds are joined into the SQL directly as numbers, with no
                // selection arguments. Rows with SyncState 3 are left out, and the range is
                // half-open: start is included, end is not.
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
                if (LavoriHeadless.this.networkState.isGiesse()) {
                    aliases = (String[]) AssetManagerHelper.extend(baseAliases, giesseAliases);
                } else {
                    aliases = (String[]) AssetManagerHelper.extend(baseAliases, standardAliases);
                    // Outside Giesse, activities that belong to a group article stage activity are
                    // left out, so only the top-level activity is listed.
                    selection += " AND tActualActivities.GroupArticleStageActualActivitySyncKey IS NULL";
                }
                final String sortOrder = "tActualActivities.CreatedTimestamp DESC";
                final String localeString = Locale.getDefault().toString();
                final Uri uri;
                if (LavoriHeadless.this.networkState.isGiesse()) {
                    uri = IridayProvider.ProviderQueryUri.GIESSE_REPORTS.getUri().buildUpon().appendQueryParameter("locale", localeString).build();
                } else {
                    uri = IridayProvider.ProviderQueryUri.REPORTS.getUri().buildUpon().appendQueryParameter("locale", localeString).build();
                }

                try {
                    cur = resolver.query(uri, aliases, selection, null, sortOrder);
                    // A null cursor leaves the task with no activities and a zero total. It does
                    // not signal an error.
                    if (cur == null) {
                        return;
                    }

                    final SparseArray<ArticleStageItem> stages = new SparseArray<>();
                    final SparseArray<ArticleItem> articles = new SparseArray<>();
                    final SparseArray<ProductionOrderItem> orders = new SparseArray<>();
                    final SparseArray<OrderItem> orders2 = new SparseArray<>();
                    final SparseArray<ContactItem> contacts = new SparseArray<>();
                    final SparseArray<MachineItem> machines = new SparseArray<>();
                    // Report ids already logged as having several produced quantities, so each
                    // inconsistent activity is reported to the error log once per load rather than
                    // once per extra row.
                    final HashSet<Integer> logged = new HashSet<>();

                    // Rows arrive newest first by creation time, so the activities list keeps that
                    // order and the first row seen for a sync key decides its produced quantity.
                    while (cur.moveToNext()) {
                        String activityKey = cur.getString(cur.getColumnIndex("_actualActivitySyncKey"));
                        ActualActivity activity = ((ActualActivity) this.activitiesByKey.get(activityKey));

                        // The query can return several rows per activity (one per produced
                        // quantity and one per linked order). Only the first row builds the
                        // activity; later rows only add orders or are dropped.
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
                                // In the Giesse layout the group columns are not selected, so
                                // every stage is treated as a normal stage there and the group id
                                // column is never read.
                                if (LavoriHeadless.this.networkState.isGiesse() || cur.isNull(cur.getColumnIndex("_articleStageGroupId"))) {
                                    stage.key = new StageKey(StageKind.NORMAL, stageId);
                                } else {
                                    stage.isGroup = true;
                                    stage.key = new StageKey(StageKind.GROUP, stageId);
                                    stage.groupCode = cur.getString(cur.getColumnIndex("_articleStageGroupCode"));
                                }

                                stage.code = cur.getString(cur.getColumnIndex("_articleStageCode"));
                                stage.description = cur.getString(cur.getColumnIndex("_articleStageDescription"));
                                stage.multiplyPerQuantity = cur.getInt(cur.getColumnIndex("_multiplyPerQuantity")) == 1;
                                if (LavoriHeadless.this.networkState.isGiesse()) {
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

                                // Group stages get no article. Line 339 follows
                                // activity.stage.article, so a group activity reaching it has no
                                // article to read.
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
                                        if (LavoriHeadless.this.networkState.isGiesse()) {
                                            article.code = code;
                                        } else if (artId == orderId) {
                                            article.code = baseArticleCode;
                                        } else {
                                            article.code = code;
                                            // A non-root article shows its own code with the model
                                            // code in brackets, for example "A100 (M100)", but
                                            // only when a model code exists and differs.
                                            if ((baseArticleCode != null) && ! baseArticleCode.equals(code)) {
                                                article.code = article.code + " (" + baseArticleCode + ")";
                                            }
                                        }
                                        article.unit = ComponentUnitReader.read(cur);
                                        if (!cur.isNull(cur.getColumnIndex("_articleQuantity"))) {
                                            long quantity = cur.getLong(cur.getColumnIndex("_articleQuantity"));
                                            stage.article.quantity = QuantityConverter.toQuantity(quantity);
                                        } else
                                            stage.article.quantity = BigDecimal.ZERO;

                                        String path = cur.getString(cur.getColumnIndex("_path"));
                                        if (path != null)
                                            article.image = LavoriHeadless.this.loadBitmap(path);

                                        // Commessa
                                        article.productionOrder = orders.get(orderId);
                                        if (article.productionOrder == null) {
                                            ProductionOrderItem shipOrder = new ProductionOrderItem();
                                            orders.put(orderId, shipOrder);
                                            article.productionOrder = shipOrder;
                                            shipOrder.id = orderId;
                                            if (LavoriHeadless.this.networkState.isGiesse()) {
                                                shipOrder.code = cur.getString(cur.getColumnIndex("orderGroupCode")) + " (" + cur.getString(cur.getColumnIndex("_orderCode")) + ")";
                                            } else {
                                                shipOrder.code = cur.getString(cur.getColumnIndex("_productionOrderCode"));
                                            }
                                        }
                                    }
                                }
                            }
                            // Quantità segnalata
                            if (!cur.isNull(cur.getColumnIndex("_producedQuantity"))) {
                                long quantity = cur.getLong(cur.getColumnIndex("_producedQuantity"));
                                activity.producedQuantity = QuantityConverter.toQuantity(quantity);
                                activity.producedQuantitySyncKey = cur.getString(cur.getColumnIndex("_producedQuantitySyncKey"));
                            } else {
                                activity.producedQuantity = BigDecimal.ZERO;
                            }

                            // Only finished activities with a positive span count, and
                            // machine-scoped stages count only when supervised. For example start
                            // 1000 and end 4600 add 3600 to the total, while an open activity or
                            // one ending at or before its start adds nothing.
                            if ((activity.endTimestamp != null) && (activity.endTimestamp > activity.startTimestamp) && (!activity.stage.hasMachineScope || activity.isSupervised)) {
                                totalDuration += activity.endTimestamp - activity.startTimestamp;
                            }
                            activity.updateState();
                        } else {
                            // Attività già letta: una quantità prodotta con SyncKey diverso viene segnalata e la riga scartata
                            String qtaKey = cur.getString(cur.getColumnIndex("_producedQuantitySyncKey"));
                            // A later row with a different produced quantity key is dropped before
                            // the order step, so orders joined only through that row are never
                            // linked to the activity.
                            if ((qtaKey != null) && ! qtaKey.equals(activity.producedQuantitySyncKey)) {
                                int reportId = cur.getInt(cur.getColumnIndex("_actualActivityId"));
                                if (! logged.contains(reportId)) {
                                    logged.add(reportId);
                                    String error = "ArticleStageProducedQuantities molteplici per deferred actualActivity" + " - syncKey : " + activityKey; //$NON-NLS-1$
                                    ErrorLogger.log(LavoriHeadless.TAG, "Dati incoerenti", error, "it.mimedex.iriday.LavoriActivity.LavoriHeadless.PopolaReportsTask", "popolaReports"); //$NON-NLS-1$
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
                                    order.contact.name = LavoriHeadless.this.getString(StringIds.missingContact);
                                else
                                    order.contact.name = cur.getString(cur.getColumnIndex("_contactName"));
                            }
                        }
                        // An order is linked to a production order only once, even though many
                        // rows repeat it. The id set guards the list against duplicates.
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
                // The report range is built before the rows are read. The read runs under dataLock
                // so that other users of that lock do not see the shared data while it is being
                // rebuilt.
                this.result = ReportData.create(this.userId, LavoriHeadless.this.networkState.getFrom(), LavoriHeadless.this.networkState.getTo(), false);

                synchronized (LavoriHeadless.this.dataLock) {
                    this.loadActivities();
                }
                return null;
            }

            /**
             * This runs on the main thread after the background load. It replaces the shared
             * activity list and map with the freshly built ones.
             */
            protected void applyReports(Void aVoid) {
                LavoriHeadless.this.networkState.update(this.result);
                LavoriHeadless.this.activities.clear();
                // The current topic is added first and counted on top of the loaded total. Its own
                // rows are not kept apart from the loaded set here, so the same span could be
                // counted twice.
                if (LavoriHeadless.this.currentTopic != null) {
                    LavoriHeadless.this.activities.add(LavoriHeadless.this.currentTopic);
                    if ((LavoriHeadless.this.currentTopic.endTimestamp != null) && (!LavoriHeadless.this.currentTopic.stage.hasMachineScope || LavoriHeadless.this.currentTopic.isSupervised)) {
                        this.totalDuration += LavoriHeadless.this.currentTopic.endTimestamp - LavoriHeadless.this.currentTopic.startTimestamp;
                    }
                } else if (LavoriHeadless.this.selectedKey != null) {
                    ActualActivity origin = ((ActualActivity) this.activitiesByKey.get(LavoriHeadless.this.selectedKey));
                    if (origin != null) {
                        origin.isCurrent = true;
                        ActualActivity previous = (ActualActivity) LavoriHeadless.this.activityByKey.get(LavoriHeadless.this.selectedKey);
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
                        // The selection is cleared when the selected activity no longer falls in
                        // the loaded range.
                        LavoriHeadless.this.selectedKey = null;
                    }
                }
                LavoriHeadless.this.activities.addAll(this.activities);
                LavoriHeadless.this.activityByKey = this.activitiesByKey;
                // The summed duration in milliseconds is stored as lastUpdate.
                LavoriHeadless.this.lastUpdate = this.totalDuration;
                LavoriHeadless.this.refreshing = false;
                LavoriHeadless.this.barcodeDone = true;
                LavoriHeadless.this.firstLoad = false;
                // The headless fragment may outlive its activity, so the UI callbacks run only
                // while one is attached.
                if (LavoriHeadless.this.getActivity() != null) {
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


        private class CompletionCheckTask extends AsyncTask<Void, Void, Void> {
            private volatile StageLoader.StageRequest request;
            private ContentResolver resolver;

            public CompletionCheckTask(StageLoader.StageRequest request) {
                this.resolver = MyApplication.getContext().getContentResolver();
                this.request = request;
            }


            protected Void checkStages(Void... params) {
                final StageLoader.StageResult result = this.request.result;

                // Checks run only for a completed stage. Each result field that is still null or
                // UNDEFINED is filled at most once, so running this again keeps earlier answers.
                if (result.status == StageStatus.COMPLETE) {
                    if ((result.mode == ExecutionMode.REAL_TIME) && (result.endSignatureMissing == null)) {
                        if (result.articleStage.checkEndSignature)
                            result.endSignatureMissing = ! StageDao.hasSignature(this.resolver, "tArticleStages", result.articleStage.id, SignatureType.SIGNATURE_FOR_END);
                        else
                            result.endSignatureMissing = false;
                    }
                    // Rilevazione dipendenti obbligatoria presente
                    if ((result.mode == ExecutionMode.REAL_TIME) && (result.employeesMissing == null)) {
                        final Settings.MandatoryMode attendanceRequired = LavoriHeadless.this.networkState.settings.attendanceMode;
                        if (attendanceRequired == Settings.MandatoryMode.DISABLED) {
                            result.employeesMissing = false;
                        } else {
                            if (MachineAccess.requiresEmployees(this.resolver, LavoriHeadless.this.getUserId(), result.articleStage.id))
                            {
                                // When attendance is always required the employees count as
                                // missing without a lookup. Otherwise the stage is checked for
                                // recorded employees, and they are optional unless the mode is
                                // mandatory.
                                if (attendanceRequired.always())
                                    result.employeesMissing = true; // Sicuramente mancanti
                                else
                                    result.employeesMissing = ! MachineAccess.hasEmployees(this.resolver, result.articleStage.id);
                                if (result.employeesMissing)
                                    result.employeesOptional = ! attendanceRequired.isMandatory();
                            } else
                                result.employeesMissing = false;
                        }
                    }
                    // Secondary stages are loaded only when no employee is missing. The result is
                    // unboxed here, so employeesMissing must already be set.
                    if ((result.mode == ExecutionMode.REAL_TIME) && ! result.employeesMissing) {
                        // Nessun controllo per articleStage secondarie se manca un dipendente obbligatorio
                        result.secondaryStages = MachineAccess.loadSecondaryStages(this.resolver, result.articleStage.id);
                    }
                    // Controllo datamatrix
                    if ((result.mode == ExecutionMode.REAL_TIME) && FeatureFlags.isBaselDatamatrixCheckEnabled() &&
                            result.datamatrixStatus == DatamatrixStatus.UNDEFINED)
                        {
                            // Datamatrix checking applies only to a non-group stage whose article
                            // is a model and whose stage has the feature turned on. Every other
                            // case is marked as not needed.
                            if (result.articleStage.isGroup() || (result.articleStage.article == null) ||
                                    ! result.articleStage.article.isModel() ||
                                    ! StageAccess.isEnabled(this.resolver, "tStages", result.articleStage.stageId, ConfigKey.BASEL_DATAMATRIX_CHECK_ON_ARTICLE_STAGE_COMPLETION))
                                result.datamatrixStatus = DatamatrixStatus.NOT_NEEDED;
                            else
                            {
                                result.datamatrixCodes = new DatamatrixCodes();
                                final String SQL_ARTICLES_QUERY =
                                        "SELECT _ar.ArticleCode, _afct.Value FROM tArticles _ar JOIN tArticles _mo ON _ar.ModelArticleId = _mo._id JOIN tArticlesFortArticleCodeTypes _afct ON _mo._id = _afct.ArticleId JOIN tArticleCodeTypes _ct ON _afct.ArticleCodeTypeId = _ct._id WHERE _ar.RootArticleId = "
                                        + result.articleStage.article.id + " AND _ct.Code = 'Controllo datamatrix' COLLATE NOCASE";
                                Cursor cursor = null;
                                try {
                                    cursor = this.resolver.query(IridayProvider.ProviderQueryUri.RAW_QUERY.getUri(), null, SQL_ARTICLES_QUERY, null, null);
                                    if (cursor != null) {
                                        while (cursor.moveToNext()) {
                                            String code = cursor.getString(cursor.getColumnIndex("ArticleCode")); //$NON-NLS-1$
                                            String value = cursor.getString(cursor.getColumnIndex("Value")); //$NON-NLS-1$
                                            if (value != null)
                                                value = value.trim();
                                            result.datamatrixCodes.codes.add(new DatamatrixCode(code, value));
                                        }
                                    }
                                } finally {
                                    if (cursor != null)
                                        cursor.close();
                                }
                                // No code means no check is needed, and several codes in the bill
                                // of materials are an error state. A single code must be at least
                                // 9 characters after trimming to be checked.
                                if (result.datamatrixCodes.codes.isEmpty())
                                    result.datamatrixStatus = DatamatrixStatus.NOT_NEEDED;
                                else if (result.datamatrixCodes.codes.size() == 1) {
                                    String text = ((DatamatrixCode) result.datamatrixCodes.codes.get(0)).value;
                                    if ((text != null) && (text.length() >= 9))
                                        result.datamatrixStatus = DatamatrixStatus.TO_BE_CHECKED;
                                    else
                                        result.datamatrixStatus = DatamatrixStatus.CODE_NOT_VALID;
                                } else
                                    result.datamatrixStatus = DatamatrixStatus.MULTIPLE_CODES_IN_BOM;
                            }
                        } else
                            result.datamatrixStatus = DatamatrixStatus.NOT_NEEDED;

                    // printLabel is filled once. A value set earlier, including false, is kept.
                    if (result.printLabel == null) {
                        // Verifica stampa etichetta
                        boolean print = false;
                        // A label prints only in real-time mode when the operation does not skip
                        // printing. Whether it prints depends on the completion mode for models or
                        // for other articles.
                        if ((result.mode == ExecutionMode.REAL_TIME) && ! result.operation.skipsLabelPrint()) {
                            final Settings.StageCompletionMode completionMode;
                            final boolean isModel = result.articleStage.article.isModel();
                            if (isModel)
                                completionMode = LavoriHeadless.this.networkState.settings.modelCompletionMode;
                            else
                                completionMode = LavoriHeadless.this.networkState.settings.completionMode;
                            switch (completionMode) {
                                case ARTICLE_STAGE_COMPLETION:
                                    print = (LavoriHeadless.this.networkState.settings.labelPrinting.isPrintEnabled(result.articleStage.printKey));
                                    break;
                                // In article completion mode the label prints only when no other
                                // stage of the same article is still open. This stage itself is
                                // left out of the query.
                                case ARTICLE_COMPLETION:
                                    // Verifico se l'articolo ha ancora fasi non concluse
                                    final String SQL_QUERY =
                                            "SELECT 1 FROM tArticleStages WHERE IsDone = 0 AND ArticleId = " + result.articleStage.article.id + " AND _id <> " + result.articleStage.id + " LIMIT 1";
                                    final ContentResolver resolver2 = MyApplication.getContext().getContentResolver();
                                    boolean hasOtherUncompleted = QuantityConverter.exists(resolver2, SQL_QUERY);
                                    print = ! hasOtherUncompleted;
                            }
                        }
                        result.printLabel = print;
                    }
                }
                return null;
            }

            protected void applyStages(Void data) {
                // The result is applied only while the task is still ONGOING. If the state changed
                // while this ran in the background, the finished result is discarded.
                if (LavoriHeadless.this.executionState == TaskExecutionState.ONGOING) {
                    LavoriHeadless.this.barcodeScanner = this.request.build();
                    LavoriHeadless.this.executionState = TaskExecutionState.EXECUTED;
                    final LavoriActivity activity = (LavoriActivity)LavoriHeadless.this.getActivity();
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
    }
}
