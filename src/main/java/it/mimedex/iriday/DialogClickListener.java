package it.mimedex.iriday;

import android.content.DialogInterface;

public final class DialogClickListener
implements DialogInterface.OnClickListener {

	public final MachineSelectionDialog owner;

	/**
	 * Any button of the dialog resets the callback of the owner's activity data, when one is set.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

		SequenceRunner activityData = this.owner.activityData;

		if (activityData.callback != null) {

			activityData.callback.reset();
		}
	}

	public DialogClickListener(MachineSelectionDialog owner) {
		super();

		this.owner = owner;
	}
}
