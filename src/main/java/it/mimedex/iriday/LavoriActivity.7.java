package it.mimedex.iriday;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.widget.ProgressBar;
import androidx.core.content.ContextCompat;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LavoriActivity extends BaseActivity
implements StageActionsDialog.ActivityListener, ConfirmationDialog.DialogListener {

    public ActivityContext session;

    private StageFragment adapter;

    private ProgressBar progressBar;

    /**
     * Holds the machine selection mode and the barcode key that a load produced. Each new load
     * starts from a fresh instance with mode NULL.
     */
    private static class LoadState {
        OperationTypes.MachineSelectionMode mode = OperationTypes.MachineSelectionMode.NULL;
        StageKey barcodeKey;
    }

    public static class LavoriHeadless extends BaseHeadlessFragment implements it.mimedex.iriday.Endpoint.ReportListener {

        public final SyncLock startLock = new SyncLock();
        public final SyncLock refreshLock = new SyncLock();

        /**
         * Instances can only be created here; the two final fields act as separate monitors, one
         * for the start flow and one for refreshes.
         */
        class SyncLock {
            private SyncLock() {}
        }

        boolean starting = false;
        boolean updating = false;
        ReportData stash;
        TaskState startTask;
        boolean stashDataEnded = false;
        LavoriActivity.LoadState loadState = new LavoriActivity.LoadState();
        public ActivityStartInfo labelPrinter;

        public MachineViewType machineViewLoader;
        public it.mimedex.iriday.Endpoint helper = new it.mimedex.iriday.Endpoint(this);
        public List contactGroups = new ArrayList();
        public List lotContacts = new ArrayList();
        public List equipmentGroups = new ArrayList();
        public List equipmentLots = new ArrayList();
        public List physicalLots = new ArrayList();
        public Map equipByLid = new HashMap();
        HashSet barcodeLots = new HashSet();
        boolean barcodeApplied = false;

        boolean stageLocked = false;

        /**
         * volatile because it is read from the background tasks as well as the UI thread.
         */
        public volatile Integer machineId = null;

        boolean machineLocked = false;
        boolean firstLoad = true;

        int stashSyncBackCount;

        public class OrderLoadTask extends AsyncTask<Void, Void, Void> {

            public OrderLoadTask(Activity activity, int ownOrderId, String barcode) {
                barcodeSet = false;
                cancelRequested = false;
                locale = Locale.getDefault().toString();
                contacts = new ArrayList();
                groups = new ArrayList();
                orders = new ArrayList();
                productionOrders = new ArrayList();
                lots = new ArrayList();
                physicalLots = new ArrayList();
                equipSources = new SparseArray();
                ready = false;
                accentColor = ContextCompat.getColor(MyApplication.getContext(), ColorIds.accent);
                // These values are read from stash when the task is built, so stash must be set
                // before a load starts.
                network = stash.getExecutionMode();
                filter = stash.getFilter();
                impliedSync = stash.getImpliedSync();
                mode = ListEntityType.ARTICLE_STAGE_BARCODE;
                this.activity = activity;
                this.barcode = barcode;

                // outside real-time mode the stage search operation is always used
                if (network == ExecutionMode.REAL_TIME) {
                    barcodeTask = ownOrderId;
                } else {
                    barcodeTask = OperationTypes.StageActionType.ARTICLE_STAGE_SEARCH.getOperationId();
                }

                barcodeSet = true;
            }

            private volatile LavoriActivity.LoadState resultState;
            ContentResolver resolver;
            volatile OrderDataSource dataSource;
            private volatile Integer barcodeTask = null;
            private volatile boolean barcodeSet;
            private boolean cancelRequested;
            String locale;

            volatile List contacts;
            volatile List groups;
            volatile List orders;
            volatile List productionOrders;
            volatile List lots;
            volatile List physicalLots;
            volatile SparseArray equipSources;
            boolean ready;

            private final int accentColor;
            ExecutionMode network;
            ListFilter filter;
            Integer impliedSync;
            volatile ListEntityType mode;

            private Activity activity;
            volatile String barcode;
            volatile String filterText;

            public void requestCancel() {
                this.cancelRequested = true;
            }

            @Override
            protected void onPostExecute(Void v)
            {
                onPostExecute2(v);
            }

            @Override
            protected void onPreExecute() {
                // The fragment can be detached from its activity while the task is queued, so
                // progress is shown only when an activity is attached.
                if (getActivity() != null) {
                    ((LavoriActivity) getActivity()).showProgress();
                }
            }

            void loadOrderGroups(String conditions) {
                groups = new ArrayList();

                String[] projection = new String[] {
                        "tOrderGroups._id AS _orderGroupId",
                        "tOrderGroups.Code AS _orderGroupCode"
                        ,"vOrderGroupStates.StateId AS _orderGroupStateId"
                        ,"vOrderGroupUserPriorities.Priority AS _userPriority"
                        ,"vOrderGroupActiveUsers.UserId AS _activeUserId"
                        ,"vOrderGroupProductionOrderPriorities.Priority AS _productionOrderPriority"
                };

                String query = dataSource.buildSelection(conditions);

                Uri uri = IridayProvider.ProviderQueryUri.GRUPPI_DI_ORDINI.getUri().buildUpon()
                        .appendQueryParameter("distinct", "true")
                        .appendQueryParameter("locale", locale)
                        .build();
                Cursor cursor = null;

                try {
                cursor = resolver.query(uri, projection, query, null, null);
                if (cursor != null) {
                    // The cancel flag is checked on every row, so a long cursor stops early; the
                    // finally block still closes it.
                    while (cursor.moveToNext()  &&  !this.isCancelled()) {
                        OrderGroup group = new OrderGroup(this.network);

                        // A null group id means rows that belong to no group. They get a
                        // placeholder group with id -1 and a localized label instead of a code.
                        if (cursor.isNull(cursor.getColumnIndex("_orderGroupId"))) {
                            group.id = -1;
                            group.code = getString(CompanyProfile.DANESE.isThisCompany() ? StringIds.noOrderGroupAltLabel : StringIds.noOrderGroupLabel);
                        } else {
                            group.id = cursor.getInt(cursor.getColumnIndex("_orderGroupId"));
                            group.code = cursor.getString(cursor.getColumnIndex("_orderGroupCode"));
                        }

                        group.stateId = cursor.getInt(cursor.getColumnIndex("_orderGroupStateId"));

                        if (!cursor.isNull(cursor.getColumnIndex("_userPriority"))) {
                            group.userPriority = cursor.getDouble(cursor.getColumnIndex("_userPriority"));
                        }

                        group.hasActiveUser = !cursor.isNull(cursor.getColumnIndex("_activeUserId"));

                        if (!cursor.isNull(cursor.getColumnIndex("_productionOrderPriority"))) {
                            group.productionOrderPriority = cursor.getDouble(cursor.getColumnIndex("_productionOrderPriority"));
                        }

                        OrderGroupItem myGroup = new OrderGroupItem(GroupItemType.NORMAL, group);

                        groups.add(myGroup);
                        myGroup.update();
                    }
                }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // After a cancel the list can be partial, so it is left unsorted and the caller
                // must not use it.
                if (this.isCancelled()) return;

                Collections.sort(groups, new OrderGroupComparator(dataSource.config.listSettings.sortField, dataSource.config.listSettings.sortDescending));
            }

            void loadProductionOrders(String conditions) {
                productionOrders = new ArrayList();

                String[] projection = new String[] {
                        "aProductionOrders._id AS _productionOrderId"
                        ,"aProductionOrders.ArticleCode AS _productionOrderCode"
                        ,"aProductionOrders.Quantity AS productionOrderQuantity"
                        ,"aProductionOrders.PlannedStartTimestamp AS _productionOrderPlannedStart"

                        ,"aProductionOrders.IsRework AS _productionOrderIsRework"
                        ,"aProductionOrders.ProductionOrderPriority AS _productionOrderPriority"

                        ,"aProductionOrderModels._id AS _productionOrderModelArticleId"
                        ,"aProductionOrderModels.ArticleCode AS _productionOrderModelArticleCode"
                        ,"vArticleProducedQuantities.ArticleProducedQuantity AS ArticleProducedQuantity"
                        ,"aProductionOrderDescriptions.Description AS _productionOrderDescription"
                        ,"vProductionOrderStates.StateId AS productionOrderStateId"
                        ,"COALESCE(tUnitDescriptions.TranslatedCodeForCompany,tUnitDescriptions.TranslatedCode,tUnits.Code) AS _unitCode"
                        ,"tUnits.IsInteger AS _unitIsInteger"

                        ,"tImages.StateId AS _imageStateId"
                        ,"tImages.Path AS _imagePath"
                        ,"tImages.ImageTimestamp AS _imageTimestamp"

                        ,"tOrders._id AS _orderId"
                        ,"tOrders.Code AS _orderCode"

                        ,"tContacts._id AS _contactId"
                        ,"tContacts.Name AS _contactName"

                        ,"vProductionOrderUserPriorities.Priority AS _userPriority"
                        ,"vProductionOrderActiveUsers.UserId AS _activeUserId"

                        ,"vProductionOrderMinPlannedEndTimestamp.minPlannedEndTimestamp AS _productionOrderMinPlannedEnd"
                };

                String query = dataSource.buildSelection(conditions);

                Uri uri = IridayProvider.ProviderQueryUri.ORDINI_PRODUZIONE.getUri().buildUpon()
                        .appendQueryParameter("distinct", "true")
                        .appendQueryParameter("locale", locale)
                        .build();

                SparseArray<ProductionOrder> productionOrdersById = new SparseArray<ProductionOrder>();
                SparseArray productionOrderSequenceBlockersById = new SparseArray();
                SparseArray immediateSequenceBlockersById = new SparseArray();

                Cursor cursor = null;
                try {
                cursor = resolver.query(uri, projection, query, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()  &&  !this.isCancelled()) {
                        int productionOrderId = cursor.getInt(cursor.getColumnIndex("_productionOrderId"));
                        // The query can return several rows per production order, and
                        // readSequenceBlockers below runs for each of them. Only the first row for
                        // an id builds the order and adds it to the list and to
                        // helper.productionOrderIds.
                        ProductionOrder productionOrderViewType = productionOrdersById.get(productionOrderId);
                        if (productionOrderViewType == null) {
                            productionOrderViewType = new ProductionOrder(this.network);

                            productionOrdersById.put(productionOrderId, productionOrderViewType);
                            helper.productionOrderIds.add(productionOrderId);

                            dataSource.readProductionOrder(cursor, productionOrderViewType);

                            productionOrderViewType.isRework = cursor.getInt(cursor.getColumnIndex("_productionOrderIsRework")) == 1;

                            if (!cursor.isNull(cursor.getColumnIndex("_productionOrderPriority"))) {
                                productionOrderViewType.productionOrderPriority = cursor.getDouble(cursor.getColumnIndex("_productionOrderPriority"));
                            }

                            productionOrderViewType.unit = UnitReader.read(cursor);

                            if (!cursor.isNull(cursor.getColumnIndex("_productionOrderPlannedStart"))) {
                                productionOrderViewType.plannedStart = cursor.getLong(cursor.getColumnIndex("_productionOrderPlannedStart"));
                            }

                            if (!cursor.isNull(cursor.getColumnIndex("_productionOrderMinPlannedEnd"))) {
                                productionOrderViewType.minPlannedEnd = cursor.getLong(cursor.getColumnIndex("_productionOrderMinPlannedEnd"));
                            }

                            if (!cursor.isNull(cursor.getColumnIndex("productionOrderQuantity"))) {
                                productionOrderViewType.quantity = QuantityConverter.toQuantity(cursor.getLong(cursor.getColumnIndex("productionOrderQuantity")));
                                // Quantity is shown only when it is positive and either the
                                // setting forces it, the unit is not integer, or it differs from
                                // one. For example, an integer unit with quantity 1 is hidden
                                // unless alwaysShowQuantity is set, while 1.5 or 3 is shown.
                                productionOrderViewType.showQuantity = productionOrderViewType.quantity.compareTo(BigDecimal.ZERO) > 0
                                        &&  (dataSource.config.listSettings.alwaysShowQuantity
                                                ||  !productionOrderViewType.unit.isInteger
                                                ||  productionOrderViewType.quantity.compareTo(BigDecimal.ONE) != 0
                                        );

                                if (!cursor.isNull(cursor.getColumnIndex("ArticleProducedQuantity"))) {
                                    long articleProducedQuantity = cursor.getLong(cursor.getColumnIndex("ArticleProducedQuantity"));
                                    // A negative produced total is shown as zero.
                                    if (articleProducedQuantity < 0) {
                                        articleProducedQuantity = 0;
                                    }

                                    productionOrderViewType.producedQuantity = QuantityConverter.toQuantity(articleProducedQuantity);
                                }
                                else {
                                    // Produced quantity is set only when the ordered quantity is
                                    // present; it stays unset when the order has no quantity.
                                    productionOrderViewType.producedQuantity = BigDecimal.ZERO;
                                }
                            }

                            productionOrderViewType.stateId = cursor.getInt(cursor.getColumnIndex("productionOrderStateId"));

                            {
                                // A null image state is passed on as 0; path and timestamp are
                                // read as they are.
                                int stateId = !cursor.isNull(cursor.getColumnIndex("_imageStateId")) ? cursor.getInt(cursor.getColumnIndex("_imageStateId")) : 0;
                                String path = cursor.getString(cursor.getColumnIndex("_imagePath"));
                                long timestamp = cursor.getLong(cursor.getColumnIndex("_imageTimestamp"));
                                helper.registerImage(productionOrderViewType.id, stateId, path, timestamp);
                            }

                            if (!cursor.isNull(cursor.getColumnIndex("_userPriority"))) {
                                productionOrderViewType.userPriority = cursor.getDouble(cursor.getColumnIndex("_userPriority"));
                            }

                            productionOrderViewType.hasActiveUser = !cursor.isNull(cursor.getColumnIndex("_activeUserId"));

                            ProductionOrderItem myProductionOrder = new ProductionOrderItem(ProductionOrderItemType.NORMAL, productionOrderViewType);

                            productionOrders.add(myProductionOrder);
                            myProductionOrder.update();
                        }

                        // Called for every row, including repeats of an order already built, so
                        // that every blocker row is collected.
                        dataSource.readSequenceBlockers(cursor, productionOrderViewType, productionOrderSequenceBlockersById, immediateSequenceBlockersById);
                    }
                }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // Same as for groups: a partial list after a cancel is returned unsorted.
                if (this.isCancelled()) return;

                // The orders are sorted with the configured field and direction first, then each
                // order's own stages are sorted by their natural order.
                Collections.sort(productionOrders, new ProductionOrderComparator(dataSource.config.listSettings.sortField, dataSource.config.listSettings.sortDescending));
                for (ProductionOrderItem myProductionOrder: (List<ProductionOrderItem>) productionOrders) {
                    List stages = myProductionOrder.productionOrder.stages;
                    if (stages != null) {
                        Collections.sort(stages);
                    }
                }

            }
        }

        private class StageDetailsTask extends AsyncTask<Void, Void, Void> {

            private ContentResolver resolver = MyApplication.getContext().getContentResolver();
            private volatile ActivityStartInfo.Builder holder;

            public StageDetailsTask(ActivityStartInfo.Builder holder) {
                this.holder = holder;
            }

            @Override
            protected Void doInBackground(Void... params) {
                ActivityStartInfo.Values values = holder.values;
                // Each null field in values means it has not been computed yet. Fields that are
                // already set are kept, so running the task again on the same builder does not
                // repeat those queries.
                if (values.sign == null) {
                    // A signature is asked for only on the first start of a stage that requires
                    // one, and only if none is already stored for it.
                    if (values.stage.requiresStartSignature  &&  values.stage.startCount == 0) {
                        values.sign = !Signatures.hasSignature(resolver, "tArticleStages", values.stage.id, SignatureType.SIGNATURE_FOR_START);
                    } else {
                        values.sign = false;
                    }
                }

                if (this.isCancelled()) return null;

                if (values.startNoteCheck == null) {
                    SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("settingPrefs", 0);
                    int id = preferences.getInt("mesGuidelinesOnActivityStart", 0);
                    // A stored index outside the enum's range, for example from an unknown value,
                    // falls back to DISABLED instead of throwing.
                    if (id < 0 || id >= Settings.StartupPromptMode.values().length) {
                        values.startNoteCheck = Settings.StartupPromptMode.DISABLED;
                    } else {
                        values.startNoteCheck = Settings.StartupPromptMode.values()[id];
                    }
                }

                // Notes are shown on the first start, or on every start when the mode says so;
                // DISABLED always turns them off.
                values.startNotes = (values.startNoteCheck != Settings.StartupPromptMode.DISABLED  &&  (values.stage.startCount == 0  ||  values.startNoteCheck == Settings.StartupPromptMode.ON_EVERY_START));
                // Article guidelines also depend on the order not hiding them, but stage
                // guidelines below do not.
                values.startNoteFetch = values.startNotes  && !values.order.isArticleGuidelinesHidden();

                if (values.startNoteFetch  &&  !values.articleGuidelinesLoaded) {
                    values.articleGuidelines = TextHelper.clean(QuantityConverter.queryString(resolver, IridayProvider.ProviderQueryUri.ARTICLES.getUri(), "Guidelines", "_id = " + values.stage.article.id));
                }

                if (this.isCancelled()) return null;

                if (values.startNotes  &&  !values.stageGuidelinesLoaded) {
                    values.stageGuidelines = TextHelper.clean(QuantityConverter.queryString(resolver, IridayProvider.ProviderQueryUri.ARTICLE_STAGES.getUri(), "Guidelines", "_id = " + values.stage.id));
                }

                if (this.isCancelled()) return null;

                if (values.startQCNoteCheck == null) {
                    SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("settingPrefs", 0);
                    int id = preferences.getInt("mesQualityControlsOnActivityStart", 0);
                    // Uses the same range guard as the guidelines setting, with DISABLED as the
                    // fallback.
                    if (id < 0 || id >= Settings.StartupSyncMode.values().length) {
                        values.startQCNoteCheck = Settings.StartupSyncMode.DISABLED;
                    } else {
                        values.startQCNoteCheck = Settings.StartupSyncMode.values()[id];
                    }
                }

                values.startQcNotes = (values.startQCNoteCheck != Settings.StartupSyncMode.DISABLED  &&  (values.stage.startCount == 0  ||  values.startQCNoteCheck == Settings.StartupSyncMode.ON_EVERY_START));
                // Quality controls are loaded only once; a list that is already present is reused.
                if (values.startQcNotes  &&  values.startControls == null) {
                    values.startControls = MachineAccess.loadQualityControls(resolver, values.productionOrderId, values.stage.id);
                }

                // The rework check runs only for an unfinished stage that has not been decided
                // yet, that allows returns, and that has no return still open.
                if (!values.stage.isFinished()  &&  values.isRework == null  &&  MachineAccess.canReturn(values.order, values.stage) && 0 == MachineAccess.countOpenReturns(resolver, values.stage.article.id) ) {
                    BigDecimal reworked = MachineAccess.returnedQuantity(resolver, values.stage.article.id);
                    // waiting is the article quantity not yet returned, for example 10 ordered
                    // minus 4 returned gives 6. isRework is set only if waiting and the available
                    // quantity are both positive; otherwise it stays null.
                    BigDecimal waiting = values.stage.article.quantity.subtract(reworked);
                    if (waiting.compareTo(BigDecimal.ZERO) > 0) {
                        BigDecimal missingReturns = MachineAccess.availableQuantity(resolver, values.stage.article.orderId);
                        if (missingReturns.compareTo(BigDecimal.ZERO) > 0) {
                            values.isRework = true;
                        }
                    }
                }

                if (this.isCancelled()) return null;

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
                        + " AND _eq.ArticleStageId = " + values.stage.id
                        + " AND _eq.Quantity > 0"
                        + " ORDER BY _ar.IsPpe";

                Uri uri = IridayProvider.ProviderQueryUri.RAW_QUERY.getUri();
                ArrayList<EquipmentRequirement> sources = new ArrayList<EquipmentRequirement>();

                Cursor cursor = null;
                try {
                    cursor = resolver.query(uri, null, query, null, null);

                    if (cursor != null) {
                        SparseArray<EquipmentRequirement> by_eid = new SparseArray<EquipmentRequirement>();
                        while (cursor.moveToNext()) {
                            int articleId = cursor.getInt(cursor.getColumnIndex("EquipmentId"));
                            // The LEFT JOIN returns one row per available lot, so an item can
                            // appear on several rows; only its first row creates the entry and
                            // sets requiredQuantity, and later rows only add lots.
                            EquipmentRequirement eq = by_eid.get(articleId);
                            if (eq == null) {
                                eq = new EquipmentRequirement();
                                by_eid.put(articleId, eq);
                                sources.add(eq);
                                eq.articleId = articleId;
                                eq.requiredQuantity = cursor.getInt(cursor.getColumnIndex("Quantity"));
                            }
                            // A null lot id means the item has no non-obsolete lot with positive
                            // stock; it is still kept as a requirement, just with no lots.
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
                    // An item counts as found only when it has exactly one available lot per
                    // required unit, e.g. requiredQuantity 2 with two lots; with 2 required and 1
                    // or 3 lots it goes to meq and must be chosen by the user. A single row with a
                    // null lot leaves lotCount 0, so it is never found.
                    if (eq.requiredQuantity == eq.lotCount  &&  eq.lotIds.size() == eq.requiredQuantity) {
                        values.feq.addAll(eq.lotIds);
                        values.eqBarcodes.addAll(eq.lotIds);
                    } else {
                        values.meq.add(eq.articleId);
                    }
                }

                query = "SELECT 1 "
                        + " FROM tArticleStagesForEquipments _eq "
                        + " JOIN tArticles _ar ON "
                        + " _eq.EquipmentId = _ar._id"
                        + " WHERE _ar.IsProduction = 0"
                        + " AND _ar.IsEquipment = 1"
                        + " AND _ar.TrackUse = 0"
                        + " AND _eq.ArticleStageId = " + values.stage.id
                        + " AND _eq.Quantity > 0 LIMIT 1";
                // True when the stage needs at least one piece of equipment whose use is not
                // tracked by serial number.
                values.caneq = QuantityConverter.exists(resolver, query);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The result is applied only if the start is still ongoing. After a cancel or
                // another state change, the computed values are dropped.
                if (startTask == TaskState.ONGOING) {
                    labelPrinter = holder.build();
                    // The state is set to EXECUTED before the dialog is dismissed, so the activity
                    // sees a finished start and labelPrinter is already filled in.
                    startTask = TaskState.EXECUTED;
                    LavoriActivity activity = (LavoriActivity) getActivity();
                    if (activity != null) {
                        activity.dismissStartTask();
                    }
                }
            }
        }
    }
}
