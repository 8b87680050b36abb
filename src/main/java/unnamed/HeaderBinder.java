package unnamed;

import android.view.View;
import android.widget.TextView;

/** The message line of LavoriActivity's header: a text with an icon beside it. */
public final class HeaderBinder {
    public final TextView textView;
    public final TextView iconView;

    public HeaderBinder(TextView textView, TextView iconView) {
        this.textView = textView;
        this.iconView = iconView;
    }

    public void showMessage(int textRes, int iconRes) {
        textView.setText(textRes);
        iconView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        textView.setVisibility(View.VISIBLE);
    }
}
