package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scrolling a dialog's list counts as user activity: runs the owner's action (restart of the
 * session expiry) on every scroll.
 */
public final class RecyclerScrollListener extends RecyclerView.OnScrollListener {
    public final Runnable onScroll;

    public RecyclerScrollListener(Runnable onScroll) {
        this.onScroll = onScroll;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        onScroll.run();
    }
}
