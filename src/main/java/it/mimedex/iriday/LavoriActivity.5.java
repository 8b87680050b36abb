package it.mimedex.iriday;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.SparseArray;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class LavoriActivity extends BaseActivity implements ListDialog.ActivityListener, MessageDialog.DialogListener {

    public ActivityContext session;

    private DialogFragment dialog;

    // Outcome of a barcode scan, kept until the list has been reloaded
    private static class LoadState {
        StageKey articleStage;
        BarcodeScanner.CompletionState status = BarcodeScanner.CompletionState.NULL;
    }

    public static class LavoriHeadless extends BaseHeadlessFragment implements it.mimedex.iriday.Endpoint.ReportListener {

        protected static final String TAG = LogUtils.tag("LavoriHeadless");

        HeadlessTask headlessTask;
        public volatile StageKey stageToSelect;
        int selectedPosition;
        StageFilter stageFilter;
        public MachineViewType articleData;

        public final SyncLock dataLock = new SyncLock();
        public final SyncLock fetchLock = new SyncLock();

        boolean busy = false;
        boolean loading = false;
        boolean refreshing = false;
        LavoriActivity.LoadState loadState = new LavoriActivity.LoadState();

        /**
         * Holds the ListEntityType of each load that has completed at least once.
         */
        HashSet doneSet = new HashSet<>();
        boolean cancelled = false;
        boolean reloadPending = false;
        boolean refreshPending = false;
        boolean firstLoad = true;

        public it.mimedex.iriday.Endpoint helper = new it.mimedex.iriday.Endpoint(this);

        public List contacts = new ArrayList<>();
        public List orderGroups = new ArrayList<>();
        public List orders = new ArrayList<>();
        public List productionOrders = new ArrayList<>();
        public List articles = new ArrayList<>();
        public List articleStages = new ArrayList<>();
        public SparseArray stagesById = new SparseArray<>();
        public SparseArray machineStages = new SparseArray<>();
        public List articleStageGroups = new ArrayList<>();
        public List groupedArticleStages = new ArrayList<>();
        public List machines = new ArrayList<>();
        public SparseArray machineDetails = new SparseArray<>();
        public SparseArray machineDetailsByMachine = new SparseArray<>();
        public DateFilter dateFilter = new DateFilter();

        public volatile Integer currentStageId = null;
        MachineItem machineSelected = null;
        boolean needsReload = true;

        class SyncLock {
            private SyncLock() {}
        }

        /**
         * Loads one entity type, given by articleStage, in the background, and publishes it in
         * handleResult.
         */
        public class PopolaLavoriTask extends AsyncTask {

            private volatile LavoriActivity.LoadState barcodeState;
            ContentResolver contentResolver;
            volatile DataSource dataSource2;
            private volatile Integer barcodeId = null;
            private volatile boolean barcodePending;
            private boolean reloadRequested;
            String locale;

            volatile List contactsResult;
            volatile List orderGroupsResult;
            volatile List ordersResult;
            volatile List productionOrdersResult;
            volatile List articlesResult;
            volatile List machinesResult;
            volatile SparseArray machineDetailsResult;

            boolean ready;
            private final int requestId;
            ExecutionMode config;
            TaskOptions options;
            Integer operatorId;
            volatile ListEntityType articleStage;
            private Activity activity;
            volatile String filterText;
            volatile String searchValue;

            /**
             * Publishes the background results on the calling thread. The shared lists are swapped
             * while holding fetchLock so that readers taking the same lock never see a list
             * half-filled. Most cases clear a list and refill it in place, which keeps outside
             * references to the list object valid. stagesById and machineDetailsByMachine are
             * sometimes replaced outright, so references to them must not be cached.
             */
            protected void handleResult(Void v) {
                LavoriHeadless.this.stageFilter.update(dataSource2.settings);
                LavoriHeadless.this.doneSet.add(articleStage);

                // fetchLock guards the shared result collections below. Writers and readers must
                // hold it.
                synchronized (LavoriHeadless.this.fetchLock) {
                    switch (articleStage) {
                        case CONTACTS:
                            {
                                LavoriHeadless.this.contacts.clear();
                                LavoriHeadless.this.contacts.addAll(contactsResult);
                                break;
                            }
                        case ORDER_GROUPS:
                            {
                                LavoriHeadless.this.orderGroups.clear();
                                LavoriHeadless.this.orderGroups.addAll(orderGroupsResult);
                                break;
                            }
                        case ORDERS:
                            {
                                LavoriHeadless.this.orders.clear();
                                LavoriHeadless.this.orders.addAll(ordersResult);
                                break;
                            }
                        case PRODUCTION_ORDERS:
                            {
                                LavoriHeadless.this.productionOrders.clear();
                                LavoriHeadless.this.productionOrders.addAll(productionOrdersResult);
                                break;
                            }
                        case ARTICLES:
                            {
                                LavoriHeadless.this.articles.clear();
                                LavoriHeadless.this.articles.addAll(articlesResult);
                                break;
                            }
                        case ARTICLE_STAGES:
                        case ARTICLE_STAGE_BARCODE:
                            {
                                // A barcode lookup reloads the same stage list as a normal
                                // ARTICLE_STAGES load, so both cases share this branch.
                                LavoriHeadless.this.articleStages.clear();
                                LavoriHeadless.this.articleStages.addAll(dataSource2.items);
                                LavoriHeadless.this.stagesById = dataSource2.stageById;
                                LavoriHeadless headless = LavoriHeadless.this;
                                // In the machine-activity view only the entry for the selected
                                // machine is updated, and the other machines' details are kept. In
                                // any other view the whole map is replaced.
                                if (headless.articleData == MachineViewType.MACHINES_ACTIVITIES) {
                                    MachineItem machine = headless.machineSelected;
                                    if (machine != null) {
                                        headless.machineDetailsByMachine.put(machine.id,
                                                (MachineDetail) dataSource2.machineById.get(LavoriHeadless.this.machineSelected.id));
                                        break;
                                    }
                                    ErrorLogger.report(LavoriHeadless.TAG, "Situazione non prevista",
                                            "case " + articleStage + " - machineSelected NULL",
                                            "it.mimedex.iriday.LavoryActivity.LavoriHeadless.PopolaLavoriTask",
                                            "onPostExecute");
                                    break;
                                }
                                headless.machineDetailsByMachine = dataSource2.machineById;
                                break;
                            }
                        case ARTICLE_STAGES_FOR_MACHINE_DETAIL:
                            {
                                LavoriHeadless.this.articleStages.clear();
                                LavoriHeadless.this.articleStages.addAll(dataSource2.items);
                                // These entries are merged into stagesById instead of replacing
                                // it, so stages loaded by an earlier result stay available. The
                                // same merge is used for groups and grouped stages below.
                                for (int i = 0; i < dataSource2.stageById.size(); i++) {
                                    LavoriHeadless.this.stagesById.put(dataSource2.stageById.keyAt(i),
                                            (ArticleStage) dataSource2.stageById.valueAt(i));
                                }
                                LavoriHeadless.this.machineStages = dataSource2.accessByStageId;
                                LavoriHeadless headless = LavoriHeadless.this;
                                MachineItem machine = headless.machineSelected;
                                if (machine != null) {
                                    headless.machineDetailsByMachine.put(machine.id,
                                            (MachineDetail) dataSource2.machineById.get(LavoriHeadless.this.machineSelected.id));
                                    break;
                                }
                                ErrorLogger.report(LavoriHeadless.TAG, "ERRORE",
                                        "case ARTICLE_STAGES_FOR_MACHINE_DETAIL - machineSelected NULL",
                                        "it.mimedex.iriday.LavoryActivity.LavoriHeadless.PopolaLavoriTask",
                                        "onPostExecute");
                                break;
                            }
                        case MACHINES:
                            {
                                LavoriHeadless.this.machines.clear();
                                LavoriHeadless.this.machines.addAll(machinesResult);
                                LavoriHeadless.this.machineDetails = machineDetailsResult;
                                LavoriHeadless.this.machineDetailsByMachine = dataSource2.machineById;
                                break;
                            }
                        case MACHINE_DETAIL:
                            {
                                LavoriHeadless headless = LavoriHeadless.this;
                                MachineItem machine = headless.machineSelected;
                                if (machine != null) {
                                    headless.machineDetailsByMachine.put(machine.id,
                                            (MachineDetail) dataSource2.machineById.get(LavoriHeadless.this.machineSelected.id));
                                } else {
                                    ErrorLogger.report(LavoriHeadless.TAG, "ERRORE", "case MACHINE_DETAIL - machineSelected NULL",
                                            "it.mimedex.iriday.LavoryActivity.LavoriHeadless.PopolaLavoriTask",
                                            "onPostExecute");
                                }
                                // The date range is taken from the detail load. stagesById is
                                // fully replaced here, unlike the merging cases.
                                LavoriHeadless.this.dateFilter.setRange(dataSource2.dateRange);
                                LavoriHeadless.this.stagesById = dataSource2.stageById;
                                break;
                            }
                        case ARTICLE_STAGE_GROUP:
                            {
                                LavoriHeadless.this.articleStageGroups.clear();
                                LavoriHeadless.this.articleStageGroups.addAll(dataSource2.items);
                                for (int i = 0; i < dataSource2.stageById.size(); i++) {
                                    LavoriHeadless.this.stagesById.put(dataSource2.stageById.keyAt(i),
                                            (ArticleStage) dataSource2.stageById.valueAt(i));
                                }
                                LavoriHeadless.this.machineDetailsByMachine = dataSource2.machineById;
                                break;
                            }
                        case GROUPED_ARTICLE_STAGES:
                            {
                                LavoriHeadless.this.groupedArticleStages.clear();
                                LavoriHeadless.this.groupedArticleStages.addAll(dataSource2.items);
                                for (int i = 0; i < dataSource2.stageById.size(); i++) {
                                    LavoriHeadless.this.stagesById.put(dataSource2.stageById.keyAt(i),
                                            (ArticleStage) dataSource2.stageById.valueAt(i));
                                }
                                LavoriHeadless.this.machineDetailsByMachine = dataSource2.machineById;
                                break;
                            }
                        default:
                            break;
                    }
                }

                // The state flags are reset before handlePendingActions runs, so the activity sees
                // the load as finished.
                LavoriHeadless headless = LavoriHeadless.this;
                headless.loading = false;
                headless.busy = true;
                headless.needsReload = false;

                // A barcode outcome is stored only when this task carried a barcode id. A NULL
                // status is logged and leaves the previous loadState in place, and an INSERTED
                // status also plays the feedback sound.
                if (barcodeId != null) {
                    barcodePending = false;
                    switch (barcodeState.status) {
                        case INSERTED:
                            new FeedbackPlayer().play();
                            LavoriHeadless.this.loadState = barcodeState;
                            break;
                        case NULL:
                            ErrorLogger.report(LavoriHeadless.TAG, "Situazione non prevista", "barcodeResultEnum NULL",
                                    "it.mimedex.iriday.LavoriActivity.LavoriHeadless.PopolaLavoriTask",
                                    "onPostExecute");
                            break;
                        default:
                            LavoriHeadless.this.loadState = barcodeState;
                            break;
                    }
                }

                // Without an attached activity the UI steps are skipped, and the results stay in
                // the fragment for the next attach.
                if (LavoriHeadless.this.getActivity() != null) {
                    ((LavoriActivity) LavoriHeadless.this.getActivity()).handlePendingActions();
                    // When a reload follows, the progress indicator stays visible so it does not
                    // flicker between the two loads.
                    if (!reloadRequested) {
                        ((LavoriActivity) LavoriHeadless.this.getActivity()).hideProgress(true);
                    }
                }
                // The activity reference is dropped so this task does not keep the activity alive.
                activity = null;

                // The reload starts only after the current results are published, so the new load
                // builds on the updated state.
                if (reloadRequested) {
                    LavoriHeadless.this.reloadTopic();
                }
                if (this.ready) {
                    LavoriHeadless.this.runPendingTasks();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return loadInBackground((Void[]) params);
            }

            void loadArticleStages(String where) {
                String stageWhere = dataSource2.stageWhere(where);
                if (LavoriHeadless.this.machineSelected != null) {
                    // When a machine is selected, stages are limited to that machine.
                    stageWhere = stageWhere + " AND vMachinesWrap._id = " + LavoriHeadless.this.machineSelected.id;
                }
                // Unless all machines are shown, keep only stages without a target machine or targeted at this one
                String fullWhere = !LavoriHeadless.this.stageFilter.includesAllMachines()
                        ? stageWhere
                        + " AND (vArticleStageTargetsWrap.MachineId IS NULL OR vArticleStageTargetsWrap.MachineId = vMachinesWrap._id)"
                        : stageWhere;
                dataSource2.loadStages(fullWhere);

                // stageToSelect is consumed once. If no item matches, selectedPosition keeps its
                // previous value, and the request is cleared either way.
                if (LavoriHeadless.this.stageToSelect != null) {
                    for (int i = 0; i < dataSource2.items.size(); i++) {
                        if (((StageEntry) dataSource2.items.get(i)).matches(LavoriHeadless.this.stageToSelect)) {
                            LavoriHeadless.this.selectedPosition = i;
                            break;
                        }
                    }
                    LavoriHeadless.this.stageToSelect = null;
                }
            }

            /**
             * Loads the stages for the selected machine, applies the ordinary-stage cap, resolves
             * operator access and restores the requested selection.
             */
            void loadMachineStages(String where) {
                dataSource2.loadMachineStages(where);

                // Limit the number of ordinary stages shown; the others are always kept
                Integer maxStages = dataSource2.settings.filter.maxNormalStages;
                // A null or negative maxNormalStages disables the cap, and every loaded stage is
                // kept.
                if (maxStages != null && dataSource2.settings.filter.maxNormalStages.intValue() >= 0) {
                    int max = dataSource2.settings.filter.maxNormalStages;
                    List extractedStages = new ArrayList<>();
                    // This dereferences machineSelected without a null check, so the machine-stage
                    // load expects a selected machine.
                    MachineDetail machineDetail = (MachineDetail) dataSource2.machineById.get(LavoriHeadless.this.machineSelected.id);
                    int normalStages = 0;
                    // Ordinary stages are capped at maxNormalStages, while rework stages and
                    // stages with stateId 3 or 4 are always kept and never counted. An ordinary
                    // stage counts toward the cap only when canStartTopic is false, so startable
                    // ones pass without using it. With max = 2 and ordinary stages A, B, C that
                    // cannot start and D that can, the loop keeps A and B, then skips C and D
                    // because the count has already reached 2.
                    for (StageEntry entry : (List<StageEntry>) dataSource2.items) {
                        ArticleStage stage = entry.stage;
                        boolean inSelection = stage.rework || stage.stateId == 4 || stage.stateId == 3;
                        if (!inSelection && normalStages >= max) {
                            continue;
                        }
                        extractedStages.add(entry);
                        if (!inSelection && !LavoriHeadless.this.canStartTopic(entry.stage, machineDetail)) {
                            normalStages++;
                        }
                    }
                    dataSource2.items = extractedStages;
                }

                // Access is resolved only when an operator is set and the user settings are ready.
                // Stages already in accessByStageId keep their cached value, and each missing
                // stage costs one resolveAccess query.
                if (operatorId != null && UserSettingsChecks.isReady(contentResolver)) {
                    for (StageEntry entry : (List<StageEntry>) dataSource2.items) {
                        if (dataSource2.accessByStageId.indexOfKey(entry.stage.id) < 0) {
                            dataSource2.accessByStageId.put(entry.stage.id,
                                    MachineAccess.resolveAccess(contentResolver, operatorId, entry.stage.id));
                        }
                    }
                }

                // Same one-shot selection as in loadArticleStages, applied to the capped list.
                if (LavoriHeadless.this.stageToSelect != null) {
                    for (int i = 0; i < dataSource2.items.size(); i++) {
                        if (((StageEntry) dataSource2.items.get(i)).matches(LavoriHeadless.this.stageToSelect)) {
                            LavoriHeadless.this.selectedPosition = i;
                            break;
                        }
                    }
                    LavoriHeadless.this.stageToSelect = null;
                }
            }

            /**
             * Builds one ArticleItem per distinct article, with that article's stages attached,
             * then sorts them with the current sort settings.
             */
            void loadArticles(String where) {
                // This load uses the current device locale, while contacts and orders use the
                // task's locale field.
                String currentLocale = Locale.getDefault().toString();
                // The result list is rebuilt from empty on each load, and handleResult copies it
                // into articles.
                this.articlesResult = new ArrayList<>();

                SparseArray entriesById = new SparseArray<>();
                SparseArray groupsById = new SparseArray<>();
                SparseArray stageMap = new SparseArray<>();
                SparseArray stageDetailMap = new SparseArray<>();

                String[] projection = {
                        "tArticles._id AS _articleId",
                        "tArticles.ArticleCode AS _articleCode",
                        "tArticles.IsRework AS _articleIsRework",
                        "aArticleModels._id AS _modelArticleId",
                        "aArticleModels.ArticleCode AS _modelArticleCode",
                        "aArticleModels.IsStockable AS _modelArticleIsStockable",
                        "tArticles.Quantity AS _articleQuantity",
                        "tArticles.RootArticleId AS _rootArticleId",
                        "vArticleStates.StateId AS articleStateId",
                        "vArticleProducedQuantities.ArticleProducedQuantity AS ArticleProducedQuantity",
                        "tArticleDescriptions.Description AS _articleDescription",
                        "COALESCE(tUnitDescriptions.TranslatedCodeForCompany,tUnitDescriptions.TranslatedCode,tUnits.Code) AS _unitCode",
                        "tUnits.IsInteger AS _unitIsInteger",
                        "tImages.StateId AS _imageStateId",
                        "tImages.Path AS _imagePath",
                        "tImages.ImageTimestamp AS _imageTimestamp",
                        "aProductionOrders._id AS _productionOrderId",
                        "aProductionOrders.ArticleCode AS _productionOrderCode",
                        "aProductionOrders.ProductionOrderPriority AS _productionOrderPriority",
                        "aProductionOrderModels._id AS _productionOrderModelArticleId",
                        "aProductionOrderModels.ArticleCode AS _productionOrderModelArticleCode",
                        "aProductionOrderDescriptions.Description AS _productionOrderDescription",
                        "tOrders._id AS _orderId",
                        "tOrders.Code AS _orderCode",
                        "tContacts._id AS _contactId",
                        "tContacts.Name AS _contactName",
                        "vArticleUserPriorities.Priority AS _userPriority",
                        "vArticleActiveUsers.UserId AS _activeUserId",
                        "aProductionOrders.PlannedStartTimestamp AS _productionOrderPlannedStart",
                        "vProductionOrderMinPlannedEndTimestamp.minPlannedEndTimestamp AS _productionOrderMinPlannedEnd"
                };

                String completeFilter = dataSource2.whereFor(where);
                // The distinct and locale parameters are passed to the provider on the query URI
                // rather than in the selection.
                Uri articleUri = IridayProvider.QueryUri.ARTICOLI.getUri().buildUpon()
                        .appendQueryParameter("distinct", "true")
                        .appendQueryParameter("locale", currentLocale).build();

                Cursor cur = null;
                try {
                    cur = contentResolver.query(articleUri, projection, completeFilter, null, null);
                    if (cur != null) {
                        // The query returns one row per article and stage combination, so an
                        // article can appear on several rows. Only its first row builds the
                        // ArticleEntry, and every row, including the first, adds stage data
                        // through fillStages.
                        while (cur.moveToNext() && !isCancelled()) {
                            int id = cur.getInt(cur.getColumnIndex("_articleId"));
                            ArticleEntry objectData = (ArticleEntry) entriesById.get(id);
                            if (objectData == null) {
                                objectData = new ArticleEntry(config);
                                entriesById.put(id, objectData);
                                // The article id is recorded once, on the row that first creates
                                // the entry.
                                LavoriHeadless.this.helper.articleIds.add(id);

                                dataSource2.fillArticle(cur, objectData, groupsById);

                                objectData.isRework = cur.getInt(cur.getColumnIndex("_articleIsRework")) == 1;

                                BigDecimal quantity = objectData.quantity;
                                // Quantity is shown only when it is positive and at least one of
                                // these holds: alwaysShowQuantity is set, the model is not
                                // stockable, or the quantity differs from 1. For example, a
                                // stockable article with quantity 1 stays hidden unless
                                // alwaysShowQuantity is set, while a quantity of 3 or 0.5 is
                                // shown.
                                objectData.quantityVisible = quantity != null
                                        && quantity.compareTo(BigDecimal.ZERO) > 0
                                        && (dataSource2.settings.filter.alwaysShowQuantity || !objectData.model.stockable
                                        || objectData.quantity.compareTo(BigDecimal.ONE) != 0);

                                if (!cur.isNull(cur.getColumnIndex("ArticleProducedQuantity"))) {
                                    long producedQuantityValue = cur.getLong(cur.getColumnIndex("ArticleProducedQuantity"));
                                    // Negative produced quantities are clamped to 0 before
                                    // conversion, and a NULL value becomes BigDecimal.ZERO, so
                                    // producedQuantity is never null or negative.
                                    if (producedQuantityValue < 0L) {
                                        producedQuantityValue = 0L;
                                    }
                                    objectData.producedQuantity = QuantityConverter.toQuantity(producedQuantityValue);
                                } else {
                                    objectData.producedQuantity = BigDecimal.ZERO;
                                }

                                objectData.stateId = cur.getInt(cur.getColumnIndex("articleStateId"));

                                if (!cur.isNull(cur.getColumnIndex("_userPriority"))) {
                                    objectData.userPriority = cur.getDouble(cur.getColumnIndex("_userPriority"));
                                }
                                objectData.active = !cur.isNull(cur.getColumnIndex("_activeUserId"));

                                ArticleItem objectItem = new ArticleItem(ArticleItemMode.NORMAL, objectData);
                                this.articlesResult.add(objectItem);
                                objectItem.start();
                            }

                            // This runs for every row, not only the first, so each article
                            // collects the stages from all of its rows.
                            dataSource2.fillStages(cur, objectData.stages, stageMap, stageDetailMap);
                        }
                    }
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }

                // After a cancellation the partial list is left unsorted. Group stage lists are
                // sorted only when present.
                if (!isCancelled()) {
                    Collections.sort(this.articlesResult,
                            new ArticleComparator(dataSource2.settings.filter.sortCriterion, dataSource2.settings.filter.sortAscending));
                    for (int i = 0; i < groupsById.size(); i++) {
                        List groupStages = ((OrderGroup) groupsById.valueAt(i)).stages;
                        if (groupStages != null) {
                            Collections.sort(groupStages);
                        }
                    }
                }
            }

            void loadContacts(String where) {
                this.contactsResult = new ArrayList<>();

                String[] projection = {
                        "tContacts._id AS _contactId",
                        "tContacts.Name AS _contactName",
                        "vContactStates.StateId AS _contactStateId",
                        "vContactUserPriorities.Priority AS _userPriority",
                        "vContactActiveUsers.UserId AS _activeUserId",
                        "vContactProductionOrderPriorities.Priority AS _productionOrderPriority"
                };

                String completeFilter = this.dataSource2.whereFor(where);
                Uri contactUri = IridayProvider.QueryUri.CONTATTI.getUri().buildUpon()
                        .appendQueryParameter("distinct", "true")
                        .appendQueryParameter("locale", locale).build();

                Cursor cur = null;
                try {
                    cur = contentResolver.query(contactUri, projection, completeFilter, null, null);
                    if (cur != null) {
                        // Cancellation stops reading rows, and the cursor is still closed in the
                        // finally block.
                        while (cur.moveToNext() && !isCancelled()) {
                            ContactEntry objectData = new ContactEntry(config);
                            this.dataSource2.fillContact(cur, objectData);

                            objectData.stateId = cur.getInt(cur.getColumnIndex("_contactStateId"));

                            if (!cur.isNull(cur.getColumnIndex("_userPriority"))) {
                                objectData.priority = cur.getDouble(cur.getColumnIndex("_userPriority"));
                            }

                            objectData.active = !cur.isNull(cur.getColumnIndex("_activeUserId"));
                            if (!cur.isNull(cur.getColumnIndex("_productionOrderPriority"))) {
                                objectData.productionPriority = cur.getDouble(cur.getColumnIndex("_productionOrderPriority"));
                            }

                            ContactItem objectItem = new ContactItem(ContactItemMode.NORMAL, objectData);
                            this.contactsResult.add(objectItem);
                            objectItem.start();
                        }
                    }
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }

                // Partial results from a cancelled load are left unsorted.
                if (isCancelled()) {
                    return;
                }

                Collections.sort(this.contactsResult,
                        new ContactComparator(this.dataSource2.settings.filter.sortCriterion, this.dataSource2.settings.filter.sortAscending));
            }

            void loadOrders(String where) {
                ordersResult = new ArrayList<>();

                String[] projection = {
                        "tOrders._id AS _orderId",
                        "tOrders.Code AS _orderCode",
                        "vOrderStates.StateId AS orderStateId",
                        "tContacts._id AS _contactId",
                        "tContacts.Name AS _contactName",
                        "vOrderUserPriorities.Priority AS _userPriority",
                        "vOrderActiveUsers.UserId AS _activeUserId",
                        "vOrderProductionOrderPriorities.Priority AS _productionOrderPriority"
                };

                String completeFilter = dataSource2.whereFor(where);
                Uri orderUri = IridayProvider.QueryUri.ORDINI_CLIENTI.getUri().buildUpon()
                        .appendQueryParameter("distinct", "true")
                        .appendQueryParameter("locale", locale).build();

                // fillOrder receives this map across all rows, so it can keep data per order id.
                SparseArray orderEntries = new SparseArray<>();

                Cursor cur = null;
                try {
                    cur = contentResolver.query(orderUri, projection, completeFilter, null, null);
                    if (cur != null) {
                        while (cur.moveToNext() && !isCancelled()) {
                            OrderEntry objectData = new OrderEntry(config);
                            dataSource2.fillOrder(cur, objectData, orderEntries);

                            objectData.stateId = cur.getInt(cur.getColumnIndex("orderStateId"));

                            if (!cur.isNull(cur.getColumnIndex("_userPriority"))) {
                                objectData.userPriority = cur.getDouble(cur.getColumnIndex("_userPriority"));
                            }

                            objectData.active = !cur.isNull(cur.getColumnIndex("_activeUserId"));
                            if (!cur.isNull(cur.getColumnIndex("_productionOrderPriority"))) {
                                objectData.productionPriority = cur.getDouble(cur.getColumnIndex("_productionOrderPriority"));
                            }

                            OrderItem objectItem = new OrderItem(OrderItemMode.NORMAL, objectData);
                            ordersResult.add(objectItem);
                            objectItem.start();
                        }
                    }
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }

                // Partial results from a cancelled load are left unsorted.
                if (isCancelled()) {
                    return;
                }

                Collections.sort(ordersResult,
                        new OrderComparator(dataSource2.settings.filter.sortCriterion, dataSource2.settings.filter.sortAscending));
            }

            /**
             * Clears everything loaded into dataSource2.
             */
            void reset() {
                dataSource2.clearAll();
            }
        }
    }
}
