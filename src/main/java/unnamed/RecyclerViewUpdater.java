/*
 * Asks a RecyclerView to refresh. It either posts its runnable j to the next animation frame or
 * requests a layout.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import java.util.WeakHashMap;

public final class RecyclerViewUpdater {
    public final RecyclerView recyclerView;

    public RecyclerViewUpdater(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public final void requestUpdate() {
        RecyclerView recyclerView = this.recyclerView;
        // Posting j needs both u and t. Otherwise B is set before requestLayout, so the next
        // layout pass sees it.
        if (recyclerView.u && recyclerView.t) {
            AnimationRunnable runnable = recyclerView.j;
            WeakHashMap weakHashMap = ViewCompatStore.viewMap;
            recyclerView.postOnAnimation(runnable);
            return;
        }
        recyclerView.B = true;
        recyclerView.requestLayout();
    }
}
