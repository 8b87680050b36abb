/*
 * Moves an EndIconContainer's text watcher and focus listener from its previous EditText to the
 * one the TextInputLayout now holds. It then lets the current end icon delegate attach to the new
 * field and reapplies that delegate.
 */
package unnamed;

import com.google.android.material.textfield.TextInputLayout;

/*

    Attaches the EditText of a TextInputLayout: moves the text watcher
    and the end icon delegate onto it
 */

public final class EditTextAttacher {

    public final EndIconContainer host;

    public EditTextAttacher(EndIconContainer host) {
        this.host = host;
    }

    public void bindEditText(TextInputLayout textInputLayout) {
        EndIconContainer host = this.host;
        EndIconTextWatcher mEditTextChangeListener = host.textWatcher;
        if (host.editText == textInputLayout.getEditText()) {
            return;
        }
        if (host.editText != null) {
            host.editText.removeTextChangedListener(mEditTextChangeListener);
            // The focus listener is cleared only while it is still the delegate's own, so a
            // listener set elsewhere stays on the old field.
            if (host.editText.getOnFocusChangeListener() == host.currentDelegate().getFocusChangeListener()) {
                host.editText.setOnFocusChangeListener(null);
            }
        }

        host.editText = textInputLayout.getEditText();
        if (host.editText != null) {
            host.editText.addTextChangedListener(mEditTextChangeListener);
        }
        host.currentDelegate().onEditTextAttached(host.editText);
        host.updateDelegate(host.currentDelegate());
    }
}
