package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ScrollView;

/**
 * Container of a dialog's content that reports every touch to the dialog (a ChangeTracker), so
 * interaction inside the dialog restarts the session expiry ("imposta scadenza").
 */
public class ExpiryLayout extends FrameLayout {
    public ChangeTracker listener;

    public ExpiryLayout(Context context) {
        super(context);
    }

    public void setImpostaScadenzaListener(ChangeTracker listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (listener != null) listener.onChange();
        return super.onInterceptTouchEvent(ev);
    }

    /** The same for content that may be longer than the dialog. */
    public static class Scrolling extends ScrollView {
        public ChangeTracker listener;

        public Scrolling(Context context) {
            super(context);
        }

        public void setImpostaScadenzaListener(ChangeTracker listener) {
            this.listener = listener;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (listener != null) listener.onChange();
            return super.onInterceptTouchEvent(ev);
        }
    }
}
