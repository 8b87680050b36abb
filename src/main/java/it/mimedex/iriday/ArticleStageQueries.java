/*
 * Reads articles, lots and stores from the app's content provider and turns each cursor row into
 * an in-memory object for pickers and lists. Every query adds the default locale to the provider
 * URI as a "locale" parameter, asks for a case-insensitive sort, looks up column indexes once
 * before looping, and closes the cursor in a finally block. The two projection arrays are shared.
 * queryArticles reads articleProjection directly, and queryLots appends it to the lot columns when
 * it needs article details. productionArticleProjection adds the production-article id, which
 * queryArticles reads only when that column is present.
 */
package it.mimedex.iriday;

import unnamed.ViewInflater;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.ArrayUtils;
import unnamed.DataRecord;
import unnamed.StoreLocation;
import unnamed.StockItem2;
import unnamed.UiUtils;

public abstract class ArticleStageQueries
{
	/**
	 * The aliases here (_articleId, _unitId, _unitCode, _unitIsInteger and the rest) are the names
	 * the reading code looks up, so renaming an alias means changing every getColumnIndex and
	 * CursorUtils.fromCursor call that uses it. The unit code takes the first non-null of the
	 * company translation, the plain translation and the raw tUnits.Code.
	 */
	public static final String[] articleProjection = new String[] { "tArticles._id AS _articleId", "tArticles.ArticleCode AS _articleCode", "tArticles.Traceability", "tArticles.DefaultStoreId", "tArticleDescriptions.Description AS _articleDescription", "tUnits._id AS _unitId",
		"COALESCE(tUnitDescriptions.TranslatedCodeForCompany,tUnitDescriptions.TranslatedCode,tUnits.Code) AS _unitCode", "tUnits.IsInteger AS _unitIsInteger" };

	/**
	 * Holds the same columns as articleProjection with _productionArticleId appended last;
	 * queryArticles fills productionArticleId only when the caller passes this projection.
	 */
	public static final String[] productionArticleProjection = (String[]) ArrayUtils.concat(articleProjection, new String[] { "aProductionArticles._id AS _productionArticleId" });

	// returns the articles ordered by ArticleCode, localized for the default locale
	public static ArrayList<StockItem2> queryArticles(Uri uri, String whereText, String[] projection)
	{
		String localeName = Locale.getDefault().toString();
		ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
		final ArrayList<StockItem2> result = new ArrayList<StockItem2>();

		Cursor cursor = null;
		try
		{
			// Locale.toString gives forms such as "it_IT", which the provider receives as the
			// locale parameter.
			uri = ViewInflater.appendQueryParameter(uri, "locale", localeName);

			// Rows come back ordered by article code ignoring case, so "abc" sorts before "ABD"; a
			// null cursor skips the loop and yields an empty list.
			cursor = contentResolver.query(uri, projection, whereText, null, "tArticles.ArticleCode COLLATE NOCASE");

			if (cursor != null)
			{
				final int columnIndexArticleId = cursor.getColumnIndex("_articleId");
				final int columnIndexArticleCode = cursor.getColumnIndex("_articleCode");
				final int columnIndexArticleDescription = cursor.getColumnIndex("_articleDescription");

				final int columnIndexTraceability = cursor.getColumnIndex("Traceability");
				final int columnIndexDefaultStoreId = cursor.getColumnIndex("DefaultStoreId");
				// getColumnIndex returns -1 when the projection lacks this column, which is how
				// the loop tells the plain article projection from the production one.
				final int columnIndexProductionArticleId = cursor.getColumnIndex("_productionArticleId");

				while (cursor.moveToNext())
				{
					StockItem2 stockItem = new StockItem2();
					// The item is added before its fields are set; because the list holds the
					// reference, callers see the filled values.
					result.add(stockItem);

					stockItem.articleId = cursor.getInt(columnIndexArticleId);
					stockItem.articleCode = cursor.getString(columnIndexArticleCode);
					stockItem.articleDescription = cursor.getString(columnIndexArticleDescription);
					stockItem.unit = CursorUtils.fromCursor(cursor, "_unitId", "_unitCode", "_unitIsInteger");
					stockItem.traceability = Traceability.get(cursor.getInt(columnIndexTraceability));
					// A NULL DefaultStoreId leaves defaultStoreId at whatever StockItem2 starts
					// with, instead of storing the 0 that getInt would return.
					if(!cursor.isNull(columnIndexDefaultStoreId)) stockItem.defaultStoreId = cursor.getInt(columnIndexDefaultStoreId);
					if(columnIndexProductionArticleId >= 0 && !cursor.isNull(columnIndexProductionArticleId)) stockItem.productionArticleId = cursor.getInt(columnIndexProductionArticleId);
				}
			}
		}
		finally
		{
			// Closing in finally releases the cursor even when the query or a column read throws.
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return result;
	}

	// returns the lots ordered by lot code, localized for the default locale
	public static ArrayList<DataRecord> queryLots(String whereText, boolean withArticle)
	{
		String localeName = Locale.getDefault().toString();
		ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
		final ArrayList<DataRecord> result = new ArrayList<>();

		// The lot columns always come back, and the article columns are added only when
		// withArticle is true; in that case each lot carries a StockItem2 in details.
		Uri uri = ViewInflater.appendQueryParameter((withArticle ? IridayProvider.UriTarget.LOT_AUTOCOMPLETE : IridayProvider.UriTarget.LOT_JOIN_ARTICLE).getUri(), "locale", localeName);
		String[] projection = new String[] { "tLots._id AS _lotId", "tLots.Code AS _lotCode" };
		if (withArticle) projection = (String[]) ArrayUtils.concat(projection, articleProjection);

		Cursor cursor = null;
		try
		{
			cursor = contentResolver.query(uri, projection, whereText, null, "tLots.Code COLLATE NOCASE");

			if (cursor != null)
			{
				final int columnIndexLotId = cursor.getColumnIndex("_lotId");
				final int columnIndexLotCode = cursor.getColumnIndex("_lotCode");

				final int columnIndexArticleId = cursor.getColumnIndex("_articleId");
				final int columnIndexArticleCode = cursor.getColumnIndex("_articleCode");
				final int columnIndexArticleDescription = cursor.getColumnIndex("_articleDescription");

				final int columnIndexTraceability = cursor.getColumnIndex("Traceability");
				final int columnIndexDefaultStoreId = cursor.getColumnIndex("DefaultStoreId");

				while (cursor.moveToNext())
				{
					DataRecord lot = new DataRecord();
					result.add(lot);

					// position holds the lot's database id and title holds its code, with rows
					// sorted by code ignoring case.
					lot.position = cursor.getInt(columnIndexLotId);
					lot.title = cursor.getString(columnIndexLotCode);

					// Without withArticle the article column indexes are -1 and are never read,
					// and details stays unset.
					if (withArticle)
					{
						lot.details = new StockItem2();
						lot.details.articleId = cursor.getInt(columnIndexArticleId);
						lot.details.articleCode = cursor.getString(columnIndexArticleCode);
						lot.details.articleDescription = cursor.getString(columnIndexArticleDescription);
						lot.details.unit = CursorUtils.fromCursor(cursor, "_unitId", "_unitCode", "_unitIsInteger");
						lot.details.traceability = Traceability.get(cursor.getInt(columnIndexTraceability));
						if (!cursor.isNull(columnIndexDefaultStoreId)) lot.details.defaultStoreId = cursor.getInt(columnIndexDefaultStoreId);
					}
				}
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * 
	 * @param whereText An sql text passed to the where clause of the query OF THE STORES TABLE
	 */
	public static ArrayList<StoreLocation> queryStores(String whereText, boolean applyStockFiltering)
	{
		String localeName = Locale.getDefault().toString();
		ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
		final ArrayList<StoreLocation> result = new ArrayList<>();

		Uri uri = ViewInflater.appendQueryParameter((applyStockFiltering ? IridayProvider.UriTarget.STORE_SELECT_WITH_STOCK : IridayProvider.UriTarget.STORE_SELECT).getUri(), "locale", localeName);
		String[] projection = new String[] { "tStores._id AS _storeId", "tStores.Code AS _storeCode", "tStores.PathPrefixFormatted AS _storePathPrefixFormatted", "tStoreDescriptions.Description AS _storeDescription" };

		// Both colour strings are computed once before the loop because every row uses the same
		// values.
		String storeColorHue = UiUtils.colorToHex(R.color.store_movements_fragemnt_store_dropdown_store);
		String separator = "<font color=\"" + UiUtils.colorToHex(R.color.store_movements_fragemnt_store_dropdown_separator) + "\"> > " + "</font>";

		Cursor cursor = null;
		try
		{
			cursor = contentResolver.query(uri, projection, whereText, null, "tStores.Path COLLATE NOCASE");

			if (cursor != null)
			{
				final int columnIndexStoreId = cursor.getColumnIndex("_storeId");
				final int columnIndexStoreCode = cursor.getColumnIndex("_storeCode");
				final int columnIndexStorePathPrefixFormatted = cursor.getColumnIndex("_storePathPrefixFormatted");
				final int columnIndexStoreDescription = cursor.getColumnIndex("_storeDescription");

				StoreLocation store = null;
				while (cursor.moveToNext())
				{
					store = new StoreLocation();
					result.add(store);

					store.storeId = cursor.getInt(columnIndexStoreId);
					store.code = cursor.getString(columnIndexStoreCode);
					store.pathPrefix = cursor.getString(columnIndexStorePathPrefixFormatted);
					store.description = cursor.getString(columnIndexStoreDescription);
					//preload rendered stores object
					store.label = String.format(store.pathPrefix, separator);
					store.label += "<font color=\"" + storeColorHue + "\"><b>" + store.code + "</b></font>";
					String.format(store.pathPrefix, " > ");
				}
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return result;
	}
}
