/*
 * Margin layout params built from defaults, from XML attributes, or from existing params.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class MarginParams extends ViewGroup.MarginLayoutParams {

    public MarginParams() {
        // -1 is MATCH_PARENT, so default params fill the parent in both dimensions.
        super(-1, -1);
    }

    public MarginParams(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public MarginParams(ViewGroup.LayoutParams source) {
        super(source);
    }
}
