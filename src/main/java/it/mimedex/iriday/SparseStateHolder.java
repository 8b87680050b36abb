/*
 * Keeps a per-object flag state in two SparseArrays keyed by object id. primaryFlags holds the
 * original state, while secondaryFlags holds entries, created on demand, that can override it.
 * isActivated combines the two, and getEntryForPosition maps a position in buffer's items to an
 * object id before getting or creating that id's secondary entry.
 */
package it.mimedex.iriday;

import android.util.SparseArray;

import java.util.ArrayList;

import unnamed.ChildBitBucket;
import unnamed.IdStateMap;
import unnamed.ObserverSet;
import unnamed.StateItem;
import unnamed.StateListEntry;

public final class SparseStateHolder {
    public final int maxSize;
    public final String label;
    public final boolean enabled;

    public ChildBitBucket sourceData;

    public IdStateMap firstList;

    public IdStateMap secondList;

    public ObserverSet buffer;

    // oggetti con stato memorizzato accediti per id dell'oggetto (creati su richiesta)
    public final SparseArray<StateItem> secondaryFlags;

    // stato primario degli oggetti accedito per id dell'oggetto
    public final SparseArray<StateItem> primaryFlags;

    public SparseStateHolder(String label, int maxSize, boolean enabled) {
        super();

        buffer = new ObserverSet(11);

        secondaryFlags = new SparseArray<>();
        primaryFlags = new SparseArray<>();

        this.maxSize = maxSize;
        this.label = label;
        this.enabled = enabled;
    }

    /**
     * The first call for a key stores a fresh StateItem, and later calls return that same
     * instance.
     */
    public final StateItem getOrCreateEntry(int key) {
        final StateItem stored = secondaryFlags.get(key);
        if(stored != null) {
            return stored;
        }else{
            final StateItem newStateItem = new StateItem();
            secondaryFlags.put(key, newStateItem);

            return newStateItem;
        }
    }

    public final StateItem getEntryForPosition(int position) {
        // The position must lie within buffer.items, whose entries are StateListEntry objects.
        final int objectId = ((StateListEntry) ((ArrayList) buffer.items).get(position)).item.id;
        return getOrCreateEntry(objectId);
    }

    public final boolean isActivated(int key) {
        final StateItem originalStateItem = primaryFlags.get(key);
        final StateItem stateItem = secondaryFlags.get(key);

        // Example: with primary activated and no secondary entry, the result is true. Once a
        // secondary entry for the key is activated, it is false. With no primary entry it is false
        // whatever the secondary holds.
        return originalStateItem != null && originalStateItem.activated
               &&
               (stateItem == null || !stateItem.activated);
    }
}
