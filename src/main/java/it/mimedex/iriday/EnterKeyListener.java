/*
 * Sends the keyboard Send action to a SelectionState, which confirms its current selection only
 * when isValidSelection accepts it.
 */
package it.mimedex.iriday;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class EnterKeyListener implements TextView.OnEditorActionListener {
    public final SelectionState panel;

    public EnterKeyListener(SelectionState selectionPanel) {
        this.panel = selectionPanel;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            SelectionState selectionState = this.panel;
            if (selectionState.isValidSelection(selectionState.selection)) {
                selectionState.confirmSelection();
            }

            // Returns true even for an invalid selection, so Send is always consumed and its
            // default handling never runs.
            return true;
        }

        // Any other action returns false and is left to the default handling.
        return false;
    }
}
