/*
 * Sets a view's right and bottom margins to fixed base values plus the system bars' right and
 * bottom insets, on every inset pass, and passes the insets on unchanged. Because the base values
 * are kept in fields, each pass replaces the margin rather than adding to it.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps a view's own right and bottom margins and adds the system bars' insets to them on every
 * inset pass.
 */
public final class InsetsHolder implements OnApplyWindowInsetsListener {
    public final int rightMargin;
    public final int bottomMargin;
    public final byte kind;

    public InsetsHolder(int rightMargin, int bottomMargin, byte kind) {
        this.rightMargin = rightMargin;
        this.bottomMargin = bottomMargin;
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // The cast requires the view's layout params to be MarginLayoutParams; any other type
        // throws ClassCastException.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        // Example: a base right margin of 16 px with a 48 px bar on the right gives 64; a later
        // pass with no bar there sets it back to 16.
        lp.rightMargin = rightMargin + bars.right;
        lp.bottomMargin = bottomMargin + bars.bottom;
        v.setLayoutParams(lp);
        return insets;
    }
}
