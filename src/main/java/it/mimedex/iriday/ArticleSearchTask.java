/*
 * Searches non-production articles whose code or localized description matches the search text,
 * and fills an ArticleSearchResult with up to 50 article rows plus a marker row when more exist.
 * The constructor captures the document id, resolver and locale on the calling thread.
 * doInBackground builds one raw SQL statement and reads it through the provider's raw-query URI.
 * onPostExecute stores the result on the dialog builder and redraws the message. An empty search
 * text yields a result that carries the text and has no rows.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.ArticleSearchItem;
import unnamed.ArticleSearchResult;
import unnamed.ArticleSearchRow;
import unnamed.ArticleSearchRowType;

/**
 * Runs the article search off the UI thread and hands the filled result to the dialog when it
 * finishes.
 */
public final class ArticleSearchTask extends AsyncTask<Void, Void, Void> {
    public final ArticleSearchDialogFragment owner;
    public final int accountingDocumentId;
    public final ContentResolver resolver;
    public final String locale;
    public final String searchText;
    public final ArticleSearchResult result;

    public ArticleSearchTask(ArticleSearchDialogFragment owner, String searchText) {
        super();
        this.result = new ArticleSearchResult();
        this.owner = owner;
        // The document id is read here, so doInBackground never has to touch the dialog builder;
        // it feeds the EXISTS subquery that marks articles already in the document.
        this.accountingDocumentId = owner.dialogBuilder.documentId;
        this.resolver = MyApplication.appContext.getContentResolver();
        // Locale.toString has the language_COUNTRY form, e.g. "it_IT", and is matched against
        // tArticleDescriptions.Locale; because of the LEFT JOIN, an article with no description in
        // that locale can still match by code, with a null name.
        this.locale = Locale.getDefault().toString();
        this.searchText = searchText;
    }

    @Override
    public final Void doInBackground(Void... voids) {
        // The text is set before the empty check, so an empty search still returns a result that
        // names its text.
        result.text = searchText;

        if (!TextUtils.isEmpty(searchText)) {
            // The same pattern is spliced into both LIKE clauses, so a row matches if either its
            // code or its description fits.
            String pattern = DbUtils.buildLikePattern(searchText, false);

            StringBuilder sb = new StringBuilder();
            sb.append(" SELECT  _ar._id, _ar.ArticleCode AS _articleCode, _ard.Description AS _articleDescription, ")
                .append("_ar.UnitId, CASE WHEN EXISTS (SELECT 1 FROM tAccountingDocumentRows _row ")
                .append("WHERE _row.AccountingDocumentId = ").append(accountingDocumentId)
                .append(" AND _row.ArticleId = _ar._id) THEN 1 ELSE 0 END AS _articleIsInAccountingDocument")

                .append(" FROM tArticles _ar ")
                .append(" LEFT JOIN tArticleDescriptions _ard ON _ar._id = _ard._id AND _ard.Locale = '")
                .append(locale).append("'")

                .append(" WHERE _ar.IsProduction = 0")
                .append(" AND (_ar.ArticleCode LIKE ").append(pattern).append(" OR _ard.Description LIKE ").append(pattern).append(")")

                // one row more than shown, to know whether more articles exist
                .append(" ORDER BY _ar.ArticleCode ASC, _ar._id ASC LIMIT 51");

            Cursor cursor = null;
            try {
                cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sb.toString(), null, null);

                if (cursor != null) {
                    // isCancelled is checked on every row, so a cancelled search stops reading
                    // early; AsyncTask then calls onCancelled instead of onPostExecute.
                    while (cursor.moveToNext() && !isCancelled()) {
                        ArrayList<ArticleSearchRow> items = result.items;

                        // Rows 1 to 50 become articles; when a 51st row arrives the list already
                        // holds 50, so the MORE_ARTICLES marker is added and the loop ends.
                        // Exactly 50 matches give no marker.
                        if (items.size() == 50) {
                            items.add(new ArticleSearchRow(ArticleSearchRowType.MORE_ARTICLES));
                            break;
                        }
                        else {
                            ArticleSearchItem ar = new ArticleSearchItem();
                            // The column names are the aliases from the SELECT above.
                            ar.articleId = cursor.getInt(cursor.getColumnIndex("_id"));
                            ar.code = cursor.getString(cursor.getColumnIndex("_articleCode"));
                            ar.name = cursor.getString(cursor.getColumnIndex("_articleDescription"));
                            ar.unitId = cursor.getInt(cursor.getColumnIndex("UnitId"));
                            // The CASE yields 1 only when this document already has a row for the
                            // article: it is checked from the document's list, not added here.
                            ar.disabled = cursor.getInt(cursor.getColumnIndex("_articleIsInAccountingDocument")) == 1;

                            ArticleSearchRow item = new ArticleSearchRow(ArticleSearchRowType.ARTICLE);
                            item.article = ar;

                            items.add(item);
                        }
                    }
                }
            }
            finally {
                // The cursor is closed even when the loop stops on a break, a cancel or an
                // exception.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return null;
    }

    @Override
    public final void onPostExecute(Void aVoid) {
        // This runs on the UI thread and replaces the builder's previous search result with this
        // run's result.
        owner.dialogBuilder.searchResult = result;
        owner.updateMessage();
    }
}
