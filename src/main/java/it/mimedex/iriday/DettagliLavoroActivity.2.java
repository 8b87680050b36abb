package it.mimedex.iriday;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DettagliLavoroActivity extends BaseActivity implements View.OnClickListener, DetailsListener, DettagliRefreshListener {

    enum Section {
        DATI,
        COMPONENTI,
        STORIA,
        CONTROLLI
    }

    public static class DataFragment extends Fragment {

        private Integer articleId;
        private boolean isGroupStage;
        ViewParams articlesParams;
        ViewParams articleStagesParams;
        private Handler handler;
        public int articleStageId;
        public int userId;
        private boolean dataLoaded;
        boolean loading2;
        public int timeoutSeconds = 60;

        public boolean loading = false;

        public BomData bomData = new BomData();
        public SparseArray imageCache = new SparseArray<>();
        public HashMap articleLabels = new HashMap<>();
        public LayoutCache layoutCache = new LayoutCache();
        public ArticleStageResult stageResult = new ArticleStageResult();

        // carica tipologia della fase, articolo, impostazioni di visualizzazione e presenza di figli e controlli qualità
        private class StageInfoLoadTask extends AsyncTask {
            /**
             * Fields are written in doInBackground and read in onPostExecute, so they are volatile
             * to make the writes visible across threads.
             */
            private volatile boolean isGroup;
            private volatile Integer articleId;
            private volatile boolean hasChildArticles;
            private volatile boolean hasQualityControls;
            private volatile String articlesViewParams = null;
            private volatile String articleStagesViewParams = null;

            private void checkChildArticles(ContentResolver resolver){
                if (this.articleId != null) {
                    String sel = "ParentArticleId = " + this.articleId;
                    this.hasChildArticles = QuantityConverter.exists(resolver, IridayProvider.ProviderQueryUri.CHILD_ARTICLE_EXISTS.getUri(), sel);
                }
            }

            private void checkQualityControls(ContentResolver resolver){
                String query1 = "tQualityControlsForArticleStages.ArticleStageId = " + DataFragment.this.articleStageId
                        + " AND tQualityControlsForArticleStages.Enabled = 1 AND tQualityControlGroups.Deleted = 0 AND tQualityControls.Deleted = 0";
                this.hasQualityControls = QuantityConverter.exists(resolver, IridayProvider.ProviderQueryUri.QUALITY_CONTROLS_EXISTS.getUri(), query1);
                // When no enabled control is active the stage still counts as having quality
                // controls if values were already recorded for it, so past data stays reachable.
                if (!this.hasQualityControls) {
                    // in mancanza di controlli attivi, verifico se esistono valori già registrati
                    String query3 = "tQualityControlsForArticleStages.ArticleStageId = " + DataFragment.this.articleStageId;
                    this.hasQualityControls = QuantityConverter.exists(resolver, IridayProvider.ProviderQueryUri.QUALITY_CONTROL_VALUES_EXISTS.getUri(), query3);
                }
            }

            private void loadViewParams(ContentResolver resolver) {
                String[] settingKeys = {"viewparams_articles", "viewparams_articlestages"};

                // A single query fetches both keys for this user; the found flags record which of
                // the two had a non-empty value.
                String sel = "UserId = " + DataFragment.this.userId + " AND SettingKey IN " + QuantityConverter.toInList(settingKeys);
                String[] proj = {"SettingKey", "Value"};
                boolean foundArticles = false;
                boolean foundArticleStages = false;
                // prima cerco le impostazioni di viewParams nel Database
                Cursor c = null;
                try {
                    c = resolver.query(
                            IridayProvider.ProviderQueryUri.USER_SETTINGS.getUri(),
                            proj,
                            sel,
                            null,
                            null
                    );
                    if (c != null) {
                        while (c.moveToNext()) {
                            String key = c.getString(c.getColumnIndex("SettingKey"));
                            String value = c.getString(c.getColumnIndex("Value"));
                            switch (key) {
                                case "viewparams_articles":
                                    if (!TextUtils.isEmpty(value)) {
                                        foundArticles = true;
                                        this.articlesViewParams = value;
                                    }
                                    break;
                                case "viewparams_articlestages":
                                    if (!TextUtils.isEmpty(value)) {
                                        foundArticleStages = true;
                                        this.articleStagesViewParams = value;
                                    }
                            }
                        }
                    }
                } finally {
                    if (c != null) c.close();
                }
                // altrimenti uso quelle salvate nelle preferenze
                SharedPreferences sp = MyApplication.getContext().getSharedPreferences("settingPrefs", Context.MODE_PRIVATE);
                // An empty value in the database counts as missing, so the preference value is
                // used instead; both may still end up null.
                if (!foundArticles) this.articlesViewParams = sp.getString("viewParamsArticles",null);
                if (!foundArticleStages) this.articleStagesViewParams = sp.getString("viewParamsArticleStages", null);
            }

            protected Void loadStageInfo(Void... params) {
                Cursor c = null;
                ContentResolver resolver = MyApplication.getContext().getContentResolver();
                String sel = "_id = " + DataFragment.this.articleStageId;
                String[] proj = {"ArticleStageTypologyId", "ArticleId"};
                try {
                    c = resolver.query(
                            IridayProvider.ProviderQueryUri.ARTICLE_STAGES.getUri(),
                            proj,
                            sel,
                            null,
                            null
                    );
                    // Only the first matching row is read; if the stage is not found isGroup stays
                    // false and articleId stays null.
                    if (c != null && c.moveToNext()) {
                        this.isGroup = c.getInt(c.getColumnIndex("ArticleStageTypologyId")) == ArticleStageTypology.GROUP.id;
                        if (!c.isNull(c.getColumnIndex("ArticleId"))) this.articleId = c.getInt(c.getColumnIndex("ArticleId"));
                    }
                } finally {
                    if (c != null) c.close();
                }
                // View parameters are loaded before the child and quality checks; all results are
                // written to the fragment only in deliverResult on the UI thread.
                loadViewParams(resolver);
                // Child articles are checked only when the stage has an article; hasChildArticles
                // otherwise stays false.
                if (this.articleId != null) checkChildArticles(resolver);
                checkQualityControls(resolver);
                return null;
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return loadStageInfo((Void[]) params);
            }

            /**
             * Copies the background results into the fragment fields first and then notifies, so
             * onStageInfoLoaded sees the new articleId, group flag and view parameters.
             */
            protected void deliverResult(Void aVoid) {
                DataFragment.this.isGroupStage = isGroup;
                DataFragment.this.articleId = articleId;
                DataFragment.this.articlesParams = new ViewParams(ListEntityType.ARTICLES,articlesViewParams);
                DataFragment.this.articleStagesParams = new ViewParams(ListEntityType.ARTICLE_STAGES,articleStagesViewParams);
                DataFragment.this.onStageInfoLoaded(hasChildArticles, hasQualityControls);
            }

            @Override
            protected void onPostExecute(Object result) {
                deliverResult((Void) result);
            }
        }

        private class ComponentsLoadTask extends AsyncTask {

            volatile boolean cancelled;
            public DetailsContent content;
            public DetailsSummary article;
            volatile ArticleStageResult result;
            volatile List articleList;
            ContentResolver resolver;
            String locale;
            private int articleStageId;
            private Section section;

            /**
             * The resolver and the locale string are captured at construction, so a locale change
             * later does not affect this task's queries.
             */
            public ComponentsLoadTask(int articleStageId, Section section){
                articleList = new ArrayList();
                content = new DetailsContent();
                article = new DetailsSummary();
                result = new ArticleStageResult();
                resolver = MyApplication.getContext().getContentResolver();
                locale = Locale.getDefault().toString();
                this.articleStageId = articleStageId;
                this.section = section;
            }

            private void addDetailSection(List rows, List details)
            {
                // A null or empty list adds nothing, not even the table header row.
                if (details == null ||details.isEmpty()) return;
                DetailRow topRow = new DetailRow(DetailRowType.SECOND_LEVEL_TABLE_LAYOUT);
                rows.add(topRow);
                topRow.table = new DetailTable();
                topRow.table.title = getString(StringIds.codesTitle);
                for (ArticleCodeValue detail : (List<ArticleCodeValue>) details)
                {
                    topRow.table.rows.add(new Pair(detail.code,detail.value));
                }
            }

            private void addAttributeSection(List rows, List attributes, boolean addDivider)
            {
                // The divider goes before the section only when the caller asks for it; it is
                // added even when attributes is empty.
                if (addDivider) rows.add(new DetailRow(DetailRowType.SECOND_LEVEL_DIVIDER));
                boolean foundAnyInDynamicAttributes = false;
                AttributeValuesSection dynamicAttributesValues = new AttributeValuesSection();
                dynamicAttributesValues.title = getString(StringIds.attributesTitle);
                // Non-checkbox attributes are grouped into one values block first; checkbox-list
                // attributes follow, each as a description row plus one row per choice.
                for (DynamicAttributes.Attribute attribute : (List<DynamicAttributes.Attribute>) attributes)
                {
                    if (attribute.type != AttributeType.CHECKBOXLIST)
                    {
                        foundAnyInDynamicAttributes = true;
                        dynamicAttributesValues.attributes.add(attribute);
                    }
                }
                // The values block is added only if at least one attribute is not a checkbox list.
                if (foundAnyInDynamicAttributes) {
                    DetailRow wrapper = new DetailRow(DetailRowType.DYNAMIC_ATTRIBUTES_VALUES);
                    wrapper.attributeValues = dynamicAttributesValues;
                    rows.add(wrapper);
                }

                for (DynamicAttributes.Attribute attribute : (List<DynamicAttributes.Attribute>) attributes)
                {
                    if (attribute.type == AttributeType.CHECKBOXLIST)
                    {
                        DetailRow description = new DetailRow(DetailRowType.DYNAMIC_ATTRIBUTES_DESCRIPTION);
                        description.attribute = attribute;
                        rows.add(description);
                        for (DynamicAttributes.Choice choice : (List<DynamicAttributes.Choice>) attribute.choices)
                        {
                            DetailRow wrapper = new DetailRow(DetailRowType.DYNAMIC_ATTRIBUTES_CHOICE_SELECTED);
                            wrapper.choice = choice;
                            rows.add(wrapper);
                        }
                    }
                }
            }

            private void addDocumentSection(List rows, List documents)
            {
                if (documents == null || documents.size() == 0) return;
                DetailRow title =  new DetailRow(DetailRowType.SECTION_TITLE);
                title.title = getString(StringIds.documentsTitle);
                rows.add(title);
                boolean isFirst = true;
                // Documents are separated by a divider before every document except the first.
                if (documents.size() > 0) for (ArticleDocuments.Document document : (List<ArticleDocuments.Document>)documents)
                {
                    if (!isFirst){
                        rows.add(new DetailRow(DetailRowType.SECOND_LEVEL_DIVIDER));
                    } else {
                        isFirst = false;
                    }
                    DetailRow item = new DetailRow(DetailRowType.DOCUMENT);
                    item.document = document;
                    rows.add(item);
                }

            }


            private boolean hasArticleStage(int articleStageId){
                String sel = "_id = " + articleStageId;
                String[] proj = {"1"};
                Cursor c = null;
                try{
                    c = resolver.query(IridayProvider.ProviderQueryUri.ARTICLE_STAGES.getUri(),proj,sel,null,null);
                    // A null cursor counts as the stage not existing.
                    if (c == null) return false;
                    return c.moveToNext();
                }
                finally {
                    if (c != null) c.close();
                }
            }


            private List loadArticleCodes(int articleId){
                List result = new ArrayList();
                Cursor c = null;
                String query =
                                "SELECT _ct.Code, _afct.Value" +
                                        " FROM tArticlesFortArticleCodeTypes _afct" +
                                        " JOIN tArticleCodeTypes _ct ON _afct.ArticleCodeTypeId = _ct._id" +
                                        " WHERE _afct.ArticleId = " +  articleId +
                                        " ORDER BY _ct.Code, _ct._id";
                try{
                    c = resolver.query(
                            IridayProvider.ProviderQueryUri.RAW_QUERY.getUri(),
                            null,
                            query,
                            null,
                            null
                    );
                    // A null cursor yields an empty list, not null.
                    if (c == null) return result;
                    while (c.moveToNext())
                    {
                        String code = c.getString(c.getColumnIndex("Code"));
                        String value = c.getString(c.getColumnIndex("Value"));
                        result.add(new ArticleCodeValue(code, value));

                    }
                }
                finally {
                    if (c != null) c.close();
                }
                return result;
            }


            private HistoryStageInfo loadStageForHistory(){
                HistoryStageInfo result = new HistoryStageInfo();
                Uri.Builder b = IridayProvider.ProviderQueryUri.ARTICLE_STAGE_DATA_FOR_HISTORY.getUri().buildUpon().appendQueryParameter("locale", locale);
                String sel;
                String[] proj = {
                        "tArticleStages.StageCode AS _articleStageCode",
                        "tArticleStages.ArticleStageTypologyId",
                        "tArticleStageGroups._id AS _articleStageGroupId",
                        "tArticleStageDescriptions.Description AS _articleStageDescription",
                        "tArticles.ArticleCode AS _articleCode",
                        "COALESCE(tUnitDescriptions.TranslatedCodeForCompany,tUnitDescriptions.TranslatedCode,tUnits.Code) AS _unitCode",
                        "tUnits.IsInteger AS _unitIsInteger",
                        "tArticleStageGroups.Code AS _articleStageGroupCode"
                };
                sel = "tArticleStages._id = " + articleStageId;
                Cursor c = null;
                try{
                    c = resolver.query(
                            b.build(),
                            proj,
                            sel,
                            null,
                            null
                    );
                    // Without a matching row the result keeps its defaults, with no group,
                    // description or typology set.
                    if (c == null) return result;
                    if (c.moveToNext())
                    {
                        // A group is set only when the stage belongs to a stage group.
                        if (!c.isNull(c.getColumnIndex("_articleStageGroupId"))) {
                            result.group = new ArticleStageGroupInfo();
                            result.group.id = c.getInt(c.getColumnIndex("_articleStageGroupId"));
                            result.group.code = c.getString(c.getColumnIndex("_articleStageGroupCode"));
                        }
                        result.stageId = articleStageId;
                        result.description = c.getString(c.getColumnIndex("_articleStageDescription"));
                        // senza descrizione uso il codice della fase
                        if (TextUtils.isEmpty(result.description)) result.description = c.getString(c.getColumnIndex("_articleStageCode"));
                        result.typology = ArticleStageTypology.get(c.getInt(c.getColumnIndex("ArticleStageTypologyId")));
                        // Article code and unit are filled only for article stages; for other
                        // typologies articleInfo stays null.
                        if (result.typology == ArticleStageTypology.ARTICLE_STAGE) {
                            result.articleInfo = new HistoryArticleInfo();
                            result.articleInfo.articleCode = c.getString(c.getColumnIndex("_articleCode"));
                            result.articleInfo.unit = ComponentUnitReader.readUnit(c);
                        }
                    }
                }
                finally {
                    if (c != null) c.close();
                }
                return result;
            }


            private List loadComponents(BomNodeType nodeType)
            {
                List nodes = new ArrayList();
                String quantityFieldName;
                String quantityJoin;
                String nullJoin;
                String nullCondition = "";
                switch (nodeType){
                    case PRODUCED_MATERIAL:
                        quantityFieldName = " _bo.ChildQuantity AS _relativeQuantity";
                        break;
                    case REQUIRED_MATERIAL:
                        quantityFieldName = " _rq.Quantity AS _relativeQuantity";
                        break;
                    case ORPHAN:
                        // For orphans the shown quantity is what the parent consumes minus what
                        // the parent's stages already require in total; with ChildQuantity 10 and
                        // required 7 the row shows 3.
                        quantityFieldName = " _bo.ChildQuantity - IFNULL(_totreq.Quantity,0) AS _relativeQuantity";
                        break;
                    default:
                        quantityFieldName = null;
                        break;
                }
                switch (nodeType){
                    case PRODUCED_MATERIAL:
                    case ORPHAN:
                        quantityJoin = " JOIN tBom _bo ON _pa._id = _bo.ParentArticleId";
                        break;
                    case REQUIRED_MATERIAL:
                        quantityJoin = " JOIN tArticleStageRequiredQuantities _rq ON _as._id = _rq.ArticleStageId" +
                                " JOIN tBom _bo ON _as.ArticleId = _bo.ParentArticleId AND _rq.ArticleId = _bo.ChildArticleId";
                        break;
                    default:
                        quantityJoin = null;
                        break;
                }
                // per gli orfani sottraggo le quantità già richieste dalle fasi dell'articolo padre
                nullJoin = nodeType == BomNodeType.ORPHAN
                        ? " LEFT JOIN (" +
                                "SELECT _as.ArticleId AS ParentArticleId , _rq.ArticleId, SUM(_rq.Quantity) AS Quantity " +
                                "FROM tArticleStageRequiredQuantities _rq " +
                                "JOIN tArticleStages _as ON _rq.ArticleStageId = _as._id " +
                                "GROUP BY _as.ArticleId , _rq.ArticleId " +
                                ") AS _totreq ON _pa._id = _totreq.ParentArticleId AND _ar._id = _totreq.ArticleId"
                        : "";
                switch (nodeType){
                    case PRODUCED_MATERIAL:
                        break;
                    case REQUIRED_MATERIAL:
                        // Required rows with zero or negative quantity are left out of the list.
                        nullCondition = " AND _rq.Quantity > 0";break;
                    case ORPHAN:
                        // Drops orphan components whose quantity is fully required by stages, so
                        // only a positive remainder is listed; with no required rows IFNULL makes
                        // the total 0 and the whole ChildQuantity stays.
                        nullCondition = " AND IFNULL(_totreq.Quantity,0) < _bo.ChildQuantity"; break;
                    default:
                        // A node type other than the three handled leaves these fragments null,
                        // and the concatenation then writes the text "null" into the SQL.
                        nullCondition = null; break;
                }
                String sel = "SELECT " +
                        quantityFieldName + ", " +
                        "_pa.Quantity AS _parentQuantity, " +
                        "_ar._id AS _articleId, " +
                        "_ar.ArticleCode AS _articleCode, " +
                        "_ar.BomType, " +
                        "_mo._id AS _modelArticleId, " +
                        "_mo.ArticleCode AS _modelArticleCode, " +
                        "COALESCE(_unde.TranslatedCodeForCompany, _unde.TranslatedCode, _un.Code) AS _unitCode, " +
                        "_arde.Description AS _articleDescription, " +
                        "_im.Path AS _imagePath, " +
                        "_im.StateId AS _imageStateId, " +
                        "_im.ImageTimestamp AS _imageTimestamp, " +
                        "_tr.Quantity AS _rejectedByParentQuantity " +
                        "FROM tArticleStages _as " +
                        "JOIN tArticles _pa ON _as.ArticleId = _pa._id" +
                        quantityJoin +
                        " JOIN tArticles _ar ON _bo.ChildArticleId = _ar._id" +
                        " JOIN tUnits _un ON _ar.UnitId = _un._id" +
                        " LEFT JOIN tArticles _mo ON _ar.ModelArticleId = _mo._id" +
                        " LEFT JOIN tArticleDescriptions _arde ON _ar._id = _arde._id AND _arde.Locale = '" + locale + "'" +
                        " LEFT JOIN tImages _im ON _ar.ImageId = _im._id" +
                        " LEFT JOIN vComponentByParentTotalRejectedQuantities _tr  ON _bo.ParentArticleId = _tr.ParentArticleId AND _bo.ChildArticleId = _tr.ComponentId" +
                        " LEFT JOIN tUnitDescriptions _unde ON _un._id = _unde._id AND _unde.Locale = '"+locale+"'" +
                        nullJoin +
                        " WHERE _as._id = " + this.articleStageId + nullCondition +
                        " ORDER BY  _bo.VisualOrder, _ar.ArticleCode, _ar._id"
                        ;
                Cursor c = null;
                try{
                    boolean first = true;
                    BigDecimal parentQuantity = null;
                    c = resolver.query(IridayProvider.ProviderQueryUri.RAW_QUERY.getUri(),null,sel,null,null);
                    // A null cursor yields an empty list.
                    if (c == null) return nodes;
                    while (c.moveToNext())
                    {
                        // Orphan rows get no DIVIDER between them; produced and required rows are
                        // separated by a divider before every row but the first, so a list of n
                        // rows holds n-1 dividers.
                        if (nodeType != BomNodeType.ORPHAN){
                            if (!first) {
                                nodes.add(new ArticleRow(ArticleRowType.DIVIDER));
                            } else {
                                first = false;
                            }
                        }
                        ArticleRow row = new ArticleRow(ArticleRowType.COMPONENT);
                        row.component.nodeType = nodeType;
                        nodes.add(row);
                        int id = c.getInt(c.getColumnIndex("_articleId"));
                        row.component.articleId = id;
                        row.component.articleCode = c.getString(c.getColumnIndex("_articleCode"));
                        row.component.bomType = BomType.get(
                                c.getInt(c.getColumnIndex("BomType"))
                        );
                        if (!c.isNull(c.getColumnIndex("_modelArticleId"))) {
                            row.component.modelArticleId = c.getInt(c.getColumnIndex("_modelArticleId"));
                            row.component.modelArticleCode = c.getString(c.getColumnIndex("_modelArticleCode"));
                        }
                        row.component.unitCode = c.getString(c.getColumnIndex("_unitCode"));
                        row.component.description = c.getString(c.getColumnIndex("_articleDescription"));
                        // Quantities are stored as long integers and converted to BigDecimal by
                        // QuantityConverter before any arithmetic.
                        BigDecimal relativeQuantity = QuantityConverter.toDecimal(c.getLong(c.getColumnIndex("_relativeQuantity")));
                        row.component.relativeQuantity = String.format("x%s %s",QuantityFormatter.format(relativeQuantity),row.component.unitCode);
                        // Every row shares the same stage, hence the same parent article, so the
                        // parent quantity is read only from the first row and reused.
                        if (parentQuantity == null) {
                            parentQuantity = QuantityConverter.toDecimal(c.getLong(c.getColumnIndex("_parentQuantity")));
                        }
                        // Total is per-unit quantity times parent quantity, rounded up at 4
                        // decimals; 0.33335 x 1 becomes 0.3334, never rounded down.
                        BigDecimal total = relativeQuantity.multiply(parentQuantity).setScale(4, RoundingMode.CEILING);
                        row.component.totalQuantity = QuantityFormatter.format(total)+" ";
                        // inizializzo il totale scartato
                        if (!c.isNull(c.getColumnIndex("_rejectedByParentQuantity"))){
                            long quantity = c.getLong(c.getColumnIndex("_rejectedByParentQuantity"));
                            row.component.rejectedQuantity = QuantityConverter.toDecimal(quantity);
                        } else {
                            row.component.rejectedQuantity = BigDecimal.ZERO;
                        }

                        int imageStateId;
                        if (c.isNull(c.getColumnIndex("_imageStateId"))) {
                            imageStateId = 0;
                        } else {
                            imageStateId = c.getInt(c.getColumnIndex("_imageStateId"));
                        }
                        ImageState imageState;
                        // A missing image state counts as 0; the entry for this article is then
                        // replaced with a fresh state 0 object, discarding any previously cached
                        // image.
                        if (imageStateId == 0){
                            // se non c'è un'immagine non uso nemmeno la cache
                            imageState = new ImageState();
                            imageState.state = 0;
                            // The cache is keyed by article id, so a component appearing in
                            // several rows shares one ImageState.
                            imageCache.put(id, imageState);
                        } else {
                            imageState = (ImageState) imageCache.get(id);
                            if (imageState == null) {
                                imageState = new ImageState();
                                imageCache.put(id, imageState);
                            }
                            imageState.state = imageStateId;
                            long timestamp = c.getLong(c.getColumnIndex("_imageTimestamp"));

                            boolean isExpired = false;
                            // States 1, 5 and 6 mark the image as expired, which lets a newer
                            // database timestamp trigger a reload.
                            if (imageState.state == 1) isExpired = true;
                            if (imageState.state == 5) isExpired = true;
                            if (imageState.state == 6) isExpired = true;

                            // ricarico l'immagine se manca o se quella in cache è più vecchia
                            if (imageState.image == null || imageState.timestamp == null || imageState.timestamp < timestamp && isExpired) {
                                // The timestamp is stored only for expired states, so for other
                                // states the cached timestamp can stay null and the image reloads
                                // on every pass.
                                if (isExpired) imageState.timestamp = timestamp;
                                String path = c.getString(c.getColumnIndex("_imagePath"));
                                if (path != null) {
                                    imageState.image = DataFragment.this.loadImage(path);
                                } else {
                                    imageState.image = null;
                                }

                            }
                        }
                        row.component.imageState = imageState;


                    }
                }
                finally {
                    if (c != null) c.close();
                }


                return nodes;
            }
        }



    }
}
