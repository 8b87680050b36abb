/*
 * Passes a pointer-capture change straight to the given window callback.
 */
package unnamed;

import android.view.Window;

public abstract class PointerCaptureDispatcher {

    public static void notifyPointerCaptureChanged(Window.Callback target, boolean capture) {
        target.onPointerCaptureChanged(capture);
    }
}
