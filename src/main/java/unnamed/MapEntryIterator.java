/*
 * Walks an IndexedMap by position and returns itself from next, so one object is both the iterator
 * and the Map.Entry for the current position. The key and value are read through map.get(index, 0)
 * and map.get(index, 1). Entry methods work only after next and before remove; otherwise they log
 * through Diagnostics and return null, false or 0.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public final class MapEntryIterator implements Iterator, Map.Entry {
    public final IndexedMap map;
    /**
     * The last position to visit, taken from the size at construction and lowered by each remove.
     */
    public int lastIndex;
    public int index;
    /**
     * True between next and remove. An entry obtained earlier always reflects the iterator's
     * current position, not the position at which it was returned.
     */
    public boolean valid;

    public MapEntryIterator(IndexedMap map) {
        this.map = map;
        this.valid = false;
        this.lastIndex = map.size() - 1;
        this.index = -1;
    }

    public boolean equals(Object other) {
        if (!this.valid) {
            Diagnostics.log("This container does not support retaining Map.Entry objects");
            return false;
        } else if (!(other instanceof Map.Entry)) {
            return false;
        } else {
            Map.Entry entry = (Map.Entry)other;
            Object key = entry.getKey();
            Object storedKey = this.map.get(this.index, 0);
            // Keys and values compare null-safely, matching on equal references or on equals.
            if (key == storedKey || key != null && key.equals(storedKey)) {
                Object value = entry.getValue();
                Object storedValue = this.map.get(this.index, 1);
                return value == storedValue || value != null && value.equals(storedValue);
            } else {
                return false;
            }
        }
    }

    public Object getKey() {
        if (!this.valid) {
            Diagnostics.log("This container does not support retaining Map.Entry objects");
            return null;
        } else {
            return this.map.get(this.index, 0);
        }
    }

    public Object getValue() {
        if (!this.valid) {
            Diagnostics.log("This container does not support retaining Map.Entry objects");
            return null;
        } else {
            return this.map.get(this.index, 1);
        }
    }

    public boolean hasNext() {
        return this.index < this.lastIndex;
    }

    public int hashCode() {
        int valueHash = 0;
        int result;
        if (this.valid) {
            Object key = this.map.get(this.index, 0);
            result = key == null ? 0 : key.hashCode();
            Object value = this.map.get(this.index, 1);
            if (value != null) {
                valueHash = value.hashCode();
            }

            // The hash is the key hash XOR the value hash, with null counted as 0, the usual
            // Map.Entry hash.
            result ^= valueHash;
        } else {
            Diagnostics.log("This container does not support retaining Map.Entry objects");
            result = 0;
        }

        return result;
    }

    public Object next() {
        if (!this.hasNext()) {
            throw new NoSuchElementException();
        } else {
            ++this.index;
            this.valid = true;
            return this;
        }
    }

    public void remove() {
        if (!this.valid) {
            throw new IllegalStateException();
        } else {
            // Stepping index and lastIndex back makes the next call land on the element that
            // shifted into the removed slot. Example: with size 3 and one next, index is 0; remove
            // gives index -1 and lastIndex 1, so next returns position 0, the former second
            // element.
            this.map.removeAt(this.index);
            --this.index;
            --this.lastIndex;
            this.valid = false;
        }
    }

    public Object setValue(Object value) {
        if (!this.valid) {
            Diagnostics.log("This container does not support retaining Map.Entry objects");
            return null;
        } else {
            return this.map.setAt(this.index, value);
        }
    }

    public String toString() {
        return this.getKey() + "=" + this.getValue();
    }
}
