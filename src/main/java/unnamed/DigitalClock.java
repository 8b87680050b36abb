/*
 * Keeps a time text view, and an optional date text view, showing a clock that refreshes itself
 * through a Handler. start() creates the Handler and runs the first update; each run() formats the
 * synced time and reposts itself just past the next second or minute boundary. When the time view
 * is detached from its window, the flag is set and both views are dropped, which ends the loop at
 * the next run.
 */
package unnamed;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class DigitalClock implements View.OnAttachStateChangeListener, Runnable {
    public final DateFormat dateFormat;
    public TextView dateView;
    public boolean detached;
    public Handler handler;
    public final boolean longTimeStyle;
    public final DateFormat timeFormat;
    public TextView timeView;
    public Runnable updateTask;

    static {
        DebugLog.makeLogTag("OrologioDigitale");
    }

    public DigitalClock(TextView oraTextView, TextView dataTextView) {
        // Time style 2 is DateFormat.MEDIUM and date style 0 is DateFormat.FULL.
        this(oraTextView, 2, dataTextView, 0);
    }

    public DigitalClock(TextView textView, int i, TextView textView2, int i2) {
        this.detached = false;
        if (textView == null) {
            throw new IllegalArgumentException("oraTextView non pu\u00f2 essere null");
        }
        this.timeView = textView;
        this.dateView = textView2;
        // Any time style other than DateFormat.SHORT (3) counts as showing seconds, so updates
        // tick every second instead of every minute.
        this.longTimeStyle = i != 3;
        this.timeFormat = DateFormat.getTimeInstance(i, Locale.getDefault());
        this.dateFormat = DateFormat.getDateInstance(i2, Locale.getDefault());
        // Listening on the time view is what lets detachment end the update loop.
        this.timeView.addOnAttachStateChangeListener(this);
    }

    public final void start() {
        this.detached = false;
        this.handler = new Handler();
        // run() reads handler and updateTask, so start() must come before any other call to run().
        this.updateTask = this;
        run();
    }

    /** Shows the time (and date) now and posts the next update just after the next boundary. */
    @Override
    public final void run() {
        if (!this.detached && this.timeView != null) {
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(TimeSync.getTime());
            this.timeView.setText(this.timeFormat.format(mCalendar.getTime()));
            this.timeView.invalidate();
            TextView dateView = this.dateView;
            if (dateView != null) {
                dateView.setText(this.dateFormat.format(mCalendar.getTime()));
                this.dateView.invalidate();
            }

            int updateMs = this.longTimeStyle ? 1000 : 60000;
            // Example: with 1000 ms updates and a time 340 ms past a second, 1000 - 340 + 5 gives
            // 665, so the next run lands 5 ms after the boundary.
            long offset = updateMs - TimeSync.getTime() % (long) updateMs + 5L;
            this.handler.postDelayed(this.updateTask, offset);
        }
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        this.detached = true;
        this.timeView = null;
        this.dateView = null;
    }
}
