/*
 * Groups empty raw-typed sets, SparseArrays and lists into one object. Each container is created
 * once in the constructor and held in a final field, so callers change the contents but never
 * replace the containers.
 */
package unnamed;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;

public final class ItemCollections {

    /**
     * Raw HashSet types accept elements of any type, so each user must agree on what it stores.
     */
    public final HashSet selectedIds;
    public final HashSet collapsedIds;
    public final HashSet hiddenIds;
    public final HashSet dirtyIds;

    /**
     * SparseArray maps int keys to values without boxing the keys.
     */
    public final SparseArray viewsById;
    public final SparseArray bindingsById;
    public final SparseArray listenersById;

    public final ArrayList pendingItems;
    public final ArrayList rowItems;
    public final ArrayList cachedItems;
    public final ArrayList removedItems;
    public final ArrayList addedItems;

    public final HashSet expandedIds;

    public ItemCollections() {

        selectedIds = new HashSet<>();
        expandedIds = new HashSet<>();
        hiddenIds = new HashSet<>();
        collapsedIds = new HashSet<>();
        dirtyIds = new HashSet<>();

        viewsById = new SparseArray<>();
        listenersById = new SparseArray();
        bindingsById = new SparseArray<>();

        pendingItems = new ArrayList<>();
        rowItems = new ArrayList<>();

        cachedItems = new ArrayList<>();
        removedItems = new ArrayList<>();
        addedItems = new ArrayList<>();
    }
}
