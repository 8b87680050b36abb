package it.mimedex.iriday;

import android.content.DialogInterface;

public final class DialogClickListener
implements DialogInterface.OnClickListener {

	public final MachineSelectionDialog owner;

	/**
	 * Any button of the dialog resets the start sequence the owner's machine choice belongs to, when there is one.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

		SequenceRunner activityData = this.owner.state.sequenceRunner;

		if (this.owner.startSequenceOperation) {

			activityData.reset();
		}
	}

	public DialogClickListener(MachineSelectionDialog owner) {
		super();

		this.owner = owner;
	}
}
