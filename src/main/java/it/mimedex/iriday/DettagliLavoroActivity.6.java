package it.mimedex.iriday;

import android.app.Fragment;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DettagliLavoroActivity extends BaseActivity
    implements View.OnClickListener, DetailsListener, DettagliRefreshListener {

    enum Section{
        DATI,
        COMPONENTI,
        STORIA,
        CONTROLLI
    }


    public static class DataFragment extends Fragment {

        public int userId;

        boolean dataLoaded;

        boolean refreshing;

        boolean hasChanges;
        /**
         * Default timeout in seconds.
         */
        public int timeoutSeconds = 60;

        public boolean loading = false;

        Settings.OwnershipFilter filter = Settings.OwnershipFilter.ENABLED_ONLY_OWN;

        boolean editable = false;

        /**
         * Raw map kept on the retained fragment as a cache of rows.
         */
        Map cachedRows = new HashMap();

        /**
         * Background loader for one article stage. It fills result with rejected quantities, used
         * component quantities and quality control records.
         */
        private class ComponentsLoadTask extends AsyncTask {


            private int articleStageId;

            /**
             * Shared result filled by the load methods; volatile so the reference written here is
             * visible to other threads.
             */
            volatile BomList result = new BomList();


            ContentResolver resolver = MyApplication.getInstance().getContentResolver();


            /**
             * Locale
             */
            String locale = Locale.getDefault().toString();

            /**
             * Carica le quantità scartate
             */
            private void loadRejectedQuantities() {

                String query = "SELECT " +
                    " _rq._id AS _rejectedId, _rq.SyncKey," +
                    " _rq.Timestamp, _rq.Quantity, _rq.SyncState AS _syncState," +
                    " _us._id AS _userId, _us.FirstName, _us.LastName," +
                    " _ma._id AS _machineId, _ma.Code AS _machineCode," +
                    " _rq.CausalId, _cd.Description AS causalDescription," +
                    " _gr._id AS _articleStageGroupId, _gr.Code AS _articleStageGroupCode" +
                    " FROM tArticleStageRejectedQuantities _rq" +
                    " LEFT JOIN tRejectedCausalDescriptions _cd ON _rq.CausalId = _cd._id AND _cd.Locale = '" +
                    locale + "'" +
                    " LEFT JOIN tUsers _us ON _rq.UserId = _us._id" +
                    " LEFT JOIN tMachines _ma ON _rq.MachineId = _ma._id" +
                    " LEFT JOIN tArticleStageProducedQuantities _pqgr ON _rq.GroupArticleStageProducedQuantitySyncKey = _pqgr.SyncKey" +
                    " LEFT JOIN tArticleStageGroups _gr ON _pqgr.ArticleStageId = _gr._id" +
                    " WHERE _rq.ArticleStageId = " + articleStageId;

                Uri uri = IridayProvider.ProviderQueryUri.RAW_QUERY.getUri();
                Cursor cursor = null;
                try {
                    // The selection argument carries the whole SQL text for the RAW_QUERY uri, so
                    // no projection or selection args are passed.
                    cursor = resolver.query(uri, null, query, null, null);

                    // A null cursor leaves result untouched, with nothing added for this kind.
                    if (cursor == null) {
                        return;
                    }

                    while (cursor.moveToNext()) {
                        ProducedQuantityItem item = new ProducedQuantityItem(ItemKind.ARTICLE_STAGE_REJECTED_QUANTITY);
                        // Each item is added before its fields are set, so all three loaders
                        // append to the same result.items list in call order.
                        result.items.add(item);
                        item.id = cursor.getInt(cursor.getColumnIndex("_rejectedId"));
                        item.syncKey = cursor.getString(cursor.getColumnIndex("SyncKey"));

                        item.timestamp = cursor.getLong(cursor.getColumnIndex("Timestamp"));

                        // Quantity may be NULL; item.quantity then keeps its default instead of
                        // reading 0 from the cursor.
                        if (!cursor.isNull(cursor.getColumnIndex("Quantity"))) {
                            item.quantity = Quantities.fromDb(cursor.getLong(cursor.getColumnIndex("Quantity")));
                        }

                        item.causal = new CausalInfo();
                        item.causal.id = cursor.getInt(cursor.getColumnIndex("CausalId"));
                        item.causal.description = cursor.getString(cursor.getColumnIndex("causalDescription"));

                        item.syncState = cursor.getInt(cursor.getColumnIndex("_syncState"));

                        // readUser and readMachine read the _userId and _machineId aliases, so the
                        // SELECT keeps those names in every query that uses them.
                        item.user = readUser(cursor);

                        item.machine = readMachine(cursor);

                        // articleStageGroup stays null unless the joined group exists.
                        if (!cursor.isNull(cursor.getColumnIndex("_articleStageGroupId"))) {
                            item.articleStageGroup = new ArticleStageGroupInfo();
                            item.articleStageGroup.id = cursor.getInt(cursor.getColumnIndex("_articleStageGroupId"));
                            item.articleStageGroup.code = cursor.getString(cursor.getColumnIndex("_articleStageGroupCode"));
                        }

                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }


            /**
             * Loads the used component quantities of the article stage together with article code
             * and unit.
             */
            private void loadComponentUsedQuantities() {

                String query = "SELECT " +
                    " _cu._id AS _componentUsedQuantitiesId, _cu.SyncKey," +
                    " _cu.Timestamp, _cu.Quantity, _cu.ComponentId, _cu.SyncState," +
                    " _us._id AS _userId, _us.FirstName, _us.LastName," +
                    " _ma._id AS _machineId, _ma.Code AS _machineCode," +
                    " _ar.ArticleCode," +
                    " COALESCE(_ud.TranslatedCodeForCompany, _ud.TranslatedCode, _un.Code) AS _unitCode, _un.IsInteger AS _unitIsInteger" +
                    " FROM tComponentUsedQuantities AS _cu" +
                    " LEFT JOIN tUsers _us ON _cu.UserId = _us._id" +
                    " LEFT JOIN tMachines _ma ON _cu.MachineId = _ma._id" +
                    " LEFT JOIN tArticles _ar ON _cu.ComponentId = _ar._id" +
                    " LEFT JOIN tUnits _un ON _ar.UnitId = _un._id" +
                    " LEFT JOIN tUnitDescriptions _ud ON _un._id = _ud._id AND _ud.Locale = '" +
                    locale + "'" +
                    " WHERE _cu.ArticleStageId = " + articleStageId;

                Uri uri = IridayProvider.ProviderQueryUri.RAW_QUERY.getUri();
                Cursor cursor = null;
                try {
                    cursor = resolver.query(uri, null, query, null, null);

                    if (cursor == null) {
                        return;
                    }

                    while (cursor.moveToNext()) {
                        ComponentUsedRecord item = new ComponentUsedRecord(ItemKind.COMPONENT_USED_QUANTITY);
                        result.items.add(item);
                        item.id = cursor.getInt(cursor.getColumnIndex("_componentUsedQuantitiesId"));
                        item.syncKey = cursor.getString(cursor.getColumnIndex("SyncKey"));

                        item.timestamp = cursor.getLong(cursor.getColumnIndex("Timestamp"));

                        if (!cursor.isNull(cursor.getColumnIndex("Quantity"))) {
                            item.quantity = Quantities.fromDb(cursor.getLong(cursor.getColumnIndex("Quantity")));
                        }

                        item.syncState = cursor.getInt(cursor.getColumnIndex("SyncState"));

                        item.user = readUser(cursor);

                        item.machine = readMachine(cursor);

                        item.articleCode = cursor.getString(cursor.getColumnIndex("ArticleCode"));

                        // CursorMapper.readUnit reads the _unitCode and _unitIsInteger aliases
                        // defined in this query.
                        item.unit = CursorMapper.readUnit(cursor);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }


            /**
             * Loads one quality control record per SyncKey with its pass or fail outcome.
             */
            private void loadQualityControlRecords() {

                // Each record is grouped with all its values; _passed is 1 only when every value
                // has IsValid = 1. For example, three values with IsValid 1, 1, 0 sum (1 -
                // IsValid) to 1, so the record fails. The inner JOIN drops records that have no
                // values at all.
                String query = "SELECT " +
                    " _cr.Timestamp, _cr.Quantity, _cr.SyncState AS _syncState, _cr.Note AS _recordNote, SUM(1 - _cv.IsValid) = 0 AS _passed," +
                    " _us._id AS _userId, _us.FirstName, _us.LastName" +
                    " FROM tQualityControlRecords AS _cr" +
                    " JOIN tQualityControlValues AS _cv ON _cr.SyncKey = _cv.QualityControlRecordSyncKey" +
                    " JOIN tQualityControlsForArticleStages AS _cfas ON _cv.QualityControlForArticleStageId = _cfas._id" +
                    " LEFT JOIN tUsers _us ON _cr.UserId = _us._id" +
                    " WHERE _cfas.ArticleStageId = " + articleStageId +
                    " GROUP BY _cr.SyncKey, _cr.Timestamp, _cr.Quantity, _cr.SyncState, _us._id, _us.FirstName, _us.LastName";

                Uri uri = IridayProvider.ProviderQueryUri.RAW_QUERY.getUri();
                Cursor cursor = null;
                try {
                    cursor = resolver.query(uri, null, query, null, null);

                    if (cursor == null) {
                        return;
                    }

                    while (cursor.moveToNext()) {
                        QualityControlRecord item = new QualityControlRecord();
                        result.items.add(item);

                        item.timestamp = cursor.getLong(cursor.getColumnIndex("Timestamp"));

                        if (!cursor.isNull(cursor.getColumnIndex("Quantity"))) {
                            item.quantity = Quantities.fromDb(cursor.getLong(cursor.getColumnIndex("Quantity")));
                        }

                        // SQLite returns the comparison as 0 or 1, so only 1 marks the record as
                        // passed.
                        int passed = cursor.getInt(cursor.getColumnIndex("_passed"));
                        item.passed = passed == 1;

                        item.syncState = cursor.getInt(cursor.getColumnIndex("_syncState"));
                        item.note = cursor.getString(cursor.getColumnIndex("_recordNote"));

                        item.user = readUser(cursor);

                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

        }
    }
}
