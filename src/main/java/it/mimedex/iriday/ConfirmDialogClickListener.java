/*
 * Confirm-button handler for a UseStockDialogFragment: a click calls proceed() on the activity
 * handler only when the owner's isSequenceOperation flag is set, and otherwise does nothing.
 */
package it.mimedex.iriday;

import android.content.DialogInterface;

public final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {

    public final UseStockDialogFragment owner;

    public ConfirmDialogClickListener(UseStockDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (owner.isSequenceOperation) {
            owner.activityState.activityHandler.proceed();
        }
    }

}
