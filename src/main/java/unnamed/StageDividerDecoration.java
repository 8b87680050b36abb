/*
 * Draws a divider under StageItemViewHolder rows and reserves space for it. getItemOffsets and
 * onDraw use the same shouldDrawDivider test, so the reserved gap and the drawn strip always
 * match.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class StageDividerDecoration extends ListItemDecoration {

    public final StageAdapter adapter;

    public int dividerHeight;

    public Drawable divider;

    /**
     * Decides whether the last visible child gets a divider.
     */
    public boolean includeLast = true;

    public StageDividerDecoration(StageAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
        if (shouldDrawDivider(view, parent)) {
            outRect.bottom = dividerHeight;
        }
    }

    /**
     * Draws nothing when divider is null, although getItemOffsets still reserves dividerHeight.
     */
    @Override
    public final void onDraw(Canvas c, RecyclerView parent) {
        if (divider == null) {
            return;
        }
        int childCount = parent.getChildCount();
        int width = parent.getWidth();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            if (shouldDrawDivider(view, parent)) {
                // getY follows the view's translation, so the strip moves with animated rows and
                // spans the full parent width.
                int top = (int) view.getY() + view.getHeight();
                divider.setBounds(0, top, width, top + dividerHeight);
                divider.draw(c);
            }
        }
    }

    /**
     * The view's result from K must be an enabled StageItemViewHolder. Any other child draws a
     * divider only when the next child is a checked StageItemViewHolder.
     */
    public final boolean shouldDrawDivider(View view, RecyclerView parent) {
        RecyclerView.ViewHolder holder = parent.K(view);
        if (!(holder instanceof StageItemViewHolder) || !((StageItemViewHolder) holder).enabled) {
            return false;
        }
        boolean drawDivider = includeLast;
        int pos = parent.indexOfChild(view);
        // the last visible child uses includeLast, the others depend on the next holder
        if (pos >= parent.getChildCount() - 1) {
            return drawDivider;
        }
        holder = parent.K(parent.getChildAt(pos + 1));
        return holder instanceof StageItemViewHolder && ((StageItemViewHolder) holder).checked;
    }
}
