/*
 * Loads, off the main thread, the equipment data shown by a SelectEquipmentDialog for its stage
 * and equipment. A first query reads article code, localized description, required quantity and
 * PPE flag, keeping at most one row. Only when that quantity is positive does a second query list
 * lots with positive store stock, adding one SERIAL row per distinct lot, or a single
 * NO_EQUIPMENT_IN_STOCK row when there are none. onPostExecute then hands the result to the
 * dialog, narrows its selected lot ids to the lots just loaded, marks the data as loaded and
 * redraws the dialog.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import unnamed.EquipmentLot;
import unnamed.EquipmentRow;
import unnamed.EquipmentRowType;
import unnamed.EquipmentStockResult;
import unnamed.StoreBreadcrumb;

public final class EquipmentStockLoader extends AsyncTask<Void, Void, Void> {
	public final SelectEquipmentDialog owner;
	/**
	 * articleRows is created in the constructor, so the dialog receives a non-null list even when
	 * no row is added.
	 */
	public final EquipmentStockResult result = new EquipmentStockResult();
	public final HashSet<Integer> seenLotIds = new HashSet<>();
	public final HashSet<Integer> excludedLotIds = new HashSet<>();
	public final ContentResolver resolver = MyApplication.appContext.getContentResolver();
	/**
	 * The default locale string, e.g. "it_IT", is matched against tArticleDescriptions.Locale; the
	 * LEFT JOIN keeps the article when no description exists for it, leaving Description null.
	 */
	public final String locale = Locale.getDefault().toString();

	public EquipmentStockLoader(SelectEquipmentDialog owner){
		this.owner = owner;
		result.articleRows = new ArrayList<>();
	}

	@Override public final Void doInBackground(Void... params){
		String dbQueryStr;
		Cursor cursor = null;

		// Recupero i dati dell'attrezzatura per la fase
		dbQueryStr = "SELECT _ar.ArticleCode, _ar.IsPpe, _de.Description, _eq.Quantity FROM tArticleStagesForEquipments _eq JOIN tArticles _ar ON _eq.EquipmentId = _ar._id LEFT JOIN tArticleDescriptions _de ON _ar._id = _de._id AND _de.Locale = '" + locale + "' WHERE _ar.IsProduction = 0 AND _ar.IsEquipment = 1 " +
				" AND _ar.Traceability = " + Traceability.SERIAL_NUMBER.id + " AND _ar.TrackUse = 1 " +
				" AND _eq.ArticleStageId = " + owner.stageItem.sequence + " AND _eq.EquipmentId = " + owner.equipmentId + " AND _eq.Quantity > 0 LIMIT 1";
		try {
			cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, dbQueryStr, null, null);
			if(cursor != null){
				// Only the first matching row is read; with no match the result fields keep their
				// initial values and the quantity check below decides whether lots are loaded.
				if(cursor.moveToNext()){
					result.articleCode = cursor.getString(cursor.getColumnIndex("ArticleCode"));
					result.description = cursor.getString(cursor.getColumnIndex("Description"));
					result.quantity = cursor.getInt(cursor.getColumnIndex("Quantity"));
					result.isPpe = cursor.getInt(cursor.getColumnIndex("IsPpe"))==1;
				}
			}
		}
		finally{
			if(cursor != null)
				cursor.close();
		}
		// With a non-positive quantity no lot query runs and articleRows stays empty, so neither a
		// SERIAL nor a NO_EQUIPMENT_IN_STOCK row is added.
		if(result.quantity > 0){
			EquipmentLot lotInfo;
			EquipmentRow articleRow;
			int lotId, storeId;
			// One store per store id, so lots kept in the same store share the same instance.
			SparseArray<StoreBreadcrumb> storesHavingLots = new SparseArray<>();

			// Lotti dell'attrezzatura con giacenza positiva
			dbQueryStr = "SELECT * FROM ( " +
					"SELECT _lo._id AS _lotId,_lo.Code AS _lotCode,_st._id AS _storeId,_st.Code AS _storeCode,_st.PathPrefixFormatted AS _storePathPrefixFormatted " +
					"FROM tLots _lo " +
					" JOIN vStoreStocks _ss ON _lo.ArticleId =  _ss.ArticleId AND _lo._id = _ss.LotId " +
					"JOIN tStores _st ON _ss.StoreId = _st._id " +
					"WHERE _lo.ArticleId = " + owner.equipmentId + " AND _ss.Quantity > 0 " +
					") ORDER BY _lotCode";
			try {
				cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, dbQueryStr, null, null);
				if(cursor != null){
					while(cursor.moveToNext()){
						lotId = cursor.getInt(cursor.getColumnIndex("_lotId"));
						// If the join returns several rows for one lot id, only the first one in
						// _lotCode order creates a row, and the lot takes that row's store.
						if(!seenLotIds.contains(lotId)){
							seenLotIds.add(lotId);
							articleRow = new EquipmentRow(EquipmentRowType.SERIAL);
							lotInfo = new EquipmentLot();
							articleRow.lot = lotInfo;
							result.articleRows.add(articleRow);
							lotInfo.id = lotId;
							lotInfo.code = cursor.getString(cursor.getColumnIndex("_lotCode"));
							storeId = cursor.getInt(cursor.getColumnIndex("_storeId"));
							StoreBreadcrumb store = storesHavingLots.get(storeId);
							if(store == null){
								// fromCursor builds the store from the current row, which is why
								// the store columns are selected with their _store aliases.
								store = StoreBreadcrumb.fromCursor(cursor);
								storesHavingLots.put(storeId, store);
							}
							lotInfo.store = store;
						}
					}
				}
			}
			finally{
				// The cursor variable was reused after the first query's cursor was closed, so
				// this closes only the lot query's cursor.
				if(cursor != null)
					cursor.close();
			}
			if(seenLotIds.isEmpty()){ // Nessun lotto in giacenza
				articleRow = new EquipmentRow(EquipmentRowType.NO_EQUIPMENT_IN_STOCK);
				result.articleRows.add(articleRow);
			}
		}
		return null;
	}

	@Override public final void onPostExecute(Void result){
		owner.selection.info = this.result; // Passo i dati al dialog
		// Drops selected ids that are not among the loaded lots, e.g. selected {4, 9} with loaded
		// {4, 7} leaves {4}.
		owner.selection.selected.retainAll(seenLotIds);
		owner.selection.selected.removeAll(excludedLotIds);
		owner.dataLoaded = true;
		owner.updateView();
	}
}
