/*
 * Wraps a TextView with a PreferenceChangeListener and forwards filter and enable calls to that
 * listener's delegate, cast to ClassHolder. loadAttributes reads one boolean from the view's
 * styled attributes, defaulting to true, and then passes it to applyEnabled.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.TextView;

public final class EmojiTextHelper {

    public final TextView textView;
    public final PreferenceChangeListener helper;

    public EmojiTextHelper(TextView view) {
        textView = view;
        this.helper = new PreferenceChangeListener(view);
    }

    public final InputFilter[] getFilters(InputFilter[] filters) {
        return ((ClassHolder) helper.delegate).getFilters(filters);
    }

    public final void loadAttributes(AttributeSet set, int defStyleAttr) {
        final Context context = textView.getContext();
        final TypedArray array = context.obtainStyledAttributes(set, ThemeStyleables.textViewAttrs,
                defStyleAttr, 0);
        boolean emojiEnabled;
        // The array is recycled in finally, so it is released even if reading throws. A missing
        // attribute leaves emoji enabled.
        try {
            if (array.hasValue(14)) {
                emojiEnabled = array.getBoolean(14, true);
            } else {
                emojiEnabled = true;
            }
        } finally {
            array.recycle();
        }

        applyEnabled(emojiEnabled);
    }

    public final void setEnabled(boolean enabled) {
        ((ClassHolder) helper.delegate).setEnabled(enabled);
    }

    public final void applyEnabled(boolean enabled) {
        ((ClassHolder) helper.delegate).applyEnabled(enabled);
    }
}
