/*
 * Iterable wrapper around a mutable list whose equality and hash come only from the list contents,
 * so collections holding the same items in the same order are equal.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class EventCollection extends DataElement implements Iterable {
    public final ArrayList items = new ArrayList<>();

    @Override
    public boolean equals(Object obj) {
        return obj == this || obj instanceof EventCollection && ((EventCollection)obj).items.equals(this.items);
    }

    @Override
    public int hashCode() {
        return this.items.hashCode();
    }

    @Override
    public Iterator iterator() {
        return this.items.iterator();
    }
}
