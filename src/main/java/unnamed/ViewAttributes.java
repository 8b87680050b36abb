/*
 * Reads visibility, visibility mode, alpha and progress from XML attributes into public fields.
 * Attributes that are absent keep their defaults: visible, mode 0, alpha 1 and a NaN progress.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

public final class ViewAttributes  {
    public int visibility = View.VISIBLE;
    public int mVisibilityMode = 0;
    public float alpha = 1;
    public float progress = Float.NaN;

    public final void read(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ConstraintStyleables.PROPERTY_SET_ATTRS);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            // attr is an index into the styleable array
            int attr = a.getIndex(i);
            // Styleable indices used here are 1 for alpha, 0 for visibility, 4 for visibility mode
            // and 3 for progress; any other index is ignored.
            if (attr == 1) {
                alpha = a.getFloat(attr, alpha);
            } else if (attr == 0) {
                visibility = a.getInt(attr, visibility);
                // The raw attribute value is remapped through VISIBILITY_MODE_ORDINAL. A value
                // outside that array's range throws ArrayIndexOutOfBoundsException.
                visibility = ViewState.VISIBILITY_MODE_ORDINAL[visibility];
            } else if (attr == 4) {
                mVisibilityMode = a.getInt(attr, mVisibilityMode);
            } else if (attr == 3) {
                progress = a.getFloat(attr, progress);
            }
        }
        // Recycled only after every value has been copied into the fields.
        a.recycle();
    }
}
