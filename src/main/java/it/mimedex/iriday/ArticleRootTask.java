/*
 * Classifies one article on a background thread with two raw queries through the provider. The
 * first query checks whether the article's RootArticleId equals its own id. The second checks
 * whether any child in tBom has a non-null ModelArticleId. doInBackground stores the resulting
 * ArticleLevel in rootType. onPostExecute, on the UI thread, copies it into the fragment, marks
 * the fragment EXECUTED and, when the fragment is attached to an activity, calls
 * PrintActivity.handlePrintResult.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

import unnamed.Strings;
import unnamed.TaskState;

public final class ArticleRootTask extends AsyncTask<Void, Void, Void> {

    public final int articleId;
    public final ContentResolver resolver = MyApplication.appContext.getContentResolver();
    public final PrintActivity.PrintHeadlessFragment printFragment;
    /**
     * Written by doInBackground and read by onPostExecute; AsyncTask runs these two steps one
     * after the other, so no other synchronisation is used.
     */
    public PrintActivity.ArticleLevel rootType;

    public ArticleRootTask(PrintActivity.PrintHeadlessFragment printFragment, int articleId) {
        this.printFragment = printFragment;
        this.articleId = articleId;
    }

    @Override
    public final Void doInBackground(Void... params) {
        // 010 - recupero i dati dell'articolo scelto
        Boolean isRoot = null;
        String sql = Strings.concatInt("SELECT CASE WHEN RootArticleId = _id THEN 1 ELSE 0 END AS IsRootArticle FROM tArticles WHERE _id = ", articleId);
        Cursor data = null;
        try {
            data = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sql, null, null);
            // isRoot stays null when the cursor is null or has no row, meaning the id matched no
            // article; that leads to NOT_FOUND, and the child query is then skipped.
            if (data != null && data.moveToNext()) isRoot = data.getInt(0) == 1;
        } finally {
            if (data != null) data.close();
        }
        // 011 - verifico se articleId ha articoli figli con modello
        if (isRoot == null)
            rootType = PrintActivity.ArticleLevel.NOT_FOUND;
        else {
            sql = Strings.concatIntAndString("SELECT 1" +
                            " FROM tBom _b" +
                            " JOIN tArticles _ar ON _b.ChildArticleId = _ar._id" +
                            " WHERE _b.ParentArticleId = ", articleId,
                    " AND _ar.ModelArticleId IS NOT NULL LIMIT 1");
            // LIMIT 1 means this only answers whether at least one such child exists, not how
            // many.
            boolean hasModelChilds = DbUtils.rawQueryExists(resolver, sql);
            if (isRoot)
                rootType = hasModelChilds ? PrintActivity.ArticleLevel.ROOT_WITH_CHILD : PrintActivity.ArticleLevel.ROOT_WITHOUT_CHILD;
            else
                rootType = hasModelChilds ? PrintActivity.ArticleLevel.COMPONENT_WITH_CHILD : PrintActivity.ArticleLevel.COMPONENT_WITHOUT_CHILD;
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        printFragment.articleLevel = rootType;
        printFragment.fragmentState = TaskState.EXECUTED;
        // When the fragment is detached, the level and state are still stored on the fragment, but
        // no activity is notified.
        if (printFragment.getActivity() != null) {
            ((PrintActivity) printFragment.getActivity()).handlePrintResult();
        }
    }
}
