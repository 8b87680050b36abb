/*
 * Wraps an EditText's input connection so that both delete-surrounding requests go first to
 * TaskBase.handleDeleteSurrounding, together with the field's current editable text. The wrapped
 * connection handles a request only when that handler returns false; the last argument is true for
 * the code-point variant.
 */
package unnamed;

import android.text.Editable;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public final class EditTextInputConnection extends InputConnectionWrapper {
	public final EditText editText;
	public final InputHelper inputHelper;

	public EditTextInputConnection(EditText target, InputConnection base) {
		// The false flag makes the wrapper non-mutable, so its target cannot be swapped later
		// through setTarget.
		super(base, false);
		InputHelper helper = new InputHelper((byte) 11);
		this.editText = target;
		this.inputHelper = helper;
	}

	@Override
	public final boolean deleteSurroundingText(int beforeLength, int afterLength) {
		Editable text = this.editText.getEditableText();
		return TaskBase.handleDeleteSurrounding(this, text, beforeLength, afterLength, false)
				|| super.deleteSurroundingText(beforeLength, afterLength);
	}

	@Override
	public final boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
		Editable text = this.editText.getEditableText();
		return TaskBase.handleDeleteSurrounding(this, text, beforeLength, afterLength, true)
				|| super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
	}
}
