/*
 * Dialog button listener that routes a click to its QualityDialogFragment according to the action
 * code fixed at construction; the index of the clicked button is ignored.
 */
package unnamed;

import android.content.DialogInterface;

import it.mimedex.iriday.QualityDialogFragment;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final QualityDialogFragment owner;

    public DialogClickListener(QualityDialogFragment qualityDialogFragment, int i) {
        this.action = i;
        this.owner = qualityDialogFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int action = this.action;
        QualityDialogFragment qualityDialogFragment = this.owner;
        // Action 1 runs the complete action. Action 0 and any other code call onChange first and
        // then the cancel action, in that order.
        switch (action) {
            case 0: {
                int dialogType = QualityDialogFragment.DIALOG_TYPE;
                qualityDialogFragment.onChange();
                qualityDialogFragment.performCancelAction();
                return;
            }
            case 1: {
                int dialogType = QualityDialogFragment.DIALOG_TYPE;
                qualityDialogFragment.performCompleteAction();
                return;
            }
            default: {
                int dialogType = QualityDialogFragment.DIALOG_TYPE;
                qualityDialogFragment.onChange();
                qualityDialogFragment.performCancelAction();
                return;
            }
        }
    }
}
