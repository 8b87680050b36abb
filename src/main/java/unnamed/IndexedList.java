/*
 * A List that also marks fast indexed access and can produce a copy sized for a given capacity.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public interface IndexedList extends List, RandomAccess {
    IndexedList withCapacity(int capacity);
}
