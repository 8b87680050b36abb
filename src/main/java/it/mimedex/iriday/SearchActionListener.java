/*
 * Editor listener for a CameraPictureDialogFragment: on the send IME action it confirms the dialog
 * only when its current output type validates, and reports the action handled either way; other
 * actions return false and pass through.
 */
package it.mimedex.iriday;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class SearchActionListener implements TextView.OnEditorActionListener {
	public final CameraPictureDialogFragment owner;

	public SearchActionListener(CameraPictureDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		if (actionId != EditorInfo.IME_ACTION_SEND) {
			return false;
		}
		CameraPictureDialogFragment dialogFragment = owner;
		if (dialogFragment.validateOutputType(dialogFragment.outputType)){
			dialogFragment.confirm();
		}
		return true;
	}
}
