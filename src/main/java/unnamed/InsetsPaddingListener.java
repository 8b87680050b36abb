/*
 * Sets a view's padding to fixed base values plus the insets read from the window insets, on every
 * inset pass, and returns the insets unchanged. The base values stay in fields, so repeated passes
 * replace the padding instead of piling it up.
 */
package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import it.mimedex.iriday.signature.SignatureActivity;

/**
 * Pads the signature screen's root by the system bar and cutout insets on top of its own padding.
 */
public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {
    public final SignatureActivity activity;
    public final int left, top, right, bottom;

    public InsetsPaddingListener(SignatureActivity activity, int left, int top, int right, int bottom) {
        this.activity = activity;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(647);
        // Each side adds its inset to its own base value; e.g. a base top of 8 with a top inset of
        // 24 gives 32.
        v.setPadding(left + insets.left, top + insets.top, right + insets.right, bottom + insets.bottom);
        return windowInsets;
    }
}
