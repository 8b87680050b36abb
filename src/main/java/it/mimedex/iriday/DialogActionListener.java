/*
 * Handles a dialog button press from SelectEquipmentDialog by clearing the operation sequence
 * runner held in the dialog's activity state, and does nothing when no runner exists.
 */
package it.mimedex.iriday;

import android.content.DialogInterface;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final SelectEquipmentDialog owner;

    public DialogActionListener(SelectEquipmentDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        OperationSequenceRunner sequenceRunner = owner.activityState.sequenceRunner;
        if (sequenceRunner != null) {
            sequenceRunner.clear();
        }
    }
}
