/*
 * Loads the check history of one shipment document from the local database in the background and
 * hands it to a ShipmentsCheckHistoryFragment. doInBackground runs raw SQL through the content
 * resolver. It first reads the document's emission number, then, only if the document exists,
 * reads its check records with article, unit, causal and user details, and its completion entry.
 * These last two are merged into one list ordered newest first. onPostExecute then publishes the
 * session to the activity's headless fragment, and either reports a missing document or fills the
 * owner's list state and refreshes its views.
 */
package it.mimedex.iriday;

import unnamed.UiUtils;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.ShipmentRecordsHolder;
import unnamed.RecordDetails;
import unnamed.CheckHistoryRow;
import unnamed.RecordType;
import unnamed.ShipmentRecordsState;
import unnamed.ViewType;

public final class ShipmentsCheckLoadTask extends AsyncTask<Void, Void, Void> {

	public final ShipmentsCheckHistoryFragment owner;
	/**
	 * This is replaced at the start of doInBackground and is published to the activity holder in
	 * onPostExecute.
	 */
	public Session result = new Session();
	public final ShipmentRecordsState loadResult = new ShipmentRecordsState();
	public final ContentResolver resolver;
	/**
	 * The default locale's string form selects the translated unit codes and rejected-causal
	 * descriptions in the join conditions. It is captured once, when the task is created.
	 */
	public final String locale;
	public final int documentId;


	public ShipmentsCheckLoadTask (ShipmentsCheckHistoryFragment owner, int shipmentDocumentId) {
		this.resolver = MyApplication.appContext.getContentResolver();
		this.locale = Locale.getDefault().toString();
		this.owner = owner;
		this.documentId = shipmentDocumentId;
	}


	@Override
	protected Void doInBackground (Void... voids) {
		this.result = Session.create(owner.activityHolder.getUserId());

		String sql = " SELECT  _ad.EmissionNumber FROM tAccountingDocuments _ad  WHERE _ad._id = " + documentId;
		Cursor cursor = null;
		try {
			// The RAW_QUERY target receives the whole SQL text as the selection argument.
			cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sql, null, null);

			// A null cursor or an empty result both count as a missing document, and the later
			// queries are then skipped.
			if ((cursor == null) || (cursor.moveToNext() == false)) {
				this.loadResult.notFound = true;
			} else {
				this.loadResult.emissionNumber = cursor.getString(cursor.getColumnIndex("EmissionNumber"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		if (loadResult.notFound == false) {
			// This is the list held by loadResult itself, so adding to it fills the result
			// directly.
			ArrayList records = (ArrayList) this.loadResult.records;

			// Besides the record columns, the query computes three flags. The first says whether
			// the article appears in the document rows. The second says whether it appears there
			// with the same display unit. The third says whether the display unit converts to the
			// article's base unit: it is that unit, or it shares its unit type with both factors
			// valid, or it has another type with a valid factor and valid article numerator and
			// denominator. Rows with SyncState 3 are excluded.
			sql = " SELECT  _adcr.SyncKey, _adcr.ArticleId, _adcr.DisplayQuantity, _adcr.DisplayUnitId,"
					+ " _adcr.CompletedTimestamp, _adcr.RejectedCausalId, _adcr.Notes, _ar.ArticleCode AS _articleCode,"
					+ " COALESCE(_ud.TranslatedCodeForCompany, _ud.TranslatedCode, _un.Code) AS _unitCode,"
					+ " _rcd.Description AS _rejectedCausalDescription, _us.FirstName, _us.LastName,"
					+ " CASE WHEN EXISTS (SELECT 1 FROM tAccountingDocumentRows _row WHERE _row.AccountingDocumentId = " + documentId
					+ " AND _row.ArticleId = _adcr.ArticleId) THEN 1 ELSE 0 END AS _accountingDocumentCheckRecordIsArticleInDocument,"
					+ " CASE WHEN EXISTS (SELECT 1 FROM tAccountingDocumentRows _row WHERE _row.AccountingDocumentId = " + documentId
					+ " AND _row.ArticleId = _adcr.ArticleId AND _row.DisplayUnitId = _adcr.DisplayUnitId) THEN 1 ELSE 0 END AS _accountingDocumentCheckRecordIsDisplayUnitInDocument,"
					+ " CASE WHEN (_adcr.DisplayUnitId = _ar.UnitId"
					+ " OR (_un.UnitTypeId = _au.UnitTypeId AND _un.IsFactorValid = 1 AND _au.IsFactorValid = 1)"
					+ " OR (_un.UnitTypeId <> _au.UnitTypeId AND _un.IsFactorValid = 1 AND _aut.IsNumeratorValid = 1 AND _aut.IsDenominatorValid = 1))"
					+ " THEN 1 ELSE 0 END AS _accountingDocumentCheckRecordIsDisplayUnitConvertible"
					+ " FROM tAccountingDocumentCheckRecords _adcr "
					+ " LEFT JOIN tArticles _ar ON _adcr.ArticleId = _ar._id"
					+ " LEFT JOIN tUnits _au ON _ar.UnitId = _au._id"
					+ " LEFT JOIN tUnits _un ON _adcr.DisplayUnitId = _un._id"
					+ " LEFT JOIN tArticleUnitTypes _aut ON _ar._id = _aut.ArticleId AND _un.UnitTypeId = _aut.UnitTypeId"
					+ " LEFT JOIN tUnitDescriptions _ud ON _un._id = _ud._id AND _ud.Locale = '" + locale + "'"
					+ " LEFT JOIN tRejectedCausalDescriptions _rcd ON _adcr.RejectedCausalId = _rcd._id AND _rcd.Locale = '" + locale + "'"
					+ " LEFT JOIN tUsers _us ON _adcr.UserId = _us._id"
					+ " WHERE _adcr.AccountingDocumentId = " + documentId
					+ " AND _adcr.SyncState <> 3 ORDER BY _adcr.CompletedTimestamp DESC";

			cursor = null;
			try {
				cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sql, null, null);

				if (cursor != null) {
					while (cursor.moveToNext() == true) {

						RecordDetails record = new RecordDetails();
						CheckHistoryRow item = new CheckHistoryRow(ViewType.EVENT);
						item.details = record;
						records.add(item);

						int rejectedColumn = cursor.getColumnIndex("RejectedCausalId");

						// A record with a rejected causal is a rejection; any record without one
						// is a quantity entry.
						record.type = cursor.isNull(rejectedColumn) ? RecordType.QUANTITY : RecordType.REJECTED;
						record.timestamp = cursor.getLong(cursor.getColumnIndex("CompletedTimestamp"));
						record.recordSyncKey = cursor.getString(cursor.getColumnIndex("SyncKey"));
						record.articleId = cursor.getInt(cursor.getColumnIndex("ArticleId"));
						record.title = cursor.getString(cursor.getColumnIndex("_articleCode"));
						record.articleExpected = cursor.getInt(cursor.getColumnIndex("_accountingDocumentCheckRecordIsArticleInDocument")) == 1;
						record.displayUnitExpected = cursor.getInt(cursor.getColumnIndex("_accountingDocumentCheckRecordIsDisplayUnitInDocument")) == 1;
						record.displayUnitConvertible = cursor.getInt(cursor.getColumnIndex("_accountingDocumentCheckRecordIsDisplayUnitConvertible")) == 1;
						record.displayUnitId = cursor.getInt(cursor.getColumnIndex("DisplayUnitId"));
						record.displayUnit = cursor.getString(cursor.getColumnIndex("_unitCode"));
						// The quantity is stored as an integer and converted by DbUtils.toDecimal.
						record.quantity = DbUtils.toDecimal(cursor.getLong(cursor.getColumnIndex("DisplayQuantity")));

						if (record.type == RecordType.REJECTED) {
							record.rejectedCausal = cursor.getString(cursor.getColumnIndex("_rejectedCausalDescription"));
							// If no description exists for the current locale, the causal's
							// numeric id is shown as text.
							if (TextUtils.isEmpty(record.rejectedCausal)) {
								record.rejectedCausal = Integer.toString(cursor.getInt(rejectedColumn));
							}
						}

						record.operatorName = UiUtils.joinNonEmpty(cursor.getString(cursor.getColumnIndex("FirstName")),
														   cursor.getString(cursor.getColumnIndex("LastName")),
														   true);
						record.note = cursor.getString(cursor.getColumnIndex("Notes"));
					}

				}

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			sql = " SELECT  _adc.CompletionTimestamp, _us.FirstName, _us.LastName FROM tAccountingDocumentChecks _adc "
					+ " LEFT JOIN tUsers _us ON _adc.CompletionUserId = _us._id"
					+ " WHERE _adc.AccountingDocumentId = " + documentId
					+ " AND _adc.IsCompleted = 1";

			cursor = null;
			try {
				cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sql, null, null);
				if (cursor != null) {
					// Only the first completed check is read, and its presence marks the document
					// as locked.
					if (cursor.moveToNext() == true) {
						this.loadResult.locked = true;
						RecordDetails details = new RecordDetails();
						details.type = RecordType.COMPLETION;
						int timestampColumn = cursor.getColumnIndex("CompletionTimestamp");
						// A null timestamp is kept as null rather than read as 0.
						details.timestamp = cursor.isNull(timestampColumn) ? null : cursor.getLong(timestampColumn);
						details.operatorName = UiUtils.joinNonEmpty(cursor.getString(cursor.getColumnIndex("FirstName")),
														   cursor.getString(cursor.getColumnIndex("LastName")),
														   true);
						CheckHistoryRow item = new CheckHistoryRow(ViewType.EVENT);
						item.details = details;

						// records are ordered by descending timestamp; without a timestamp the completion goes first
						int index = 0;
						if (details.timestamp != null) {
							// Example: record timestamps 300, 200, 100 and a completion at 200
							// stop the scan at index 1. The completion is placed before the
							// existing 200 row.
							while (index < records.size() && ((CheckHistoryRow) records.get(index)).details.timestamp > details.timestamp) {
								index++;
							}
						}
						records.add(index, item);
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return null;
	}


	@Override
	protected void onPostExecute (Void voids) {
		ShipmentsCheckActivity.ShipmentsCheckHeadlessFragment activityHolder = this.owner.activityHolder;
		// The session is published and the holder is notified even when the document is missing.
		// The loaded flag makes notifyLoaded fire only once per holder.
		activityHolder.movementData = this.result;
		if (activityHolder.loaded == false) {
			activityHolder.loaded = true;
			activityHolder.notifyLoaded();
		}

		if (this.loadResult.notFound == true) {
			ShipmentsCheckActivity activity = (ShipmentsCheckActivity)this.owner.getActivity();
			// The activity can be gone when the task finishes, so the error is shown only while
			// the fragment is attached.
			if (activity != null) {
				activity.showNotFoundError();
			}
		} else {
			ShipmentRecordsHolder state = this.owner.listState;
			state.data = loadResult;

			// Because hasLoaded is true from here on, the progress bar is always hidden below. The
			// list and the empty view then depend only on the record count: zero records hide the
			// list and show the empty view.
			if (this.owner.hasLoaded == false) {
				this.owner.hasLoaded = true;
			}

			this.owner.titleView.setText((String) this.loadResult.emissionNumber);
			this.owner.progressBar.setVisibility(this.owner.hasLoaded ? View.GONE : View.VISIBLE);
			this.owner.recordsList.setVisibility((this.owner.hasLoaded == true) && (((ArrayList) ((ShipmentRecordsState) state.data).records).size() > 0) ? View.VISIBLE : View.GONE);
			this.owner.emptyView.setVisibility(this.owner.hasLoaded == false || ((ArrayList) ((ShipmentRecordsState) state.data).records).size() > 0 ? View.GONE : View.VISIBLE);
			// The adapter is notified after listState.data points at the new result, so it redraws
			// from the freshly loaded records.
			this.owner.adapter.notifyDataSetChanged();

			ShipmentsCheckActivity activity = (ShipmentsCheckActivity)this.owner.getActivity();
			if (activity != null) {
				activity.restoreProgress();
			}
		}
	}
}
