/*
 * Executor that runs each submitted task on the next draw of the activity's window. execute stores
 * the task and forces a redraw, onDraw runs it, and run removes this draw listener. Removal is
 * scheduled once the activity's reporter has reported or, with no task waiting, once ten seconds
 * have passed.
 */
package unnamed;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.Executor;

public final class WindowDrawWaiter implements ViewTreeObserver.OnDrawListener, Runnable, Executor {
    public Runnable pending;
    public final Activity2 activity;
    public final long deadline;
    public boolean drawn;

    public WindowDrawWaiter(Activity2 activity) {
        this.activity = activity;
        // stop waiting for draws ten seconds from now
        this.deadline = SystemClock.uptimeMillis() + 10000L;
        this.drawn = false;
    }

    @Override
    public final void execute(Runnable runnable) {
        // Only one task is held, so a second execute before a draw replaces the first.
        this.pending = runnable;
        View decorView = this.activity.getWindow().getDecorView();
        // Once drawn, invalidating triggers another draw, using postInvalidate off the main thread
        // because invalidate must run on it. Before that, a DispatchRunnable is posted for the
        // next animation frame.
        if (this.drawn) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                decorView.invalidate();
            } else {
                decorView.postInvalidate();
            }
        } else {
            decorView.postOnAnimation(new DispatchRunnable(this, 6));
        }

    }

    @Override
    public final void onDraw() {
        Runnable runnable = this.pending;
        if (runnable != null) {
            runnable.run();
            this.pending = null;
            ButtonState reporter = this.activity.drawReporter;
            boolean reported;
            // The reporter flag is read under its lock.
            synchronized (reporter.lock) {
                reported = reporter.reported;
            }

            if (reported) {
                this.drawn = false;
                // Removal is posted because ViewTreeObserver does not allow removing a draw
                // listener from inside onDraw.
                this.activity.getWindow().getDecorView().post(this);
            }
        } else if (SystemClock.uptimeMillis() > this.deadline) {
            this.drawn = false;
            this.activity.getWindow().getDecorView().post(this);
        }
    }

    @Override
    public final void run() {
        this.activity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this);
    }
}
