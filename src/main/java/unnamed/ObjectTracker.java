package unnamed;

import android.util.SparseArray;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Keeps PoolEntry objects keyed by int id, creating each on first request. Also holds an
 * identity-based set of visited objects and a nextId counter that starts at 0.
 */
public final class ObjectTracker {

    public final SparseArray entries;

    public final Set visitedObjects;

    public int nextId;

    /**
     * Creates a new object tracker.
     */
    public ObjectTracker() {
        super();
        entries = new SparseArray();
        nextId = 0;
        // Identity comparison means two equal but distinct objects are tracked as separate visits.
        visitedObjects = Collections.newSetFromMap(new IdentityHashMap());
    }

    public final PoolEntry getOrCreateEntry(int id) {
        SparseArray sparseArray = this.entries;
        PoolEntry entry = (PoolEntry) sparseArray.get(id);
        // On a miss, a new entry is stored under the id, so later calls with the same id return
        // that same entry.
        if (entry == null) {
            entry = new PoolEntry();
            sparseArray.put(id, entry);
        }
        return entry;
    }
}
