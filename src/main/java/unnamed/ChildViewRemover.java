/*
 * Removes the child view at a given position from the wrapped RecyclerView, first passing it to
 * RecyclerView.L and clearing its animation.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ChildViewRemover {
    public final RecyclerView recyclerView;

    public ChildViewRemover(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void removeChildAt(int i) {
        RecyclerView recyclerView = this.recyclerView;
        View childAt = recyclerView.getChildAt(i);
        // The index can hold no child; removeViewAt below still runs in that case.
        if (childAt != null) {
            RecyclerView.L(childAt);
            childAt.clearAnimation();
        }
        recyclerView.removeViewAt(i);
    }
}
