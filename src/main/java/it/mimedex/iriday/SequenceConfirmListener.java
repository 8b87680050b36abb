/*
 * Confirms a GuidelinesDialogFragment: when its isSequenceOperation argument is true it runs the
 * sequence operations on the host LavoriActivity, then dismisses the dialog in either case.
 */
package it.mimedex.iriday;

import android.view.View;

public final class SequenceConfirmListener implements View.OnClickListener {
    public final GuidelinesDialogFragment owner;

    public SequenceConfirmListener(GuidelinesDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        GuidelinesDialogFragment dialog = owner;

        if (dialog.getArguments().getBoolean("isSequenceOperation")) {
            dialog.headless.sequenceRunner.runOperations((LavoriActivity) dialog.getActivity());
        }
        dialog.dismiss();
    }
}
