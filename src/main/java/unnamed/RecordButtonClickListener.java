package unnamed;

import android.os.Bundle;
import android.view.View;

import it.mimedex.iriday.AccountingDocumentSync;
import it.mimedex.iriday.ShipmentsCheckRecordDialogFragment;
import it.mimedex.iriday.mes.R;

/**
 * Buttons of the record dialog: kind 0 saves the record (or goes back on a completed check), kind
 * 1 asks to confirm the deletion (the activity deletes it on confirmation).
 */
public final class RecordButtonClickListener implements View.OnClickListener {
    public final ShipmentsCheckRecordDialogFragment dialog;
    public final byte kind;

    public RecordButtonClickListener(ShipmentsCheckRecordDialogFragment dialog, byte kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        dialog.onChange();
        DocumentTotals totals = dialog.documentTotals;
        if (kind == 0) {
            if (totals.document.valid) {
                dialog.dismiss();
                return;
            }
            UiUtils.hideKeyboard(view);
            dialog.handleSaveResult(AccountingDocumentSync.saveCheckRecord(totals, dialog.activityState.getUserId()));
        } else {
            Bundle args = new Bundle();
            args.putString("recordSyncKey", totals.recordSyncKey);
            ConfirmDialogFragment.showConfirm(dialog.getActivity(), R.string.deletion_confirmation_title,
                    R.string.shipments_check_record_dialog_deletion_confirmation_message, 1, args);
        }
    }
}
