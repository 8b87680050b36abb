/*
 * Margin layout params that add a gravity and an anchorFlags value. When inflated, gravity is read
 * from the first attribute of the ActionBarLayout styleable, defaulting to NO_GRAVITY. The
 * no-argument form is wrap-content, start and vertically centered. Copying from another instance
 * carries gravity over but leaves anchorFlags at 0.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

public final class GravityLayoutParams extends ViewGroup.MarginLayoutParams {
    public int gravity = Gravity.NO_GRAVITY;
    public int anchorFlags;

    public GravityLayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);

        final TypedArray a = c.obtainStyledAttributes(attrs, androidx.appcompat.R.styleable.ActionBarLayout);
        gravity = a.getInt(0, Gravity.NO_GRAVITY);
        a.recycle();

        anchorFlags = 0;
    }

    public GravityLayoutParams() {
        super(WRAP_CONTENT, WRAP_CONTENT);
        anchorFlags = 0;
        gravity = Gravity.CENTER_VERTICAL | Gravity.START;
    }

    public GravityLayoutParams(ViewGroup.LayoutParams source) {
        // Only the size comes from a generic source; gravity keeps its NO_GRAVITY field default.
        super(source);
    }

    public GravityLayoutParams(GravityLayoutParams source) {
        super(source);

        this.gravity = source.gravity;
    }
}
