/*
 * Keeps the root MainMenuItem, the item view, its icon and its label, all fixed once the object is
 * built. Nothing here inflates or binds the views or checks them for null.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Holds the views of a menu item.
 */
public final class ItemViewHolder {
    public final MainMenuItem rootView;
    public final View itemView;
    public final AppCompatImageView iconView;
    public final TextView labelView;

    public ItemViewHolder(
            MainMenuItem rootView,
            View itemView,
            AppCompatImageView iconView,
            TextView labelView) {

        this.rootView = rootView;
        this.itemView = itemView;
        this.iconView = iconView;
        this.labelView = labelView;
    }
}
