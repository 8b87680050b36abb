/*
 * Static helpers that read articles, lots and stores from the app's content provider and map each
 * cursor row to a record object. Each method adds the default locale as a locale query parameter
 * on the URI, passes the caller's selection string unchanged, sorts case-insensitively by code or
 * path, and closes its cursor in finally. The column arrays define the aliases the mapping code
 * reads back by name, so a projection and its reader must change together. A null cursor leaves
 * the returned list empty.
 */
package it.mimedex.iriday;

import unnamed.UiUtils;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.ArrayUtil;
import unnamed.ArticleRecord;
import unnamed.LotRecord;
import unnamed.StoreRecord;
import unnamed.ViewInflater;

public abstract class MasterDataQueries {

    /**
     * These aliases are the names read back by queryArticles and queryLots; the unit code falls
     * back from the company translation to the generic translation to the raw unit code.
     */
    public static final String[] ARTICLE_COLUMNS = new String[]{
        "tArticles._id AS _articleId",
        "tArticles.ArticleCode AS _articleCode",
        "tArticles.Traceability",
        "tArticles.DefaultStoreId",
        "tArticleDescriptions.Description AS _articleDescription",
        "tUnits._id AS _unitId",
        "COALESCE(tUnitDescriptions.TranslatedCodeForCompany,tUnitDescriptions.TranslatedCode,tUnits.Code) AS _unitCode",
        "tUnits.IsInteger AS _unitIsInteger"};
    /**
     * Adds the production article id to the article columns; queryArticles reads it only when the
     * column is present in the projection.
     */
    public static final String[] PRODUCTION_ARTICLE_COLUMNS = (String[]) ArrayUtil.concat(ARTICLE_COLUMNS, new String[]{
        "aProductionArticles._id AS _productionArticleId"});

    /**
     * Every alias of ARTICLE_COLUMNS is read without checking, so the projection must contain them
     * all; only _productionArticleId is optional. Rows come back ordered by article code, ignoring
     * case.
     */
    public static ArrayList<ArticleRecord> queryArticles(Uri alternateUri, String query, String[] projection) {
        // Leggo i dati degli articoli che soddisfano la selezione
        String locale = Locale.getDefault().toString();
        ContentResolver contentResolver = MyApplication.appContext.getContentResolver();

        ArrayList<ArticleRecord> result = new ArrayList<ArticleRecord>();

        Uri uri = ViewInflater.appendQueryParameter(alternateUri, "locale", locale);
        Cursor articlesCursor = null;
        try {
            articlesCursor = contentResolver.query(uri, projection, query, null, "tArticles.ArticleCode COLLATE NOCASE");
            if (articlesCursor != null) {
                // Looked up once before the loop; -1 means the projection lacks the column, and
                // productionArticleId is then left unset for every record.
                int productionArticleIdColumn = articlesCursor.getColumnIndex("_productionArticleId");
                while (articlesCursor.moveToNext()) {
                    ArticleRecord articleRecord = new ArticleRecord();
                    result.add(articleRecord);
                    articleRecord.id = articlesCursor.getInt(articlesCursor.getColumnIndex("_articleId"));
                    articleRecord.code = articlesCursor.getString(articlesCursor.getColumnIndex("_articleCode"));
                    articleRecord.description = articlesCursor.getString(articlesCursor.getColumnIndex("_articleDescription"));
                    articleRecord.unit = CursorRecord.fromCursor(articlesCursor, "_unitId", "_unitCode", "_unitIsInteger");
                    // Traceability has no alias in the projection, so it is read by its plain
                    // column name.
                    articleRecord.traceability = TraceabilityType.get(articlesCursor.getInt(articlesCursor.getColumnIndex("Traceability")));
                    // defaultStoreId is set only when the column is not NULL.
                    if (!articlesCursor.isNull(articlesCursor.getColumnIndex("DefaultStoreId"))) {
                        articleRecord.defaultStoreId = articlesCursor.getInt(articlesCursor.getColumnIndex("DefaultStoreId"));
                    }
                    if (productionArticleIdColumn >= 0) {
                        if (!articlesCursor.isNull(productionArticleIdColumn)) {
                            articleRecord.productionArticleId = articlesCursor.getInt(productionArticleIdColumn);
                        }
                    }
                }
            }
        } finally {
            if (articlesCursor != null)
                articlesCursor.close();
        }

        return result;
    }

    /**
     * With includeArticle, the article columns are appended to the lot columns and an
     * ArticleRecord is filled for each lot; without it only id and code are read.
     */
    public static ArrayList<LotRecord> queryLots(String query, boolean includeArticle) {
        String locale = Locale.getDefault().toString();
        ContentResolver contentResolver = MyApplication.appContext.getContentResolver();

        ArrayList<LotRecord> result = new ArrayList<LotRecord>();

        // includeArticle selects the URI target as well as the projection.
        IridayProvider.UriTarget uriTarget = includeArticle ? IridayProvider.UriTarget.LOT_AUTOCOMPLETE : IridayProvider.UriTarget.LOT_JOIN_ARTICLE;
        Uri uri = ViewInflater.appendQueryParameter(uriTarget.getUri(), "locale", locale);
        final String[] lotColumns = new String[]{
            "tLots._id AS _lotId",
            "tLots.Code AS _lotCode"};
        final String[] projection = includeArticle ? (String[]) ArrayUtil.concat(lotColumns, ARTICLE_COLUMNS) : lotColumns;
        Cursor lotsCursor = null;
        try {
            lotsCursor = contentResolver.query(uri, projection, query, null, "tLots.Code COLLATE NOCASE");

            if (lotsCursor != null) {
                while (lotsCursor.moveToNext()) {
                    LotRecord lotRecord = new LotRecord();
                    result.add(lotRecord);
                    lotRecord.id = lotsCursor.getInt(lotsCursor.getColumnIndex("_lotId"));
                    lotRecord.code = lotsCursor.getString(lotsCursor.getColumnIndex("_lotCode"));
                    if (includeArticle) {
                        lotRecord.article = new ArticleRecord();
                        lotRecord.article.id = lotsCursor.getInt(lotsCursor.getColumnIndex("_articleId"));
                        lotRecord.article.code = lotsCursor.getString(lotsCursor.getColumnIndex("_articleCode"));
                        lotRecord.article.description = lotsCursor.getString(lotsCursor.getColumnIndex("_articleDescription"));
                        lotRecord.article.unit = CursorRecord.fromCursor(lotsCursor, "_unitId", "_unitCode", "_unitIsInteger");
                        lotRecord.article.traceability = TraceabilityType.get(lotsCursor.getInt(lotsCursor.getColumnIndex("Traceability")));
                        if (!lotsCursor.isNull(lotsCursor.getColumnIndex("DefaultStoreId"))) {
                            lotRecord.article.defaultStoreId = lotsCursor.getInt(lotsCursor.getColumnIndex("DefaultStoreId"));
                        }
                    }
                }
            }
        } finally {
            if (lotsCursor != null) {
                lotsCursor.close();
            }
        }

        return result;
    }

    /**
     * withStocks only switches the URI target; columns, ordering by store path and mapping stay
     * the same.
     */
    public static ArrayList<StoreRecord> queryStores(String query, boolean withStocks) {
        Locale locale = Locale.getDefault();
        ContentResolver contentResolver = MyApplication.appContext.getContentResolver();

        ArrayList<StoreRecord> result = new ArrayList<StoreRecord>();
        Uri uri = ViewInflater.appendQueryParameter((withStocks ? IridayProvider.UriTarget.STORE_SELECT_WITH_STOCK : IridayProvider.UriTarget.STORE_SELECT).getUri(), "locale", locale.toString());
        final String[] COLUMN_NAMES = new String[]{
            "tStores._id AS _storeId",
            "tStores.Code AS _storeCode",
            "tStores.PathPrefixFormatted AS _storePathPrefixFormatted",
            "tStoreDescriptions.Description AS _storeDescription",
        };

        // Both colors are resolved once per call and reused for every row.
        String storeColor = UiUtils.colorToHex(R.color.store_movements_fragemnt_store_dropdown_store);
        // HTML for the colored separator that fills the format specifiers of each store's path
        // prefix.
        String position2 = ViewInflater.concat("<font color=\"", UiUtils.colorToHex(R.color.store_movements_fragemnt_store_dropdown_separator), "\"> > </font>");
        final String SORT_ORDER = "tStores.Path COLLATE NOCASE";

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, COLUMN_NAMES, query, null, SORT_ORDER);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    StoreRecord record = new StoreRecord();
                    result.add(record);
                    record.id = cursor.getInt(cursor.getColumnIndex("_storeId"));
                    record.code = cursor.getString(cursor.getColumnIndex("_storeCode"));
                    record.pathPrefixFormatted = cursor.getString(cursor.getColumnIndex("_storePathPrefixFormatted"));
                    record.description = cursor.getString(cursor.getColumnIndex("_storeDescription"));
                    // The stored prefix is used as a format string with the colored separator as
                    // its argument, and the store code is appended in bold in the store color.
                    record.htmlLabel = String.format(record.pathPrefixFormatted, position2) + "<font color=\"" + storeColor + "\"><b>" + record.code + "</b></font>";
                    final String separator2 = " > ";
                    String.format(record.pathPrefixFormatted, separator2);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

}
