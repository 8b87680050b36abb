package it.mimedex.iriday;

import android.app.Fragment;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.ProgressBar;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Activity di dettaglio di una fase di una commessa di produzione
 */
public class DettagliLavoroActivity extends BaseActivity implements View.OnClickListener, DetailsListener, DettagliRefreshListener {
    private static final String TAG = AppStrings.get("DettagliActv");
    private ProgressBar progressBar;

    enum Section {
        DATI,
        COMPONENTI,
        STORIA,
        CONTROLLI
    }

    public static class DataFragment extends Fragment {
        private boolean groupMode;
        private Integer articleId;
        private boolean isGroupStage;
        ViewParams articleStageParams;
        ViewParams articlesParams;
        ArticleAdapter adapter;
        StageEventItem articleStageFilter;
        private Handler handler;
        public int articleStageId;
        public int userId;
        private boolean qualityControlsEnabled;
        boolean dataLoaded;
        boolean hasDocuments;
        boolean alwaysShowQuantity;
        boolean useRequiredQuantities;
        boolean showOrphanComponents;
        public int interval = 60;
        public boolean locked = false;
        public StageImages images = new StageImages();
        public SparseArray imageCache = new SparseArray<>();
        public HashMap articleLabels = new HashMap<>();
        public StageCache layoutCache = new StageCache();
        public ProducedCache stockCache = new ProducedCache();
        public ArticleStageResult arStCache = new ArticleStageResult();
        public List itemList = new ArrayList<>();
        Settings.OwnRecordsMode filter = Settings.OwnRecordsMode.ENABLED_ONLY_OWN;
        boolean mDebugMode1 = false;
        boolean mDebugMode2 = false;
        Map cachedRows = new HashMap<>();
        Map articleDetailsMap = new HashMap<>();
        Map colorMap = new HashMap<>();
        Map activityMap = new HashMap<>();
        Map paths = new HashMap<>();
        private List pending = new ArrayList<>();
        boolean isRoot = true;
        boolean isNew = false;
        ViewHolders.Holder holder = new ViewHolders.Holder();

        private class LoadTask extends AsyncTask {
            volatile boolean cancelled;
            public LoadResult result = new LoadResult();
            volatile ArticleStageResult stageResult = new ArticleStageResult();
            volatile List rows = new ArrayList<>();
            ContentResolver resolver = MyApplication.getInstance().getContentResolver();
            String locale = Locale.getDefault().toString();
            private int articleStageId;
            private DettagliLavoroActivity.Section section;

            /**
             * Builds the full details of one article stage through a sequence of content-provider
             * queries, closing each cursor in its own finally. The first query fills the flags
             * (isGroup, multiplyPerQuantity, closingRequested) that decide which later queries
             * run. Group stages load their member stages; other stages load orders, components,
             * model data and barcodes.
             */
            private StageDetails loadStageDetails() {
                StageDetails details = new StageDetails();
                String[] projection = {"tArticleStages.*", "aProductionOrders._id AS productionOrderId",
                        "aProductionOrders.ArticleCode AS productionOrderCode",
                        "aProductionOrderModels._id AS productionOrderModelArticleId",
                        "aProductionOrderModels.ArticleCode AS productionOrderModelArticleCode",
                        "aProductionOrderModels.IsStockable AS productionOrderModelArticleIsStockable",
                        "aProductionDefaultStores.Path AS productionOrderModelArticleDefaultStorePath",
                        "aProductionOrders.ArticleTypeId AS rootArticleTypeId",
                        "aProductionOrders.Quantity AS productionOrderQuantity",
                        "aProductionOrders.Notes AS productionOrderNotes",
                        "aProductionOrders.Guidelines AS productionOrderGuidelines",
                        "aProductionOrders.PlannedStartTimestamp AS _productionOrderPlannedStart",
                        "aProductionOrders.IsRework AS _productionOrderIsRework",
                        "vProductionOrderMinPlannedEndTimestamp.minPlannedEndTimestamp AS _productionOrderMinPlannedEnd",
                        "aProductionOrderDescriptions.Description AS _productionOrderDescription",
                        "aProductionOrderProducedQuantities.ArticleProducedQuantity AS productionOrderProducedQuantity",
                        "aProductionOrderRejectedOnProcessQuantities.Quantity AS productionOrderRejecetdOnProcessQuantity",
                        "tArticles.ArticleTypeId AS articleTypeId", "tArticles.ArticleCode AS articleCode",
                        "aArticleModels._id AS modelArticleId", "aArticleModels.ArticleCode AS modelArticleCode",
                        "aArticleModels.IsStockable AS modelArticleIsStockable",
                        "aComponentDefaultStores.Path AS modelArticleDefaultStorePath",
                        "tArticles.Quantity AS articleQuantity", "tArticles.Notes AS articleNotes",
                        "tArticles.Guidelines AS articleGuidelines", "tArticles.IsRework AS _articleIsRework",
                        "tArticleDescriptions.Description AS articleDescription",
                        "vArticleProducedQuantities.ArticleProducedQuantity AS articleProducedQuantity",
                        "vArticleRejectedOnProcessQuantities.Quantity AS articleRejecetdOnProcessQuantity",
                        "vArticleRejectedAfterQuantities.Quantity AS articleRejecetdAfterQuantity",
                        "vArticleStageStates.StateId AS activityStateId",
                        "vArticleStageTotalProducedQuantities.TotalProducedQuantity AS articleStageProducedQuantity",
                        "vArticleStageTotalRejectedQuantities.TotalRejectedQuantity AS articleStageRejectedQuantity",
                        "COALESCE(tUnitDescriptions.TranslatedCodeForCompany,tUnitDescriptions.TranslatedCode,tUnits.Code) AS articleUnitCode",
                        "tUnits.IsInteger AS articleUnitIsInteger",
                        "COALESCE(aProductionOrderUnitDescriptions.TranslatedCodeForCompany,aProductionOrderUnitDescriptions.TranslatedCode,aProductionOrderUnits.Code) AS productionOrderUnitCode",
                        "aProductionOrderUnits.IsInteger AS productionOrderUnitIsInteger",
                        "tArticleStageDescriptions.Description AS articleStageDescription",
                        "vArticleImages.ArticleImagePath AS articleImagePath",
                        "vArticleImages.ArticleImageStateId AS articleImageStateId",
                        "vArticleImages.ProductionOrderImagePath AS productionOrderImagePath",
                        "vArticleImages.ProductioOrderImageStateId AS productionOrderImageStateId",
                        "tArticleStageRequestedEvents.ArticleStageId AS closingRequestArticleStageId",
                        "vArticleStageWorkedTime.Milliseconds AS articleStageWorkedMilliseconds",
                        "tArticles.Height AS articleHeight", "tArticles.Lenght AS articleLenght",
                        "tArticles.Width AS articleWidth", "tArticles.Weight AS articleWeight",
                        "COALESCE(aDimUnitDescriptions.TranslatedCodeForCompany,aDimUnitDescriptions.TranslatedCode,aDimUnits.Code) AS articleDimUnitCode",
                        "aDimUnits.IsInteger AS articleDimUnitIsInteger",
                        "COALESCE(aWeightUnitDescriptions.TranslatedCodeForCompany,aWeightUnitDescriptions.TranslatedCode,aWeightUnits.Code) AS articleWeightUnitCode",
                        "aWeightUnits.IsInteger AS articleWeightUnitIsInteger",
                        "aProductionOrders.Height AS productionOrderHeight",
                        "aProductionOrders.Lenght AS productionOrderLenght",
                        "aProductionOrders.Width AS productionOrderWidth",
                        "aProductionOrders.Weight AS productionOrderWeight",
                        "COALESCE(aProductionOrderDimUnitDescriptions.TranslatedCodeForCompany,aProductionOrderDimUnitDescriptions.TranslatedCode,aProductionOrderDimUnits.Code) AS productionOrderDimUnitCode",
                        "aProductionOrderDimUnits.IsInteger AS productionOrderDimUnitIsInteger",
                        "COALESCE(aProductionOrderWeightUnitDescriptions.TranslatedCodeForCompany,aProductionOrderWeightUnitDescriptions.TranslatedCode,aProductionOrderWeightUnits.Code) AS productionOrderWeightUnitCode",
                        "aProductionOrderWeightUnits.IsInteger AS productionOrderWeightUnitIsInteger",
                        "tArticleStageGroups.Code AS _articleStageGroupCode",
                        "vArticleStageGroupTargetQuantities.FullCoverageQuantity AS _articleStageGroupFullCoverageQuantity",
                        "vArticleStageGroupTargetQuantities.MinimumCoverageQuantity AS _articleStageGroupMinimumCoverageQuantity"};
                // The order-group columns are added only in group mode, and the order-group fields
                // are read from the cursor only under the same flag, so both must change together.
                String[] fullProjection = groupMode
                        ? (String[]) ArrayUtils.concat(projection,
                        new String[]{"tOrderGroups.Code AS orderGroupCode", "tOrderGroups.Notes AS orderGroupNotes",
                                "tOrderGroups.ContactId AS orderGroupContactId", "tContacts.Name AS orderGroupContactNAME"})
                        : projection;
                // The stage id is an int concatenated into the selection, so no quoting is needed;
                // the other selections and raw queries here follow the same pattern.
                String selection = "tArticleStages._id = " + articleStageId;
                Uri uri = groupMode
                        ? IridayProvider.ProviderQueryUri.GIESSE_FASI_DATI.getUri().buildUpon()
                        .appendQueryParameter("locale", locale).build()
                        : IridayProvider.ProviderQueryUri.FASI_DATI.getUri().buildUpon()
                        .appendQueryParameter("locale", locale).build();
                Cursor cursor = null;
                try {
                    cursor = resolver.query(uri, fullProjection, selection, null, null);
                    if (cursor != null && cursor.moveToNext()) {
                        // A single row is expected for the stage id; only the first row is read
                        // and the rest are ignored. When the cursor is empty, details keeps its
                        // defaults and later steps still run on that empty object.
                        details.isGroup = cursor.getInt(cursor.getColumnIndex("ArticleStageTypologyId")) == StageTypology.GROUP.id;
                        details.id = cursor.getInt(cursor.getColumnIndex("_id"));
                        details.groupCode = cursor.getString(cursor.getColumnIndex("_articleStageGroupCode"));
                        details.notes = cursor.getString(cursor.getColumnIndex("Notes"));
                        details.guidelines = cursor.getString(cursor.getColumnIndex("Guidelines"));
                        details.isExternal = cursor.getInt(cursor.getColumnIndex("IsExternal")) == 1;
                        details.isRework = cursor.getInt(cursor.getColumnIndex("IsRework")) == 1;
                        details.duration = cursor.getDouble(cursor.getColumnIndex("Duration"));
                        // LimitQuantity stays null when absent, which later means no batching in
                        // the duration computation.
                        if (!cursor.isNull(cursor.getColumnIndex("LimitQuantity"))) {
                            details.limitQuantity = DecimalUtils.fromLong(cursor.getLong(cursor.getColumnIndex("LimitQuantity")));
                        }
                        details.expectedOutsideDays = cursor.getInt(cursor.getColumnIndex("ExpectedOutsideDays"));
                        if (!cursor.isNull(cursor.getColumnIndex("articleStageWorkedMilliseconds"))) {
                            details.workedMilliseconds = cursor.getLong(cursor.getColumnIndex("articleStageWorkedMilliseconds"));
                        }
                        details.stageId = cursor.getInt(cursor.getColumnIndex("StageId"));
                        details.stageCode = cursor.getString(cursor.getColumnIndex("StageCode"));
                        details.description = cursor.getString(cursor.getColumnIndex("articleStageDescription"));
                        // An unparsable color string is logged and the color keeps its default
                        // instead of failing the load.
                        String colorString = cursor.getString(cursor.getColumnIndex("Color"));
                        if (colorString != null) {
                            try {
                                details.color = Color.parseColor(colorString);
                            } catch (Exception e) {
                                ErrorLog.log(e);
                            }
                        }
                        // A machine scope exists whenever MachineScopeId is non-null; its value is
                        // not used.
                        details.hasMachineScope = !cursor.isNull(cursor.getColumnIndex("MachineScopeId"));
                        if (!cursor.isNull(cursor.getColumnIndex("UsersNr"))) {
                            details.usersCount = cursor.getInt(cursor.getColumnIndex("UsersNr"));
                        }
                        if (!cursor.isNull(cursor.getColumnIndex("MachinesNr"))) {
                            details.machinesCount = cursor.getInt(cursor.getColumnIndex("MachinesNr"));
                        }
                        details.stateId = cursor.getInt(cursor.getColumnIndex("activityStateId"));
                        // A closing request exists when any requested-event row is joined for this
                        // stage.
                        details.closingRequested = !cursor.isNull(cursor.getColumnIndex("closingRequestArticleStageId"));
                        details.multiplyPerQuantity = cursor.getInt(cursor.getColumnIndex("MultiplyPerQuantity")) == 1;
                        // A missing rejected total is treated as zero so callers can compare
                        // without null checks.
                        if (!cursor.isNull(cursor.getColumnIndex("articleStageRejectedQuantity"))) {
                            details.rejectedQuantity = DecimalUtils.fromLong(cursor.getLong(cursor.getColumnIndex("articleStageRejectedQuantity")));
                        } else {
                            details.rejectedQuantity = BigDecimal.ZERO;
                        }
                        if (details.multiplyPerQuantity) {
                            if (!cursor.isNull(cursor.getColumnIndex("articleStageProducedQuantity"))) {
                                details.producedQuantity = DecimalUtils.fromLong(cursor.getLong(cursor.getColumnIndex("articleStageProducedQuantity")));
                            } else {
                                details.producedQuantity = BigDecimal.ZERO;
                            }
                        }
                        if (details.isGroup) {
                            // The coverage setting is stored as the ordinal of
                            // Settings.QuantityCoverage, so reordering that enum changes what
                            // saved values mean.
                            int coverage = MyApplication.getInstance().getSharedPreferences("settingPrefs", 0)
                                    .getInt("mesArticleStageGroupQuantityCoverage", -1);
                            // An out-of-range or missing coverage preference (stored as -1 when
                            // absent) falls back to the default coverage rather than indexing past
                            // the enum values.
                            details.groupTargetQuantity = StageGroupUtils.readTargetQuantity(cursor,
                                    coverage >= 0 && coverage < Settings.QuantityCoverage.values().length
                                            ? Settings.QuantityCoverage.values()[coverage]
                                            : Settings.defaultQuantityCoverage);
                        } else {
                            details.article = new ArticleInfo();
                            details.productionOrder = new ProductionOrderInfo();
                            details.article.id = cursor.getInt(cursor.getColumnIndex("ArticleId"));
                            if (!cursor.isNull(cursor.getColumnIndex("articleTypeId"))) {
                                details.article.typeId = cursor.getInt(cursor.getColumnIndex("articleTypeId"));
                            }
                            details.article.code = cursor.getString(cursor.getColumnIndex("articleCode"));
                            if (!cursor.isNull(cursor.getColumnIndex("modelArticleId"))) {
                                details.article.modelArticleId = cursor.getInt(cursor.getColumnIndex("modelArticleId"));
                            }
                            details.article.modelArticleCode = cursor.getString(cursor.getColumnIndex("modelArticleCode"));
                            details.article.description = cursor.getString(cursor.getColumnIndex("articleDescription"));
                            details.article.notes = cursor.getString(cursor.getColumnIndex("articleNotes"));
                            details.article.guidelines = cursor.getString(cursor.getColumnIndex("articleGuidelines"));
                            details.article.isRework = cursor.getInt(cursor.getColumnIndex("_articleIsRework")) == 1;
                            if (!cursor.isNull(cursor.getColumnIndex("modelArticleIsStockable"))) {
                                details.article.isStockable = cursor.getInt(cursor.getColumnIndex("modelArticleIsStockable")) == 1;
                                // The default store path is read only for stockable models; for
                                // non-stockable or null stockability it stays unset.
                                if (details.article.isStockable) {
                                    String storePath = cursor.getString(cursor.getColumnIndex("modelArticleDefaultStorePath"));
                                    details.article.defaultStorePath = new StorePath(storePath);
                                }
                            }
                            details.productionOrder.id = cursor.getInt(cursor.getColumnIndex("productionOrderId"));
                            if (!cursor.isNull(cursor.getColumnIndex("rootArticleTypeId"))) {
                                details.productionOrder.typeId = cursor.getInt(cursor.getColumnIndex("rootArticleTypeId"));
                            }
                            details.productionOrder.code = cursor.getString(cursor.getColumnIndex("productionOrderCode"));
                            if (!cursor.isNull(cursor.getColumnIndex("productionOrderModelArticleId"))) {
                                details.productionOrder.modelArticleId = cursor.getInt(cursor.getColumnIndex("productionOrderModelArticleId"));
                            }
                            details.productionOrder.description = cursor.getString(cursor.getColumnIndex("_productionOrderDescription"));
                            details.productionOrder.modelArticleCode = cursor.getString(cursor.getColumnIndex("productionOrderModelArticleCode"));
                            details.productionOrder.notes = cursor.getString(cursor.getColumnIndex("productionOrderNotes"));
                            details.productionOrder.guidelines = cursor.getString(cursor.getColumnIndex("productionOrderGuidelines"));
                            if (!cursor.isNull(cursor.getColumnIndex("_productionOrderPlannedStart"))) {
                                details.productionOrder.plannedStartTimestamp = cursor.getLong(cursor.getColumnIndex("_productionOrderPlannedStart"));
                            }
                            if (!cursor.isNull(cursor.getColumnIndex("_productionOrderMinPlannedEnd"))) {
                                details.productionOrder.minPlannedEndTimestamp = cursor.getLong(cursor.getColumnIndex("_productionOrderMinPlannedEnd"));
                            }
                            details.productionOrder.isRework = cursor.getInt(cursor.getColumnIndex("_productionOrderIsRework")) == 1;
                            if (!cursor.isNull(cursor.getColumnIndex("productionOrderModelArticleIsStockable"))) {
                                details.productionOrder.isStockable =
                                        cursor.getInt(cursor.getColumnIndex("productionOrderModelArticleIsStockable")) == 1;
                                if (details.productionOrder.isStockable) {
                                    String storePath = cursor.getString(cursor.getColumnIndex("productionOrderModelArticleDefaultStorePath"));
                                    details.productionOrder.defaultStorePath = new StorePath(storePath);
                                }
                            }
                            details.article.unit = UnitUtils.readUnit(cursor, null, "articleUnitCode", "articleUnitIsInteger", null);
                            details.productionOrder.unit = UnitUtils.readUnit(cursor, null, "productionOrderUnitCode",
                                    "productionOrderUnitIsInteger", null);
                            if (!cursor.isNull(cursor.getColumnIndex("productionOrderQuantity"))) {
                                long quantity = cursor.getLong(cursor.getColumnIndex("productionOrderQuantity"));
                                details.productionOrder.quantity = DecimalUtils.fromLong(quantity);
                            }
                            // negative produced quantities are shown as zero
                            if (!cursor.isNull(cursor.getColumnIndex("productionOrderProducedQuantity"))) {
                                long produced = cursor.getLong(cursor.getColumnIndex("productionOrderProducedQuantity"));
                                // Negative produced totals are clamped to zero before conversion;
                                // rejected totals are not clamped.
                                details.productionOrder.producedQuantity = DecimalUtils.fromLong(produced < 0L ? 0L : produced);
                            } else {
                                details.productionOrder.producedQuantity = BigDecimal.ZERO;
                            }
                            if (!cursor.isNull(cursor.getColumnIndex("productionOrderRejecetdOnProcessQuantity"))) {
                                long rejected = cursor.getLong(cursor.getColumnIndex("productionOrderRejecetdOnProcessQuantity"));
                                details.productionOrder.rejectedOnProcessQuantity = DecimalUtils.fromLong(rejected);
                            } else {
                                details.productionOrder.rejectedOnProcessQuantity = BigDecimal.ZERO;
                            }
                            QuantityArticleInfo productionOrder = details.productionOrder;
                            boolean showOrderQuantity;
                            // Any positive produced quantity forces the order quantity to be
                            // shown. Otherwise it is shown only for a positive planned quantity,
                            // and a quantity of exactly 1 in an integer unit is hidden unless
                            // alwaysShowQuantity is set.
                            if (productionOrder.producedQuantity.compareTo(BigDecimal.ZERO) > 0) {
                                showOrderQuantity = true;
                            } else if (productionOrder.quantity != null && productionOrder.quantity.compareTo(BigDecimal.ZERO) > 0) {
                                // a single piece of an integer unit is not worth showing
                                showOrderQuantity = alwaysShowQuantity || !productionOrder.unit.isInteger
                                        || productionOrder.quantity.compareTo(BigDecimal.ONE) != 0;
                            } else {
                                showOrderQuantity = false;
                            }
                            productionOrder.showQuantity = showOrderQuantity;
                            if (!cursor.isNull(cursor.getColumnIndex("articleQuantity"))) {
                                long quantity = cursor.getLong(cursor.getColumnIndex("articleQuantity"));
                                details.article.quantity = DecimalUtils.fromLong(quantity);
                            }
                            if (!cursor.isNull(cursor.getColumnIndex("articleProducedQuantity"))) {
                                long produced = cursor.getLong(cursor.getColumnIndex("articleProducedQuantity"));
                                details.article.producedQuantity = DecimalUtils.fromLong(produced >= 0L ? produced : 0L);
                            } else {
                                details.article.producedQuantity = BigDecimal.ZERO;
                            }
                            if (!cursor.isNull(cursor.getColumnIndex("articleRejecetdOnProcessQuantity"))) {
                                long rejected = cursor.getLong(cursor.getColumnIndex("articleRejecetdOnProcessQuantity"));
                                details.article.rejectedOnProcessQuantity = DecimalUtils.fromLong(rejected);
                            } else {
                                details.article.rejectedOnProcessQuantity = BigDecimal.ZERO;
                            }
                            if (!cursor.isNull(cursor.getColumnIndex("articleRejecetdAfterQuantity"))) {
                                long rejected = cursor.getLong(cursor.getColumnIndex("articleRejecetdAfterQuantity"));
                                details.article.rejectedAfterQuantity = DecimalUtils.fromLong(rejected);
                            } else {
                                details.article.rejectedAfterQuantity = BigDecimal.ZERO;
                            }
                            QuantityArticleInfo article = details.article;
                            boolean showArticleQuantity;
                            // The article uses the same visibility rule as the production order:
                            // produced > 0 always shows; a positive planned quantity of exactly 1
                            // in an integer unit is hidden unless alwaysShowQuantity.
                            if (article.producedQuantity.compareTo(BigDecimal.ZERO) > 0) {
                                showArticleQuantity = true;
                            } else if (article.quantity != null && article.quantity.compareTo(BigDecimal.ZERO) > 0) {
                                showArticleQuantity = alwaysShowQuantity || !article.unit.isInteger
                                        || article.quantity.compareTo(BigDecimal.ONE) != 0;
                            } else {
                                showArticleQuantity = false;
                            }
                            article.showQuantity = showArticleQuantity;
                            // A null image state becomes 0. The image fields are written into the
                            // shared images holder, so they reflect the last stage loaded.
                            int articleImageStateId = !cursor.isNull(cursor.getColumnIndex("articleImageStateId"))
                                    ? cursor.getInt(cursor.getColumnIndex("articleImageStateId")) : 0;
                            images.articleImage.articleId = details.article.id;
                            images.articleImage.stateId = articleImageStateId;
                            String articleImagePath = cursor.getString(cursor.getColumnIndex("articleImagePath"));
                            if (articleImagePath != null) {
                                // Images are loaded from their paths inside this background load,
                                // not on the UI thread.
                                images.articleImage.image = loadImage(articleImagePath);
                            } else {
                                images.articleImage.image = null;
                            }
                            int productionOrderImageStateId = !cursor.isNull(cursor.getColumnIndex("productionOrderImageStateId"))
                                    ? cursor.getInt(cursor.getColumnIndex("productionOrderImageStateId")) : 0;
                            images.productionOrderImage.articleId = details.productionOrder.id;
                            images.productionOrderImage.stateId = productionOrderImageStateId;
                            String productionOrderImagePath = cursor.getString(cursor.getColumnIndex("productionOrderImagePath"));
                            if (productionOrderImagePath != null) {
                                images.productionOrderImage.image = loadImage(productionOrderImagePath);
                            } else {
                                images.productionOrderImage.image = null;
                            }
                            if (!cursor.isNull(cursor.getColumnIndex("articleLenght"))) {
                                long value = cursor.getLong(cursor.getColumnIndex("articleLenght"));
                                details.article.length = DecimalUtils.fromLong(value);
                            }
                            if (!cursor.isNull(cursor.getColumnIndex("articleWidth"))) {
                                long value = cursor.getLong(cursor.getColumnIndex("articleWidth"));
                                details.article.width = DecimalUtils.fromLong(value);
                            }
                            if (!cursor.isNull(cursor.getColumnIndex("articleHeight"))) {
                                long value = cursor.getLong(cursor.getColumnIndex("articleHeight"));
                                details.article.height = DecimalUtils.fromLong(value);
                            }
                            if (!cursor.isNull(cursor.getColumnIndex("articleWeight"))) {
                                long value = cursor.getLong(cursor.getColumnIndex("articleWeight"));
                                details.article.weight = DecimalUtils.fromLong(value);
                            }
                            details.article.dimensionUnit = UnitUtils.readUnit(cursor, null, "articleDimUnitCode", "articleDimUnitIsInteger", null);
                            details.article.weightUnit = UnitUtils.readUnit(cursor, null, "articleWeightUnitCode", "articleWeightUnitIsInteger",
                                    null);
                            if (!cursor.isNull(cursor.getColumnIndex("productionOrderLenght"))) {
                                long value = cursor.getLong(cursor.getColumnIndex("productionOrderLenght"));
                                details.productionOrder.length = DecimalUtils.fromLong(value);
                            }
                            if (!cursor.isNull(cursor.getColumnIndex("productionOrderWidth"))) {
                                long value = cursor.getLong(cursor.getColumnIndex("productionOrderWidth"));
                                details.productionOrder.width = DecimalUtils.fromLong(value);
                            }
                            if (!cursor.isNull(cursor.getColumnIndex("productionOrderHeight"))) {
                                long value = cursor.getLong(cursor.getColumnIndex("productionOrderHeight"));
                                details.productionOrder.height = DecimalUtils.fromLong(value);
                            }
                            if (!cursor.isNull(cursor.getColumnIndex("productionOrderWeight"))) {
                                long value = cursor.getLong(cursor.getColumnIndex("productionOrderWeight"));
                                details.productionOrder.weight = DecimalUtils.fromLong(value);
                            }
                            details.productionOrder.dimensionUnit = UnitUtils.readUnit(cursor, null, "productionOrderDimUnitCode",
                                    "productionOrderDimUnitIsInteger", null);
                            details.productionOrder.weightUnit = UnitUtils.readUnit(cursor, null, "productionOrderWeightUnitCode",
                                    "productionOrderWeightUnitIsInteger", null);
                            if (groupMode) {
                                details.orderGroupCode = cursor.getString(cursor.getColumnIndex("orderGroupCode"));
                                details.orderGroupNotes = cursor.getString(cursor.getColumnIndex("orderGroupNotes"));
                                // An order group without a contact shows a placeholder instead of
                                // the contact name column.
                                details.orderGroupContactName = cursor.isNull(cursor.getColumnIndex("orderGroupContactId"))
                                        ? getString(StringIds.NO_CONTACT)
                                        : cursor.getString(cursor.getColumnIndex("orderGroupContactNAME"));
                            }
                        }
                        boolean showQuantity;
                        // The stage quantity is shown only for per-quantity stages. Group stages
                        // always show it. Otherwise it follows the same rule as the article, using
                        // the stage's own produced quantity.
                        if (details.multiplyPerQuantity) {
                            if (!details.isGroup) {
                                // producedQuantity is set only for per-quantity stages, which is
                                // the only case reaching this comparison.
                                if (details.producedQuantity.compareTo(BigDecimal.ZERO) > 0) {
                                    showQuantity = true;
                                } else if (details.article.quantity == null
                                        || details.article.quantity.compareTo(BigDecimal.ZERO) <= 0) {
                                    showQuantity = false;
                                } else if (!alwaysShowQuantity) {
                                    QuantityArticleInfo article = details.article;
                                    showQuantity = !article.unit.isInteger || article.quantity.compareTo(BigDecimal.ONE) != 0;
                                } else {
                                    showQuantity = true;
                                }
                            } else {
                                showQuantity = true;
                            }
                        } else {
                            showQuantity = false;
                        }
                        details.showQuantity = showQuantity;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (details.isGroup) {
                    details.groupMembers = new ArrayList<>();
                    // The locale string is spliced between quotes into the raw SQL rather than
                    // bound as an argument, so a locale holding a quote character would break the
                    // statement.
                    String sql = "SELECT _as._id AS _articleStageId, _as.StageCode, _gras.QuantityMultiplier, _ar.ArticleCode AS _articleCode, _ro.ArticleCode AS _productionOrderCode, _ar._id AS _articleId, _ro._id AS _productionOrderId, _armo.ArticleCode AS _modelArticleCode, _romo.ArticleCode AS _productionOrderModelArticleCode, _asde.Description AS _articleStageDescription FROM tArticleStageGroupsForArticleStages _gras JOIN tArticleStages _as ON _gras.ArticleStageId = _as._id JOIN tArticles _ar ON _as.ArticleId = _ar._id JOIN tArticles _ro ON _ar.RootArticleId = _ro._id LEFT JOIN tArticleStageDescriptions _asde ON _as._id = _asde.ArticleStageId AND _asde.Locale = '"
                            + locale
                            + "' LEFT JOIN tArticles _armo ON _ar.ModelArticleId = _armo._id LEFT JOIN tArticles _romo ON _ro.ModelArticleId = _romo._id WHERE _gras.ArticleStageGroupId = "
                            + articleStageId
                            + " ORDER BY  _ro.ArticleCode, _ro._id, _ar.ArticleCode, _ar._id, _asde.Description, _as._id";
                    cursor = null;
                    try {
                        cursor = resolver.query(IridayProvider.ProviderQueryUri.RAW_QUERY.getUri(), null, sql, null, null);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                GroupMember member = new GroupMember();
                                details.groupMembers.add(member);
                                // When a member stage has no description in this locale, its stage
                                // code is shown instead.
                                if ((member.description = cursor.getString(cursor.getColumnIndex("_articleStageDescription")))
                                        == null) {
                                    member.description = cursor.getString(cursor.getColumnIndex("StageCode"));
                                }
                                // QuantityMultiplier is stored as a long and converted through the
                                // same fixed-point helper used for every quantity in this method.
                                member.quantityMultiplier = DecimalUtils.fromLong(cursor.getLong(cursor.getColumnIndex("QuantityMultiplier")));
                                member.articleCode = cursor.getString(cursor.getColumnIndex("_articleCode"));
                                member.productionOrderCode = cursor.getString(cursor.getColumnIndex("_productionOrderCode"));
                                // A member whose article is its own root article is the production
                                // order itself.
                                member.isProductionOrder = cursor.getInt(cursor.getColumnIndex("_articleId"))
                                        == cursor.getInt(cursor.getColumnIndex("_productionOrderId"));
                                member.modelArticleCode = cursor.getString(cursor.getColumnIndex("_modelArticleCode"));
                                member.productionOrderModelArticleCode = cursor.getString(cursor.getColumnIndex("_productionOrderModelArticleCode"));
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                // Any failure while computing the expected duration is logged and swallowed, so
                // the rest of the details still load; for example, a per-quantity stage with a
                // null quantity leaves expectedDuration unset.
                try {
                    // External stages get no expected duration at all.
                    if (!details.isExternal) {
                        if (details.multiplyPerQuantity) {
                            BigDecimal quantity;
                            if (details.isGroup) {
                                quantity = details.groupTargetQuantity;
                            } else {
                                quantity = details.article.quantity;
                            }
                            BigDecimal limitQuantity = details.limitQuantity;
                            if (limitQuantity != null) {
                                // Per-quantity duration counts batches when a limit is set,
                                // rounding up: quantity 25 with limit 10 gives 3 batches, so
                                // expected duration is 3 × duration. Without a limit the raw
                                // quantity is the multiplier.
                                quantity = quantity.divide(limitQuantity, 0, RoundingMode.CEILING);
                            }
                            details.expectedDuration = details.duration * quantity.doubleValue();
                        } else {
                            details.expectedDuration = details.duration;
                        }
                    }
                } catch (Exception e) {
                    ErrorLog.log(e);
                }
                if (!details.isGroup) {
                    String[] orderProjection = {"tOrders.*", "tContacts._id AS contactId", "tContacts.Name AS contactName",
                            "tOrderArticles.Quantity AS orderArticleQuantity",
                            "tOrderArticles.CustomerReferenceCode AS orderArticleCustomerReferenceCode",
                            "tOrderArticles.PlannedEndTimestamp AS orderArticlePlannedEndTimestamp",
                            "tOrderGroups.Code AS orderGroupCode"};
                    // Customer orders are looked up by the production order id, not the stage's
                    // article id, so sub-article stages show the orders of their root.
                    String orderSelection = "tOrderArticles.ArticleId = " + details.productionOrder.id;
                    // This try reuses the cursor variable, which still holds the already-closed
                    // cursor from the first query; if the query call throws, the finally closes
                    // that cursor a second time.
                    try {
                        cursor = resolver.query(IridayProvider.ProviderQueryUri.FASI_DATI_ORDINI_CLIENTI.getUri(), orderProjection, orderSelection,
                                null, "Code");
                        if (cursor != null) {
                            SparseArray ordersById = new SparseArray<>();
                            while (cursor.moveToNext()) {
                                int orderId = cursor.getInt(cursor.getColumnIndex("_id"));
                                CustomerOrder order = (CustomerOrder) ordersById.get(orderId);
                                if (order == null) {
                                    order = new CustomerOrder();
                                    ordersById.put(orderId, order);
                                    order.code = cursor.getString(cursor.getColumnIndex("Code"));
                                    order.id = cursor.getInt(cursor.getColumnIndex("_id"));
                                    order.notes = cursor.getString(cursor.getColumnIndex("Notes"));
                                    order.customerReferenceCode = cursor.getString(cursor.getColumnIndex("CustomerReferenceCode"));
                                    if (!cursor.isNull(cursor.getColumnIndex("PlannedStartTimestamp"))) {
                                        order.plannedStartTimestamp = cursor.getLong(cursor.getColumnIndex("PlannedStartTimestamp"));
                                    }
                                    if (!cursor.isNull(cursor.getColumnIndex("PlannedEndTimestamp"))) {
                                        order.plannedEndTimestamp = cursor.getLong(cursor.getColumnIndex("PlannedEndTimestamp"));
                                    }
                                    // A customer order without a contact shows a placeholder; the
                                    // name column is read only when contactId is present.
                                    order.contactName = cursor.isNull(cursor.getColumnIndex("contactId"))
                                            ? getString(StringIds.NO_CONTACT)
                                            : cursor.getString(cursor.getColumnIndex("contactName"));
                                    // In group mode the order-group code is taken from the stage
                                    // row instead, and no per-article rows are built, so orders
                                    // then carry only header data.
                                    if (!groupMode) {
                                        order.orderGroupCode = cursor.getString(cursor.getColumnIndex("orderGroupCode"));
                                    }
                                    details.orders.add(order);
                                }
                                if (!groupMode) {
                                    OrderArticleRow row = new OrderArticleRow();
                                    order.articleRows.add(row);
                                    row.orderCode = order.code;
                                    BigDecimal quantity = DecimalUtils.fromLong(cursor.getLong(cursor.getColumnIndex("orderArticleQuantity")));
                                    // Each row's quantity text is prefixed with the production
                                    // order's unit code, which assumes that unit was read above;
                                    // it is set only on the non-group path.
                                    row.quantityText = details.productionOrder.unit.code + " " + QuantityFormatter.format(quantity);
                                    row.customerReferenceCode = cursor.getString(cursor.getColumnIndex("orderArticleCustomerReferenceCode"));
                                    if (!cursor.isNull(cursor.getColumnIndex("orderArticlePlannedEndTimestamp"))) {
                                        row.plannedEndTimestamp = cursor.getLong(cursor.getColumnIndex("orderArticlePlannedEndTimestamp"));
                                    }
                                }
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // Model article data is loaded only when a model id exists, for the article
                    // and the production order separately.
                    ArticleBase article = details.article;
                    Integer articleModelId = article.modelArticleId;
                    if (articleModelId != null) {
                        article.modelArticleData = loadModelArticleData(articleModelId);
                    }
                    ArticleBase productionOrder = details.productionOrder;
                    Integer productionOrderModelId = productionOrder.modelArticleId;
                    if (productionOrderModelId != null) {
                        productionOrder.modelArticleData = loadModelArticleData(productionOrderModelId);
                    }
                }
                // Both quality blocks run only when quality controls are enabled; otherwise
                // lastQualityPassed and qualityGroups stay at their defaults.
                if (qualityControlsEnabled) {
                    String[] qualityProjection = {"IsPassed", "Timestamp"};
                    String qualitySelection = "ArticleStageId = " + articleStageId;
                    Uri qualityUri = IridayProvider.ProviderQueryUri.QUALITY_CONTROL_RECORD_RESULTS.getUri().buildUpon()
                            .appendQueryParameter("limit", "1").build();
                    try {
                        // The limit parameter with this ordering keeps only the newest result; the
                        // sync key breaks ties between records sharing a timestamp.
                        cursor = resolver.query(qualityUri, qualityProjection, qualitySelection, null,
                                "Timestamp DESC, QualityControlRecordSyncKey DESC");
                        if (cursor != null && cursor.moveToNext()) {
                            details.lastQualityPassed = cursor.getInt(cursor.getColumnIndex("IsPassed")) == 1;
                            details.lastQualityTimestamp = cursor.getLong(cursor.getColumnIndex("Timestamp"));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                if (qualityControlsEnabled) {
                    String[] groupsProjection = {"vLastQualityGroupLastResults.*",
                            "tQualityControlGroupDescriptions.Description"};
                    String groupsSelection = "ArticleStageId = " + articleStageId;
                    Uri groupsUri = IridayProvider.ProviderQueryUri.FASI_DATI_GRUPPI_QUALITA.getUri().buildUpon()
                            .appendQueryParameter("locale", locale).build();
                    try {
                        cursor = resolver.query(groupsUri, groupsProjection, groupsSelection, null,
                                "tQualityControlGroupDescriptions.Description, vLastQualityGroupLastResults.QualityControlGroupId");
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                QualityGroupResult groupResult = new QualityGroupResult();
                                details.qualityGroups.add(groupResult);
                                // A quality group without a description in this locale gets a
                                // placeholder text.
                                if ((groupResult.description = cursor.getString(cursor.getColumnIndex("Description"))) == null) {
                                    groupResult.description = getString(StringIds.NO_DESCRIPTION);
                                }
                                // A group with no recorded result has a null timestamp; passed and
                                // timestamp are then left untouched, so callers must check
                                // hasResult first.
                                boolean noResult = cursor.isNull(cursor.getColumnIndex("Timestamp"));
                                groupResult.hasResult = !noResult;
                                if (!noResult) {
                                    groupResult.timestamp = cursor.getLong(cursor.getColumnIndex("Timestamp"));
                                    groupResult.passed = cursor.getInt(cursor.getColumnIndex("IsPassed")) == 1;
                                }
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                // Open activities are listed only when no closing request is pending and the stage
                // state id equals 1.
                if (!details.closingRequested && details.stateId == 1) {
                    // The list is cleared first so a reused details object holds no stale
                    // activities.
                    details.openActivities.clear();
                    String sql = "SELECT  _aa._id AS _actualActivityId, _aa.IsSupervised, _us.FirstName, _us.LastName, _ma.Code AS _machineCode, _eq._id AS _equipmentId, _eq.ArticleCode AS _equipmentCode, _lo.Code AS _lotCode, _gr._id AS _articleStageGroupId, _gr.Code AS _articleStageGroupCode FROM tActualActivities _aa  JOIN tUsers _us ON _aa.StartUserId = _us._id LEFT JOIN tMachines _ma ON _aa.MachineId = _ma._id LEFT JOIN tActualActivitiesForEquipmentSerialNumbers _sn ON _aa.SyncKey = _sn.ActualActivitySyncKey LEFT JOIN tLots _lo ON _sn.LotId = _lo._id LEFT JOIN tArticles _eq ON _lo.ArticleId = _eq._id LEFT JOIN tActualActivities _aagr ON _aa.GroupArticleStageActualActivitySyncKey = _aagr.SyncKey LEFT JOIN tArticleStageGroups _gr ON _aagr.ArticleStageId = _gr._id WHERE _aa.ArticleStageId = "
                            + details.id
                            + " AND _aa.EndTimestamp IS NULL  ORDER BY _aa._id, _eq.IsPpe, _eq.ArticleCode, _lo.Code";
                    Uri rawQueryUri = IridayProvider.ProviderQueryUri.RAW_QUERY.getUri();
                    SparseArray activitiesById = new SparseArray<>();
                    try {
                        cursor = resolver.query(rawQueryUri, null, sql, null, null);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                // The join produces one row per activity, equipment and lot
                                // combination; activities and equipment are deduplicated by id so
                                // each appears once, while each row adds one lot code.
                                int activityId = cursor.getInt(cursor.getColumnIndex("_actualActivityId"));
                                OpenActivity activity = (OpenActivity) activitiesById.get(activityId);
                                if (activity == null) {
                                    activity = new OpenActivity();
                                    activitiesById.put(activityId, activity);
                                    details.openActivities.add(activity);
                                    if (!cursor.isNull(cursor.getColumnIndex("_articleStageGroupId"))) {
                                        activity.group = new StageGroupRef();
                                        activity.group.id = cursor.getInt(cursor.getColumnIndex("_articleStageGroupId"));
                                        activity.group.code = cursor.getString(cursor.getColumnIndex("_articleStageGroupCode"));
                                    }
                                    // Only supervised activities show the starting user's name;
                                    // the others show a fixed label.
                                    if (cursor.getInt(cursor.getColumnIndex("IsSupervised")) == 1) {
                                        activity.userName = cursor.getString(cursor.getColumnIndex("FirstName")) + " "
                                                + cursor.getString(cursor.getColumnIndex("LastName"));
                                    } else {
                                        activity.userName = getString(StringIds.NOT_SUPERVISED);
                                    }
                                    activity.machineCode = cursor.getString(cursor.getColumnIndex("_machineCode"));
                                }
                                // Activities with no equipment rows still produce one row with
                                // null equipment columns, which must be skipped here.
                                if (!cursor.isNull(cursor.getColumnIndex("_equipmentId"))) {
                                    int equipmentId = cursor.getInt(cursor.getColumnIndex("_equipmentId"));
                                    EquipmentUsage equipment = (EquipmentUsage) activity.equipmentById.get(equipmentId);
                                    if (equipment == null) {
                                        equipment = new EquipmentUsage();
                                        activity.equipment.add(equipment);
                                        activity.equipmentById.put(equipmentId, equipment);
                                        equipment.code = cursor.getString(cursor.getColumnIndex("_equipmentCode"));
                                    }
                                    // The lot code is added for every row of that equipment,
                                    // including a null code when the lot has no code.
                                    equipment.lotCodes.add(cursor.getString(cursor.getColumnIndex("_lotCode")));
                                }
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                if (!details.isGroup) {
                    // Orders get attributes before documents because both loops read the same
                    // orders list, which is already complete at this point.
                    for (CustomerOrder order : (List<CustomerOrder>) details.orders) {
                        String orderTitle = getString(StringIds.ORDER) + " " + order.code;
                        order.attributes = Attributes.load(resolver, "tOrders", null, order.id, orderTitle);
                    }
                    String productionOrderTitle = getString(StringIds.PRODUCTION_ORDER) + " " + details.productionOrder.code;
                    ProductionOrderInfo productionOrder = details.productionOrder;
                    // The production order's type id is passed so attributes can depend on the
                    // article type; it may be null when the type column was null.
                    productionOrder.attributes = Attributes.load(resolver, "tArticles", productionOrder.typeId, productionOrder.id, productionOrderTitle);
                    // When the stage belongs directly to the production order, article and
                    // production order share an id, so attributes and documents are loaded only
                    // once, for the production order.
                    if (details.article.id != details.productionOrder.id) {
                        String articleTitle = getString(StringIds.ARTICLE) + " " + details.article.code;
                        ArticleInfo article = details.article;
                        article.attributes = Attributes.load(resolver, "tArticles", article.typeId, article.id, articleTitle);
                    }
                }
                // The stage title uses the localized description, which may be null and then
                // appears as the text "null".
                String stageTitle = getString(StringIds.STAGE) + " " + details.description;
                // For the stage the stage id takes the place of the type id passed for articles.
                details.attributes = Attributes.load(resolver, "tArticleStages", details.stageId, details.id, stageTitle);
                if (!details.isGroup) {
                    for (CustomerOrder order : (List<CustomerOrder>) details.orders) {
                        DocumentLoader.load(resolver, "tOrders", order.id, order.documents, articleLabels, DrawableIds.DOCUMENT_ICON, DrawableIds.LINK_ICON);
                    }
                    ProductionOrderInfo productionOrder = details.productionOrder;
                    DocumentLoader.load(resolver, "tArticles", productionOrder.id, productionOrder.documents, articleLabels, DrawableIds.DOCUMENT_ICON, DrawableIds.LINK_ICON);
                    ArticleInfo article = details.article;
                    int articleId = article.id;
                    if (articleId != details.productionOrder.id) {
                        DocumentLoader.load(resolver, "tArticles", articleId, article.documents, articleLabels, DrawableIds.DOCUMENT_ICON, DrawableIds.LINK_ICON);
                    }
                }
                DocumentLoader.load(resolver, "tArticleStages", details.id, details.documents, articleLabels, DrawableIds.DOCUMENT_ICON, DrawableIds.LINK_ICON);
                if (!details.isGroup) {
                    if (useRequiredQuantities) {
                        // With required quantities enabled, components come from the stage's
                        // required quantities, and orphan components are loaded as a second list
                        // only if that option is on; otherwise the BOM children are used and
                        // orphanComponents stays unset.
                        details.components = loadComponents(ComponentSource.ARTICLE_STAGE_REQUIRED_QUANTITIES);
                        if (showOrphanComponents) {
                            details.orphanComponents = loadComponents(ComponentSource.ORPHAN);
                        }
                    } else {
                        details.components = loadComponents(ComponentSource.BOM_CHILD);
                    }
                    // The same enrichment (documents, attributes, model data) is applied to both
                    // the components list and the orphan list; a null or empty list is skipped.
                    for (int listIndex = 0; listIndex <= 1; listIndex++) {
                        List list;
                        if (listIndex == 0) {
                            list = details.components;
                        } else {
                            list = details.orphanComponents;
                        }
                        if (list != null && !list.isEmpty()) {
                            Iterator iterator = list.iterator();
                            while (iterator.hasNext()) {
                                ArticleBase component = (ComponentArticle) iterator.next();
                                DocumentLoader.load(resolver, "tArticles", component.id, component.documentItems, articleLabels, DrawableIds.DOCUMENT_ICON, DrawableIds.LINK_ICON);
                                String componentTitle = getString(StringIds.COMPONENT) + " " + component.code;
                                component.attributeItems = Attributes.load(resolver, "tArticles", component.typeId, component.id, componentTitle);
                                Integer modelArticleId = component.modelArticleId;
                                if (modelArticleId != null) {
                                    component.modelArticleData = loadModelArticleData(modelArticleId);
                                }
                            }
                        }
                    }
                }
                // Barcodes are built only for non-group stages and only for the two listed
                // companies.
                if (!details.isGroup && (Company.MONTANELLI3.isThisCompany() || Company.DEMO2.isThisCompany())) {
                    Barcodes.Format format = Barcodes.Format.CODE_128;
                    ProductionOrderInfo productionOrder = details.productionOrder;
                    // The barcode text is chosen in order: the model article code if present,
                    // otherwise the article's own code, and finally a non-blank ArticleAltCode
                    // attribute overrides both.
                    String productionOrderBarcode = productionOrder.modelArticleCode;
                    if (productionOrderBarcode == null) {
                        productionOrderBarcode = productionOrder.code;
                    }
                    // a non-blank alternative code replaces the article code in the barcode
                    List productionOrderAttributes = productionOrder.attributes;
                    if (productionOrderAttributes != null) {
                        Iterator iterator = productionOrderAttributes.iterator();
                        while (iterator.hasNext()) {
                            Attributes.Attribute attribute = (Attributes.Attribute) iterator.next();
                            // Only the first ArticleAltCode attribute is considered; the loop
                            // stops at it even when its value is blank, keeping the earlier
                            // fallback.
                            if ("ArticleAltCode".equals(attribute.code)) {
                                String value = attribute.value;
                                if (value != null && !value.trim().isEmpty()) {
                                    productionOrderBarcode = attribute.value;
                                }
                                break;
                            }
                        }
                    }
                    details.productionOrder.barcode = new Barcode(format, productionOrderBarcode);
                    ArticleInfo article = details.article;
                    // A separate article barcode is built only when the article differs from the
                    // production order.
                    if (article.id != details.productionOrder.id) {
                        String articleBarcode = article.modelArticleCode;
                        if (articleBarcode == null) {
                            articleBarcode = article.code;
                        }
                        List articleAttributes = article.attributes;
                        if (articleAttributes != null) {
                            Iterator iterator = articleAttributes.iterator();
                            while (iterator.hasNext()) {
                                Attributes.Attribute attribute = (Attributes.Attribute) iterator.next();
                                if ("ArticleAltCode".equals(attribute.code)) {
                                    String value = attribute.value;
                                    if (value != null && !value.trim().isEmpty()) {
                                        articleBarcode = attribute.value;
                                    }
                                    break;
                                }
                            }
                        }
                        details.article.barcode = new Barcode(format, articleBarcode);
                    }
                }
                return details;
            }
        }
    }
}
