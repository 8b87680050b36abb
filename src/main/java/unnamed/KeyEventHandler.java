/*
 * Passes each key event to the owner's h method and returns that method's result.
 */
package unnamed;

import android.view.KeyEvent;

public final class KeyEventHandler implements ob0 {
    public final b3 owner;

    public KeyEventHandler(b3 activity) {
        this.owner = activity;
    }

    @Override
    public final boolean d(KeyEvent keyEvent) {
        return this.owner.h(keyEvent);
    }
}
