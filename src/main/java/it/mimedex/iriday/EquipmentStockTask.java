/*
 * Loads, on a background thread, one serial-number-traced piece of equipment for the host dialog's
 * stage and equipment id, then the lots of that equipment that have positive stock, and hands the
 * result to the dialog. The first query fills equipmentInfo's code, description, quantity and PPE
 * flag from at most one row. The lot query runs only when that quantity is above zero, and it adds
 * one SERIAL_NUMBER row per distinct lot, or a single NO_EQUIPMENT_IN_STOCK row if none are found.
 * onPostExecute publishes equipmentInfo as the dialog's primary selection state, trims its
 * secondary set to the lots seen in this load, and refreshes the views.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.SparseArray;

import java.util.HashSet;
import java.util.Locale;

import unnamed.EquipmentInfo;
import unnamed.EquipmentRow;
import unnamed.EquipmentRowType;
import unnamed.LotItem;
import unnamed.StoreInfo;

public final class EquipmentStockTask extends AsyncTask<Void, Void, Void> {

    public final SelectEquipmentDialog host;
    public final EquipmentInfo equipmentInfo = new EquipmentInfo();
    /**
     * Lot ids already turned into rows. It makes duplicate lot rows from the store join produce
     * only one row, the first one read. In onPostExecute it also decides which previously selected
     * lots stay selected.
     */
    public final HashSet<Integer> seenLotIds = new HashSet<>();
    /**
     * Subtracted from the host's secondary selection in onPostExecute, after the retain step.
     */
    public final HashSet<Integer> removedLotIds = new HashSet<>();
    public final ContentResolver resolver = MyApplication.appContext.getContentResolver();
    /**
     * Locale string such as it_IT, matched against tArticleDescriptions.Locale; when no row
     * matches, the LEFT JOIN leaves Description null.
     */
    public final String locale = Locale.getDefault().toString();

    public EquipmentStockTask(SelectEquipmentDialog host) {
        this.host = host;
    }

    @Override
    public final Void doInBackground(Void... params) {
        // Keeps only non-production equipment that is traced by serial number, tracks use, and is
        // linked to the host's stage with a positive quantity; LIMIT 1 means at most one row is
        // read.
        String sql = new StringBuilder("SELECT" +
                " _ar.ArticleCode" +
                ", _ar.IsPpe" +
                ", _de.Description" +
                ", _eq.Quantity")
                .append(" FROM tArticleStagesForEquipments _eq")
                .append(" JOIN tArticles _ar ON _eq.EquipmentId = _ar._id")
                .append(" LEFT JOIN tArticleDescriptions _de ON _ar._id = _de._id AND _de.Locale = '").append(locale).append('\'')
                .append(" WHERE _ar.IsProduction = 0 AND _ar.IsEquipment = 1 ")
                .append(" AND _ar.Traceability = ").append(Traceability.SERIAL_NUMBER.id)
                .append(" AND _ar.TrackUse = 1 ")
                .append(" AND _eq.ArticleStageId = ").append(host.stageItem.articleStageId)
                .append(" AND _eq.EquipmentId = ").append(host.equipmentId)
                .append(" AND _eq.Quantity > 0")
                .append(" LIMIT 1").toString();
        Cursor dataLoadCursor = null;
        try {
            dataLoadCursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sql, null, null);
            if (dataLoadCursor != null) {
                if (dataLoadCursor.moveToNext()) {
                    equipmentInfo.articleCode = dataLoadCursor.getString(dataLoadCursor.getColumnIndex("ArticleCode"));
                    equipmentInfo.description = dataLoadCursor.getString(dataLoadCursor.getColumnIndex("Description"));
                    equipmentInfo.quantity = dataLoadCursor.getInt(dataLoadCursor.getColumnIndex("Quantity"));
                    equipmentInfo.isPpe = dataLoadCursor.getInt(dataLoadCursor.getColumnIndex("IsPpe")) == 1;
                }
            }
        } finally {
            if (dataLoadCursor != null) dataLoadCursor.close();
        }
        // With no matching equipment row, quantity is not set by this task, and the lot query runs
        // only for a positive value.
        if (equipmentInfo.quantity > 0) {
            // Lists lots of this article with positive stock in some store, together with that
            // store's id, code and path prefix, ordered by lot code so the rows appear in that
            // order.
            sql = new StringBuilder("SELECT * FROM (")
                    .append(" SELECT _lo._id AS _lotId")
                    .append(",_lo.Code AS _lotCode")
                    .append(",_st._id AS _storeId")
                    .append(",_st.Code AS _storeCode")
                    .append(",_st.PathPrefixFormatted AS _storePathPrefixFormatted")
                    .append(" FROM tLots _lo ")
                    .append(" JOIN vStoreStocks _ss ON _lo.ArticleId = ")
                    .append(" _ss.ArticleId AND _lo._id = _ss.LotId")
                    .append(" JOIN tStores _st ON _ss.StoreId = _st._id")
                    .append(" WHERE _lo.ArticleId = ").append(host.equipmentId)
                    .append(" AND _ss.Quantity > 0")
                    .append( " ) ORDER BY _lotCode").toString();
            Cursor lotsCursor = null;
            try {
                lotsCursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sql, null, null);
                if (lotsCursor != null) {
                    SparseArray<StoreInfo> storesMap = new SparseArray<>();
                    while (lotsCursor.moveToNext()) {
                        int lotId = lotsCursor.getInt(lotsCursor.getColumnIndex("_lotId"));
                        // se l'ho già letto salto
                        if (seenLotIds.contains(lotId)) continue;
                        // lo aggiungo all'elenco ids dei lotti visti
                        seenLotIds.add(lotId);
                        LotItem lotItem = new LotItem(3, false);
                        // aggiungo l'oggetto lotto a equipmentInfo
                        EquipmentRow row = new EquipmentRow(EquipmentRowType.SERIAL_NUMBER);
                        row.payload = lotItem;
                        equipmentInfo.rows.add(row);
                        lotItem.lotId = lotId;
                        lotItem.lotCode = lotsCursor.getString(lotsCursor.getColumnIndex("_lotCode"));
                        // controllo se ho già i dati del magazzino di questo lotto in storesMap
                        int storeId = lotsCursor.getInt(lotsCursor.getColumnIndex("_storeId"));
                        // A StoreInfo is looked up by store id in storesMap; when absent,
                        // StoreInfo.fromCursor builds one from the current cursor row.
                        StoreInfo store = storesMap.get(storeId);
                        if (store == null) {
                            store = StoreInfo.fromCursor(lotsCursor);
                        }
                        lotItem.store = store;
                    }
                }
            } finally {
                if (lotsCursor != null) lotsCursor.close();
            }
            // Empty here only when no lot row was read, so the dialog gets one
            // NO_EQUIPMENT_IN_STOCK row instead of an empty lot list.
            if (seenLotIds.isEmpty()) {
                EquipmentRow row = new EquipmentRow(EquipmentRowType.NO_EQUIPMENT_IN_STOCK);
                equipmentInfo.rows.add(row);
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        // preparo l'insieme dei selezionati presenti rifiltrando quelli attuali con i seenLots
        host.selectionState.primary = equipmentInfo;
        ((HashSet<?>) host.selectionState.secondary).retainAll(seenLotIds);
        ((HashSet<?>) host.selectionState.secondary).removeAll(removedLotIds);
        // Both flags and selection are in place before updateViews, so the refresh draws the
        // loaded details.
        host.showDetails = true;
        host.updateViews();
    }
}
