/*
 * Receives a loaded Typeface and applies it to a TextView held only weakly, so a collected view is
 * skipped. On API 28 and later a requested weight is first applied as a variation. The shared
 * TextFontState gates the update through valid and supplies the style.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class FontApplyCallback extends FontCallback {

    public final TextFontState fontState;
    public final int fontWeight;
    public final int fontFlags;
    public final WeakReference textViewRef;

    public FontApplyCallback(TextFontState fontState, int fontWeight, int fontFlags, WeakReference textViewRef) {
        this.fontState = fontState;
        this.fontWeight = fontWeight;
        this.fontFlags = fontFlags;
        this.textViewRef = textViewRef;
    }

    @Override
    public final void onFontRetrieved(Typeface typeface) {
        if (Build.VERSION.SDK_INT >= 28) {
            int weight = this.fontWeight;
            // A weight of -1 means no weight was requested; the bit with value 2 in fontFlags is
            // passed through as the variation's boolean.
            if (weight != -1) {
                typeface = FontVariationHelper.createVariation(
                        typeface,
                        weight,
                        (this.fontFlags & 2) != 0
                );
            }
        }

        TextFontState state = this.fontState;
        // The typeface is stored in the state only while it is still valid, before the view is
        // looked up.
        if (!state.valid) return;

        state.typeface = typeface;
        TextView textView = (TextView) this.textViewRef.get();

        if (textView == null) return;

        // reading the registry keeps its class initialized before the view is touched
        WeakHashMap viewMap = ViewCompatRegistry.viewMap;
        // An attached view gets the change posted to its message queue through
        // SetTypefaceRunnable; a detached one is set directly.
        if (textView.isAttachedToWindow()) {
            textView.post(new SetTypefaceRunnable(textView, typeface, state.style, 1));
        } else {
            textView.setTypeface(typeface, state.style);
        }
    }

    @Override
    public final void onFontRetrievalFailed(int reason) {
    }
}
