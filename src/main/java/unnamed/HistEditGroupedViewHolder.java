/*
 * Wraps a group member's row and keeps one text view for it, assigned from outside after
 * construction.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** A stage group member's row of StoriaEditDialog. */
public final class HistEditGroupedViewHolder extends RecyclerView.ViewHolder {
    public TextView multipliedQuantityHiddenTV;

    public HistEditGroupedViewHolder(View view) {
        super(view);
    }
}
