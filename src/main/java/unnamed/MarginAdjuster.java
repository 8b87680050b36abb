/*
 * Window-insets listener that sets a view's right margin to a fixed offset plus the right inset of
 * the insets read with mask 647.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Adds the right inset of the window to the view's right margin.
 */
public final class MarginAdjuster implements OnApplyWindowInsetsListener {
    public final byte kind;
    public final int marginOffset;
    
    public MarginAdjuster(int offset, byte kind) {
        this.kind = kind;
        this.marginOffset = offset;
    }
    
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // Both branches run the same steps, so the margin does not depend on kind.
        switch (kind) {
            default:
                final Insets bris = insets.impl.getInsets(647);
                // The view's layout params must be MarginLayoutParams, or this cast throws
                // ClassCastException.
                final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                // The margin is assigned, not added to, so repeated inset passes do not pile up:
                // offset 16 with a right inset of 48 gives 64 every time.
                mlp.rightMargin = marginOffset + bris.right;
                // Setting the params back makes the view take up the changed margin.
                v.setLayoutParams(mlp);
                break;
            case 0:
                final Insets in = insets.impl.getInsets(647);
                final ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                mp.rightMargin = marginOffset + in.right;
                v.setLayoutParams(mp);
                break;
        }
        // The insets are returned unchanged.
        return insets;
    }
}
