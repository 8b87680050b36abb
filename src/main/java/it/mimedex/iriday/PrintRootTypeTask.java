/*
 * Works out in the background which ArticleRole an article has for the print flow and hands it to
 * the headless fragment. The first query tells whether the article is its own root; if no row
 * comes back, the role is NOT_FOUND and no further query runs. A second existence check looks for
 * any BOM child that has a ModelArticleId, and the two answers pick one of four roles.
 * onPostExecute stores the role, sets the stage to EXECUTED and, if an activity is attached, moves
 * the print flow on.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import unnamed.LoadState;

public final class PrintRootTypeTask extends AsyncTask<Void, Integer, Void> {
    public PrintActivity.ArticleRole result;
    public final PrintActivity.PrintHeadlessFragment owner;
    public final ContentResolver resolver;
    public final int articleId;

    public PrintRootTypeTask(PrintActivity.PrintHeadlessFragment fragment, int articleId) {
        resolver = MyApplication.appContext.getContentResolver();
        this.owner = fragment;
        this.articleId = articleId;
    }

    @Override
    public final Void doInBackground(Void... params) {
        int itemId = articleId;
        String templateForEvenBranch = "SELECT CASE WHEN RootArticleId = _id" +
                " THEN 1 ELSE 0 END AS IsRootArticle" +
                " FROM tArticles WHERE _id = " + itemId;

        Boolean rootResult = null;
        Cursor cursor = null;
        try {
            Uri uri = IridayProvider.UriTarget.RAW_QUERY.getUri();
            cursor = resolver.query(uri, null, templateForEvenBranch, null, null);
            if (cursor != null && cursor.moveToNext()) {
                int index = cursor.getInt(0);
                // Only the value 1 counts as root; any other value means a component.
                rootResult = index == 1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (rootResult == null) {
            result = PrintActivity.ArticleRole.NOT_FOUND;
            return null;
        }

        String branchA = "SELECT 1 FROM tBom _b JOIN tArticles _ar ON _b.ChildArticleId = _ar._id" +
                " WHERE _b.ParentArticleId = " + itemId + " AND _ar.ModelArticleId IS NOT NULL LIMIT 1";
        boolean hasReports = DbUtils.rawQueryExists(resolver, branchA);
        // A root article with such a child gives ROOT_WITH_CHILD; a non-root article without one
        // gives COMPONENT_WITHOUT_CHILD.
        result = rootResult
                ? (hasReports ? PrintActivity.ArticleRole.ROOT_WITH_CHILD : PrintActivity.ArticleRole.ROOT_WITHOUT_CHILD)
                : (hasReports ? PrintActivity.ArticleRole.COMPONENT_WITH_CHILD : PrintActivity.ArticleRole.COMPONENT_WITHOUT_CHILD);
        return null;
    }

    @Override
    public final void onPostExecute(Void nothing) {
        PrintActivity.PrintHeadlessFragment fragment = owner;
        fragment.articleRole = result;
        fragment.stage = LoadState.EXECUTED;
        // With no activity attached, the role and stage are only stored on the fragment.
        if (fragment.getActivity() != null) {
            ((PrintActivity) fragment.getActivity()).showNextPrintStep();
        }
    }
}
