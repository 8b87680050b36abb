/*
 * Calls the callback once each time scrolling comes to rest after real movement: onScrolled sets
 * the flag for any nonzero offset, and the idle state clears it before notifying.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollIdleListener extends ScrollListenerBase {
    public final ScrollSettledListener callback;
    public boolean scrolling = false;

    public ScrollIdleListener(ScrollSettledListener callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolling) {
            scrolling = false;
            callback.onScrollSettled();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Zero offsets do not mark a scroll.
        if (dx != 0 || dy != 0)
            scrolling = true;
    }
}
