/*
 * Layout params that add a mutable GridSpan field to ListLayoutParams; each constructor only
 * forwards to the matching superclass constructor and leaves span null.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class ItemLayoutParams extends ListLayoutParams {

    public GridSpan span;

    public ItemLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemLayoutParams(int width, int height) {
        super(width, height);
    }

    public ItemLayoutParams(ViewGroup.MarginLayoutParams source) {
        super(source);
    }

    public ItemLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }
}
