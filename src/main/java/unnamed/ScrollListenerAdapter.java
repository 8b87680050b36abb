/*
 * RecyclerView scroll listener that calls the picking dialog's onChange on each onScrolled
 * callback. The switch has only a default branch, so kind has no effect, and because dx and dy are
 * ignored, a zero-distance call triggers it too.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.PickingListDialog;

public final class ScrollListenerAdapter extends RecyclerView.OnScrollListener {
    public final byte kind;
    public final PickingListDialog listener;
    
    public ScrollListenerAdapter(PickingListDialog listener, byte kind) {
        this.kind = kind;
        this.listener = listener;
    }
    
    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        switch (kind) {
            default:
                listener.onChange();
        }
    }
}
