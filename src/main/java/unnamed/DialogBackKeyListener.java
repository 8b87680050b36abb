/*
 * Key listener for a picking list dialog: while the owner's add-raw panel is visible, the back key
 * closes that panel instead of reaching the dialog's own back handling.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import it.mimedex.iriday.PickingListDialog;

/**
 * Listener per tasti indietro.
 */
public final class DialogBackKeyListener implements DialogInterface.OnKeyListener {
    public final PickingListDialog owner;

    public DialogBackKeyListener(PickingListDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (owner.addRawVisible) {
            // add raw visibile quindi intercetto keyup e nascondo add raw
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Only the back key-up is consumed; returning true keeps the dialog from
                    // handling it. A key-down, any other key, or a hidden panel falls through to
                    // false.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        owner.closeAddRawLayout(true);

                        return true;
                    }
                    break;
            }
        }
        return false;
    }
}
