/*
 * Plain holder for one row's four text views and its icon; it has no behavior.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder2 {
    public TextView detail, title, subtitle, status;
    public ImageView icon;
}
