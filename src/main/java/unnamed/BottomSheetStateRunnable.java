/*
 * Deferred call that, when run, hands the stored view and state to the behavior's E method with
 * false.
 */
package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetStateRunnable implements Runnable {

    public final BottomSheetBehavior behavior;
    public final View view;
    public final byte state;

    public BottomSheetStateRunnable(final BottomSheetBehavior behavior, final View view, final int state) {
        this.behavior = behavior;
        this.view = view;
        // Stored as a byte, so a state outside -128..127 wraps before it reaches E.
        this.state = (byte) state;
    }

    @Override
    public void run() {
        behavior.E(view, state, false);
    }
}
