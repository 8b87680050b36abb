/*
 * Scroll listener that calls onChange on the picking-list dialog on every scroll callback.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.PickingListDialog;

public final class ScrollListener extends RecyclerView.OnScrollListener {
    public final int kind;
    public final PickingListDialog target;

    public ScrollListener(PickingListDialog fragment, int mode) {
        super();
        this.kind = mode;
        this.target = fragment;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int deltaX, int deltaY) {
        // Both branches call onChange, so kind has no effect on behaviour here.
        switch (this.kind) {
            case 0:
                this.target.onChange();
                return;
            default:
                this.target.onChange();
                return;
        }
    }
}
