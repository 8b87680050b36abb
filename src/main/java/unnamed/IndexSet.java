/*
 * Bundles a HashSet with min index, max index and size counters, all starting at zero.
 */
package unnamed;

import java.util.HashSet;

public final class IndexSet {
    public final HashSet values;
    public int minIndex;
    public int maxIndex;
    public int size;

    public IndexSet() {
        values = new HashSet();
    }
}
