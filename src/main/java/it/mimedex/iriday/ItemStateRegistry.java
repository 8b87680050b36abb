package it.mimedex.iriday;

import android.util.SparseArray;

import java.util.ArrayList;

import unnamed.ArticleInfo;
import unnamed.FormattedValue;
import unnamed.ItemState;
import unnamed.LayoutRow;
import unnamed.Selection;

/**
 * Keeps per-item states keyed by item id in two parallel sparse arrays, primary and secondary.
 */
public final class ItemStateRegistry {
    public final SparseArray<ItemState> primaryStates = new SparseArray<>();
    public final SparseArray<ItemState> secondaryStates = new SparseArray<>();
    public final String label;
    public final int kind;
    public final boolean multiSelect;
    public ArticleInfo layout = new ArticleInfo((byte) 12);
    public FormattedValue primaryRef, secondaryRef;
    public Selection selection;
    public ItemStateRegistry(String label, int kind, boolean multiSelect) {
        this.kind = kind;
        this.label = label;
        this.multiSelect = multiSelect;
    }

    /**
     * Created on first access, so callers never get null and later calls return the same object.
     */
    public final ItemState getOrCreatePrimaryState(int idx) {
        ItemState state = primaryStates.get(idx);
        if (state == null) {
            state = new ItemState();
            primaryStates.put(idx, state);
        }
        return state;
    }

    public final ItemState getStateForPosition(int layoutIndex) {
        // Maps a layout row position to its item id; the index must be within layout.items.
        ItemState state = getOrCreatePrimaryState(((LayoutRow) ((ArrayList) layout.items).get(layoutIndex)).item.id);
        return state;
    }

    //vero se l'elemento è selezionato solo nello stato secondario
    public final boolean isSecondaryOnly(int idx) {
        ItemState secondaryState = secondaryStates.get(idx);
        ItemState primaryState = primaryStates.get(idx);
        // A missing primary state counts as not selected.
        return secondaryState != null && secondaryState.selected && (primaryState == null || !primaryState.selected);
    }
}
