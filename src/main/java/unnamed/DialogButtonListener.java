/*
 * Dialog button click handler bound to a ConfirmDialogFragment. It dismisses the dialog and
 * reports the fragment's requestCode and passedBundle arguments to the fragment's listener, with
 * result 0 when buttonId is 0 and result 1 for any other id.
 */
package unnamed;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int buttonId;
    public final ConfirmDialogFragment dialog;

    public DialogButtonListener(ConfirmDialogFragment dialog, int buttonId) {
        this.buttonId = buttonId;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ConfirmDialogFragment confirmDialogFragment = this.dialog;
        // The clicked index i is ignored; the result depends only on the buttonId fixed at
        // construction.
        switch (this.buttonId) {
            case 0:
                confirmDialogFragment.dismiss();
                confirmDialogFragment.listener.onDialogResult(confirmDialogFragment.getArguments().getInt("requestCode"), 0, confirmDialogFragment.getArguments().getBundle("passedBundle"));
                return;
            default:
                confirmDialogFragment.dismiss();
                confirmDialogFragment.listener.onDialogResult(confirmDialogFragment.getArguments().getInt("requestCode"), 1, confirmDialogFragment.getArguments().getBundle("passedBundle"));
                return;
        }
    }
}
