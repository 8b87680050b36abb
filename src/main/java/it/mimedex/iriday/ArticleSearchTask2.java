/*
 * Searches in the background for stockable raw-material articles that can still be added in the
 * picking dialog. onPreExecute copies the typed text on the UI thread, doInBackground builds one
 * SQL query and reads its rows into a fresh AddRawDataSource, and onPostExecute hands that source
 * to the owner dialog and refreshes its list. Articles already tied to the current stage are left
 * out by a NOT IN subquery.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.AddRawDataSource;
import unnamed.ArticleItem;
import unnamed.StringUtils;
import unnamed.ViewInflater;

public final class ArticleSearchTask2 extends AsyncTask<Void, Void, Void> {
	public final PickingListDialog owner;
	public volatile AddRawDataSource results;
	public String locale;
	public ContentResolver contentResolver;
	private String searchText;
	
	public ArticleSearchTask2(PickingListDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onPreExecute() {
		// Read here because views may only be touched on the UI thread; doInBackground works from
		// this copy.
		searchText = owner.addRawSearchField.getText().toString();
	}

	@SuppressWarnings("TryFinallyCanBeTryWithResources")
	@Override
	public final Void doInBackground(Void... params) {
		// A new source on each run, so rows from an earlier search are never mixed into this one.
		results = new AddRawDataSource();
		locale = Locale.getDefault().toString();

		contentResolver = MyApplication.appContext.getContentResolver();
		String constraint = searchText;
		// filter on the article code only when something was typed
		String s1 = !android.text.TextUtils.isEmpty(constraint) ? " AND _ar.ArticleCode like ".concat(DbUtils.buildLikePattern(constraint, false)) : "";
		String queryString;
		boolean articoloSatto;
		// Picks which articles count as already used: with required quantities managed, those with
		// a positive quantity for the stage's sequence; otherwise the BOM children of the stage's
		// article. Both subqueries return the children's ModelArticleId.
		articoloSatto = owner.workState.session.settings.manageArticleStageRequiredQuantities;
		if (articoloSatto) {
			queryString = ViewInflater.concat(new StringBuilder()
					.append(" SELECT _ch.ModelArticleId")
					.append(" FROM tArticleStageRequiredQuantities _rq ")
					.append(" JOIN tArticles _ch ON _rq.ArticleId = _ch._id")
					.append(" WHERE _rq.ArticleStageId = "),
					owner.stageItem.sequence,
					" AND _rq.Quantity > 0");
		} else {
			queryString = " SELECT _ch.ModelArticleId"
					+ " FROM tBom _bo "
					+ " JOIN tArticles _ch ON _bo.ChildArticleId = _ch._id"
					+ " WHERE _bo.ParentArticleId = " + owner.stageItem.stageInfo.articleId;
		}
		//Query principale
		queryString = ViewInflater.concat(new StringBuilder()
				.append("SELECT _ar._id, _ar.ArticleCode, _de.Description")
				.append(" FROM tArticles _ar")
				.append("  LEFT JOIN tArticleDescriptions _de ON _ar._id = _de._id AND _de.Locale = '").append(locale).append("'")
				.append(" WHERE _ar.IsProduction = 0 AND _ar.IsDisabled = 0 AND _ar.IsEquipment = 0 ")
				.append(" AND _ar.BomType = ").append(BomType.RAW_MATERIAL.id)
				.append(" AND _ar.IsStockable = 1 ")
				.append(s1)
				.append(" AND _ar. _id NOT IN ( "),
				queryString,
				" ) ORDER BY _ar.ArticleCode");
		// The whole SQL text goes in the selection argument of the raw-query URI. The LEFT JOIN on
		// the current locale keeps articles that have no description in it, and their Description
		// is read as null.
		Uri uri = IridayProvider.UriTarget.RAW_QUERY.getUri();
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(uri, null, queryString, null, null);
			if (cursor != null) {
				// Cancelling stops the read between rows, and items already added stay in results.
				while (cursor.moveToNext() && !this.isCancelled()) {
					ArticleItem item = new ArticleItem();
					results.items.add(item);
					item.id = cursor.getInt(cursor.getColumnIndex("_id"));
					item.code = cursor.getString(cursor.getColumnIndex("ArticleCode"));
					item.description = cursor.getString(cursor.getColumnIndex("Description"));
				}
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}

	@Override
	public final void onPostExecute(Void result) {
		// AsyncTask calls this only when the task was not cancelled, so a cancelled search leaves
		// the owner's list unchanged.
		owner.addRawData.source = results;
		owner.searchActive = true;
		owner.refreshAddRawList();
	}
}
