package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps a view's own padding and adds the system bars' insets to it on every inset pass, so
 * repeated passes never accumulate. Top bars take the top inset, bottom bars and lists the bottom
 * one, full-screen layouts both; all take the side insets.
 */
public final class PaddingState implements OnApplyWindowInsetsListener {
    public static final byte TOP = 2;
    public static final byte BOTTOM = 14;

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;
    public final byte kind;

    public PaddingState(int left, int top, int right, int bottom, byte kind) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        boolean useTop;
        boolean useBottom;
        switch (kind) {
            case 2: case 9: case 11: case 12: case 16:
                // title and search bars at the top of a screen
                useTop = true;
                useBottom = false;
                break;
            case 8: case 10: case 14: case 15:
                // lists and button bars at the bottom
                useTop = false;
                useBottom = true;
                break;
            default:
                useTop = true;
                useBottom = true;
                break;
        }
        v.setPadding(left + bars.left, top + (useTop ? bars.top : 0), right + bars.right, bottom + (useBottom ? bars.bottom : 0));
        return insets;
    }
}
