/*
 * Dialog click handler that, whichever button was pressed, resets the sequenceRunner held by the
 * owning dialog's listener, if one is set.
 */
package it.mimedex.iriday;

import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener
{
	public final SelectEquipmentDialog owner;
	
	
	public ConfirmClickListener(SelectEquipmentDialog owner)
	{
		this.owner = owner;
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		SequenceRunner seqRunnerCallback = owner.listener.sequenceRunner;
		if (seqRunnerCallback != null)
		{ seqRunnerCallback.reset(); }
	}
}
