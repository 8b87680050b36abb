package unnamed;

import android.os.AsyncTask;

import java.util.Locale;

import it.mimedex.iriday.ArticleCheckLoader;
import it.mimedex.iriday.ShipmentsCheckRecordDialogFragment;

/**
 * Loads the record dialog's document state (ArticleCheckLoader) off the UI thread. The first load
 * copies the edited record into what the user enters; later loads keep the user's entries.
 */
public final class RecordLoadTask extends AsyncTask<Void, Void, DocumentState> {
    public final ShipmentsCheckRecordDialogFragment dialog;
    public final DocumentTotals totals;

    public RecordLoadTask(ShipmentsCheckRecordDialogFragment dialog) {
        this.dialog = dialog;
        this.totals = dialog.documentTotals;
    }

    @Override
    protected DocumentState doInBackground(Void... params) {
        DocumentTotals t = totals;
        return new ArticleCheckLoader(t.accountingDocumentId, t.articleId, t.displayUnitId, t.unexpectedArticle, t.recordSyncKey).load();
    }

    @Override
    protected void onPostExecute(DocumentState state) {
        // A dialog that moved on to another record ignores this result.
        if (dialog.documentTotals != totals) return;
        if (state.isNew) {
            dialog.handleSaveResult(SaveResult.DOCUMENT_NOT_FOUND);
            return;
        }
        if (totals.hasNote() && state.check == null) {
            dialog.handleSaveResult(SaveResult.RECORD_NOT_FOUND);
            return;
        }
        totals.document = state;
        AdjustmentState adjustment = totals.adjustment;
        if (!adjustment.initialized) {
            adjustment.initialized = true;
            CheckRecordData check = state.check;
            if (check != null) {
                adjustment.amount = new MoneyAmount(BigDecimalUtils.formatDecimal(check.quantity, Locale.ENGLISH), state.unit != null && state.unit.flag);
                adjustment.enabled = check.rejectedCausalId != null;
                adjustment.reasonCode = check.rejectedCausalId;
                adjustment.noteText = check.notes;
            }
        }
        totals.allocateRejectedAmounts();
        dialog.executionState = LoadState.FINALIZED;
        dialog.refreshContent();
    }
}
