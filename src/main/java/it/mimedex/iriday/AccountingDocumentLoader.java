/*
 * Loads, for a set of accounting documents, per-article batches that set the quantities on the
 * document rows against the quantities declared and rejected in check records.
 * loadAccountingDocumentRows runs two grouped raw queries through the content resolver, the row
 * query first and the check-record query second, and both feed obtainArticleEntry. Three maps are
 * shared across both passes: the result map of batch lists per document, a per-document index of
 * batches by article id, and a per-batch index of entries by display unit id.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ItemBatch;
import unnamed.ItemEntry;
import unnamed.ViewInflater;

public abstract class AccountingDocumentLoader {

	/**
	 * Returns the batch for hostRowId and articleId, creating it on the first request. A new batch
	 * is appended to the host's list in batchMap, indexed in rowMap and given an empty entry index
	 * in entryMap. Every later call with the same pair returns that same object, so two calls with
	 * host 5 and article 12 yield one batch, listed once under key 5.
	 */
	public static ItemBatch obtainArticleEntry(HashMap<Integer, ArrayList<ItemBatch>> batchMap, HashMap<Integer, SparseArray<ItemBatch>> rowMap, HashMap<ItemBatch, SparseArray<ItemEntry>> entryMap, int hostRowId, int articleId, boolean addToEntryMap) {
		SparseArray<ItemBatch> forArticleId = rowMap.get(hostRowId);
		if (forArticleId == null) {
			forArticleId = new SparseArray<>();
			rowMap.put(hostRowId, forArticleId);
			// The list is created together with the rowMap entry, which lets the append below
			// fetch it without a null check.
			batchMap.put(hostRowId, new ArrayList<ItemBatch>());
		}
		ItemBatch _ret = forArticleId.get(articleId);
		if (_ret == null) {
			_ret = new ItemBatch();
						_ret.articleId = articleId;
			// enforceLimit is set only when the batch is created, so the call that creates it
			// decides the flag and later calls leave it as it is.
			_ret.enforceLimit = addToEntryMap;
			forArticleId.put(articleId, _ret);
			batchMap.get(hostRowId).add(_ret);
			entryMap.put(_ret, new SparseArray<ItemEntry>());
		}
		return _ret;
	}


	//
	//
	// AccountingDocument
	//
	//

	public static HashMap<Integer, ArrayList<ItemBatch>> loadAccountingDocumentRows(ContentResolver contentResolver, List<Integer> accountingDocumentIds) {
		final HashMap<Integer, ArrayList<ItemBatch>> _ret = new HashMap<>();

		// With no ids the method runs no query and returns an empty map.
		if (!accountingDocumentIds.isEmpty()) {

			final String accountingDocumentIdsStr = DbUtils.formatIntList(accountingDocumentIds);
			HashMap<Integer, SparseArray<ItemBatch>> rowMap = new HashMap<>();
			HashMap<ItemBatch, SparseArray<ItemEntry>> entryMap = new HashMap<>();

			// Rows are grouped by document, article and display unit, with SUM for the quantity
			// and MAX for each flag, so one row is enough to raise a flag for its whole group. The
			// unconvertible-unit flag is 0 for production or mismatched rows, which the other
			// flags already cover, and for display units that equal the unit, share its unit type
			// with both factors valid, or have a valid article numerator and denominator.
			final String articleQuery = ViewInflater.concat(
					" SELECT  "
							+ "_row.AccountingDocumentId, "
							+ "_row.ArticleId, "
							+ "_row.DisplayUnitId, "
							+ "MAX(CASE WHEN _rowar.IsProduction = 0 THEN 0 ELSE 1 END) AS _accountingDocumentRowHasProductionArticle, "
							+ "MAX(CASE WHEN _rowar.IsProduction = 0 AND _row.UnitId <> _rowar.UnitId THEN 1 ELSE 0 END) AS _accountingDocumentRowHasUnitMismatch, "
							+ "MAX(CASE WHEN _rowar.IsProduction <> 0 OR _row.UnitId <> _rowar.UnitId THEN 0 "
							+ "WHEN (_row.DisplayUnitId = _row.UnitId OR "
							+ "(_rowdu.UnitTypeId = _rowu.UnitTypeId AND _rowdu.IsFactorValid = 1 AND _rowu.IsFactorValid = 1) OR "
							+ "(_rowdu.UnitTypeId <> _rowu.UnitTypeId AND _rowdu.IsFactorValid = 1 AND _rowaut.IsNumeratorValid = 1 AND _rowaut.IsDenominatorValid = 1)) THEN 0 "
							+ "ELSE 1 END) AS _accountingDocumentRowHasUnconvertibleUnit, "
							+ "SUM(_row.DisplayQuantity) AS _articleQuantity "
							+ "FROM tAccountingDocumentRows _row "
							+ "JOIN tArticles _rowar ON _row.ArticleId = _rowar._id "
							+ "JOIN tUnits _rowu ON _row.UnitId = _rowu._id "
							+ "JOIN tUnits _rowdu ON _row.DisplayUnitId = _rowdu._id "
							+ "LEFT JOIN tArticleUnitTypes _rowaut ON _rowar._id = _rowaut.ArticleId AND _rowdu.UnitTypeId = _rowaut.UnitTypeId "
							+ "WHERE _row.AccountingDocumentId IN ",
					accountingDocumentIdsStr,
					" AND _row.ArticleId IS NOT NULL "
							+ "GROUP BY _row.AccountingDocumentId, _row.ArticleId, _row.DisplayUnitId"
			);
			{
				Cursor cursor = null;
				try {
					cursor = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, articleQuery, null, null);
					if (cursor != null) {
						while (cursor.moveToNext()) {
							final int accountingDocumentId = cursor.getInt(cursor.getColumnIndex("AccountingDocumentId"));
							final int articleId = cursor.getInt(cursor.getColumnIndex("ArticleId"));
							final int displayUnitId = cursor.getInt(cursor.getColumnIndex("DisplayUnitId"));

							// This pass runs before the check records, so every batch with
							// document rows is created here with enforceLimit true.
							final ItemBatch _batch = obtainArticleEntry(_ret, rowMap, entryMap, accountingDocumentId, articleId, true);
							ItemEntry _entry = new ItemEntry();
							_entry.quantity = DbUtils.toDecimal(cursor.getLong(cursor.getColumnIndex("_articleQuantity")));
							// Each raised flag marks the whole batch but invalidates only this
							// entry, so one batch can hold both valid and invalid entries.
							if (cursor.getInt(cursor.getColumnIndex("_accountingDocumentRowHasProductionArticle")) == 1) {
								_batch.hasProductionArticleRows = true;
								_entry.valid = false;
							}
							if (cursor.getInt(cursor.getColumnIndex("_accountingDocumentRowHasUnitMismatch")) == 1) {
								_batch.hasUnitMismatchRows = true;
								_entry.valid = false;
							}
							if (cursor.getInt(cursor.getColumnIndex("_accountingDocumentRowHasUnconvertibleUnit")) == 1) {
								_batch.hasUnconvertibleUnitRows = true;
								_entry.valid = false;
							}
							_batch.entries.add(_entry);
							// Indexing by display unit lets the check-record pass add its
							// quantities to this same entry.
							entryMap.get(_batch).put(displayUnitId, _entry);
						}
					}
				}
				finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			// Check records with SyncState 3 are left out, and the rejected sum counts only
			// records that carry a rejection causal.
			final String checkRecordQuery = ViewInflater.concat(
					" SELECT  "
							+ "_adcr.AccountingDocumentId, "
							+ "_adcr.ArticleId, "
							+ "_adcr.DisplayUnitId, "
							+ "SUM(_adcr.DisplayQuantity) AS _accountingDocumentCheckDeclaredQuantity, "
							+ "SUM(CASE WHEN _adcr.RejectedCausalId IS NOT NULL THEN _adcr.DisplayQuantity ELSE 0 END) AS _accountingDocumentCheckRejectedQuantity "
							+ "FROM tAccountingDocumentCheckRecords _adcr "
							+ "WHERE _adcr.AccountingDocumentId IN ",
					accountingDocumentIdsStr,
					" AND _adcr.SyncState <> 3"
							+ " GROUP BY _adcr.AccountingDocumentId, _adcr.ArticleId, _adcr.DisplayUnitId"
			);
			{
				Cursor cursor = null;
				try {
					cursor = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, checkRecordQuery, null, null);
					if (cursor != null) {
						while (cursor.moveToNext()) {
							final int accountingDocumentId = cursor.getInt(cursor.getColumnIndex("AccountingDocumentId"));
							final int articleId = cursor.getInt(cursor.getColumnIndex("ArticleId"));
							final int displayUnitId = cursor.getInt(cursor.getColumnIndex("DisplayUnitId"));

							final ItemBatch _batch = obtainArticleEntry(_ret, rowMap, entryMap, accountingDocumentId, articleId, false);
							SparseArray<ItemEntry> forDisplayUnitId = entryMap.get(_batch);
							ItemEntry _entry = forDisplayUnitId.get(displayUnitId);
							// A check record with no document-row group for its display unit gets
							// a new invalid entry that holds only declared and rejected
							// quantities.
							if (_entry == null) {
								_entry = new ItemEntry();
								_entry.valid = false;
								_batch.entries.add(_entry);
								forDisplayUnitId.put(displayUnitId, _entry);
							}
							_entry.declaredQuantity = DbUtils.toDecimal(cursor.getLong(cursor.getColumnIndex("_accountingDocumentCheckDeclaredQuantity")));
							_entry.rejectedQuantity = DbUtils.toDecimal(cursor.getLong(cursor.getColumnIndex("_accountingDocumentCheckRejectedQuantity")));
						}
					}
				}
				finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
		return _ret;
	}
}
