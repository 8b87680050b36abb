/*
 * Dialog button handler that clears the host dialog's sequence runner, if one exists, whichever
 * button was pressed.
 */
package it.mimedex.iriday;

import android.content.DialogInterface;

public final class DialogButtonClickListener implements DialogInterface.OnClickListener {
	public final SelectMachineStartDialog dialogHost;

	public DialogButtonClickListener(SelectMachineStartDialog dialogHost) {
		this.dialogHost = dialogHost;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The runner can be null, so it is cleared only when present.
		if(this.dialogHost.activityData.sequenceRunner != null) {
			this.dialogHost.activityData.sequenceRunner.clear();
		}
	}
}
