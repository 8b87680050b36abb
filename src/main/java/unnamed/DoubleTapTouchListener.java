/*
 * Touch listener that, on each finger release, calls delegate.t() and records the release time. It
 * first clears delegate.m when the previous release was more than 300 ms ago.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public final class DoubleTapTouchListener implements View.OnTouchListener {

    public final ux target;

    public DoubleTapTouchListener(ux delegate) {
        this.target = delegate;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP /* 1 */:
                long now = System.currentTimeMillis();
                ux delegate = this.target;
                long elapsed = now - delegate.o;
                // A negative gap means the clock moved back, and it counts as a slow tap. For
                // example, releases 200 ms apart leave m true.
                if (elapsed < 0 || elapsed > 300) {
                    delegate.m = false;
                }
                delegate.t();
                delegate.m = true;
                delegate.o = System.currentTimeMillis();
                break;
        }
        // Returning false leaves the event unconsumed, so the view still handles it.
        return false;
    }
}
