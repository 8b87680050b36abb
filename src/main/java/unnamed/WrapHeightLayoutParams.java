/*
 * LinearLayout parameters whose int constructor takes only a width and always sets the height to
 * wrap content. The other constructors pass straight through to the base class.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class WrapHeightLayoutParams extends LinearLayout.LayoutParams {
    public WrapHeightLayoutParams(int i) {
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT.
        super(i, -2);
    }

    public WrapHeightLayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public WrapHeightLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
    }
}
