/*
 * Captures the record's key and the current user id on the UI thread, then loads and deletes the
 * record in the background. When the task finishes, it clears the fragment's selection, reports a
 * not-found or error result, and reloads the list of records whatever the outcome.
 */
package it.mimedex.iriday;

import android.os.AsyncTask;

import it.mimedex.iriday.mes.R;

import unnamed.DocumentTotals;
import unnamed.SaveResult;

/**
 * Deletes a check record confirmed from the records history, off the UI thread: the record's
 * state is loaded as the record dialog loads it, then the record is marked deleted.
 */
public final class RecordHistoryLoadTask extends AsyncTask<Void, Void, SaveResult> {
    public final ShipmentsCheckHistoryFragment fragment;
    public final DocumentTotals totals;
    public final Integer userId;

    public RecordHistoryLoadTask(ShipmentsCheckHistoryFragment fragment, String syncKey, int articleId, int displayUnitId, boolean unexpectedArticle) {
        this.fragment = fragment;
        this.totals = new DocumentTotals(fragment.accountingDocumentId, articleId, displayUnitId, unexpectedArticle, syncKey);
        // Read when the task is built, on the UI thread; this can be null.
        this.userId = fragment.activityHolder.getUserId();
    }

    @Override
    protected SaveResult doInBackground(Void... params) {
        // With no user, nothing is loaded or deleted, and onPostExecute only clears the selection
        // and reloads.
        if (userId == null) return SaveResult.NOTHING_TO_SAVE;
        // The loaded document is stored on totals because the delete call receives totals as a
        // whole.
        totals.document = new ArticleCheckLoader(totals.accountingDocumentId, totals.articleId, totals.displayUnitId,
                totals.unexpectedArticle, totals.recordSyncKey).load();
        return AccountingDocumentSync.deleteDocumentCheck(totals, userId);
    }

    @Override
    protected void onPostExecute(SaveResult result) {
        ShipmentsCheckHistoryFragment f = fragment;
        f.selection = null;
        if (result == SaveResult.DOCUMENT_NOT_FOUND) {
            ShipmentsCheckActivity activity = (ShipmentsCheckActivity) f.getActivity();
            // getActivity returns null once the fragment is detached, and then no message is
            // shown.
            if (activity != null) activity.showNotFoundError();
        } else if (result == SaveResult.ERROR) {
            unnamed.AlertHelper.show(f.getActivity(), R.string.errore, R.string.shipments_check_record_dialog_save_error);
        }
        // Runs for every result, so the list matches the database even after an error.
        f.reloadRecords();
    }
}
