package unnamed;

import android.view.View;
import android.widget.TextView;

/**
 * A short message shown over the ticket form that hides itself after a few seconds.
 */
public final class PopupHelper {
    public final TextView textView;
    public final View container;
    private final Runnable hide;

    public PopupHelper(TextView textView, View container) {
        this.textView = textView;
        this.container = container;
        this.hide = () -> container.setVisibility(View.GONE);
    }

    /** Shows message; a duration in ms may be given, null keeps the default 3 s. */
    public void show(String message, Integer durationMs) {
        textView.setText(message);
        container.setVisibility(View.VISIBLE);
        container.removeCallbacks(hide);
        container.postDelayed(hide, durationMs != null ? durationMs : 3000);
    }
}
