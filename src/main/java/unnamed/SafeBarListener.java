/*
 * On each insets pass, sizes the four bar views. The top and bottom bars span the full width, with
 * the top and bottom insets as their heights. The left and right bars span the full height, with
 * the side insets as their widths. The insets are returned unconsumed.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Sizes the four bars around the scanner to the system bar and cutout insets, so nothing is drawn
 * under them.
 */
public final class SafeBarListener implements OnApplyWindowInsetsListener {
    public final View top, bottom, left, right;

    public SafeBarListener(View top, View bottom, View left, View right) {
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat windowInsets) {
        // The inset types are selected by the mask passed here. A side with no inset gives a bar
        // of size 0.
        Insets insets = windowInsets.getInsets(647);
        size(top, ViewGroup.LayoutParams.MATCH_PARENT, insets.top);
        size(bottom, ViewGroup.LayoutParams.MATCH_PARENT, insets.bottom);
        size(left, insets.left, ViewGroup.LayoutParams.MATCH_PARENT);
        size(right, insets.right, ViewGroup.LayoutParams.MATCH_PARENT);
        return windowInsets;
    }

    private static void size(View bar, int width, int height) {
        // The view's existing layout params are edited and set back, which requests a new layout.
        // This needs the bar to already have layout params from its parent.
        ViewGroup.LayoutParams lp = bar.getLayoutParams();
        lp.width = width;
        lp.height = height;
        bar.setLayoutParams(lp);
    }
}
