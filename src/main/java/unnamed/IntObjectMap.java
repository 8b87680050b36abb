package unnamed;

/**
 * A map from int keys to objects, kept as two parallel arrays sorted by key
 * and searched with a binary search.
 */
public final class IntObjectMap implements Cloneable {

    /**
     * Special object to indicate a deleted entry (tombstone).
     */
    public static final Object DELETED = new Object();
    /**
     * The keys array, sorted in ascending order.
     */
    public int[] keys;
    /**
     * The values array, parallel to {@link #keys}. If the entry at a position is
     * {@link #DELETED} then this is a deleted (tombstone) entry that can be reused
     * by {@link #insert(int, Object)} when a new key belongs at that position.
     */
    public Object[] values;
    /**
     * Current number of keys in the map.
     */
    public int size;

    /**
     * Constructor that creates a new empty map of default capacity.
     */
    public IntObjectMap() {
        // start with default capacity
        final int sz = sizeFor(40 / 4);
        this.keys = new int[sz];
        this.values = new Object[sz];
    }

    /**
     * Determines the array length to use for at least the given number of entries.
     */
    private static int sizeFor(final int len) {
        // Works in bytes at four per slot: the first power of two minus 12 that fits is chosen, so
        // 10 entries give (64 - 12) / 4 = 13 slots.
        final int sz = len * 4;
        for (int s = 4; s < 32; s++) {
            final int array_size = (1 << s) - 12;
            if (sz <= array_size) {
                return array_size / 4;
            }
        }
        // Reached only when no power of two up to 2^31 fits; the requested length is returned
        // unchanged.
        return sz / 4;
    }

    /**
     * Inserts the given key and value in the map.
     */
    public final void put(final int key, final Object value) {
        final int[] k = this.keys;
        final int count = this.size;
        // Keys larger than the last one are appended, which keeps the keys array sorted without a
        // search.
        if (count == 0 || key > k[count - 1]) {
            // new tail item
            if (count < k.length) {
                keys[count] = key;
                values[count] = value;
                this.size = count + 1;
            } else {
                // grow key set and value set
                final int sz = sizeFor(count + 1);
                final int[] newK = new int[sz];
                final Object[] newV = new Object[sz];
                System.arraycopy(this.keys, 0, newK, 0, k.length);
                System.arraycopy(this.values, 0, newV, 0, values.length);
                newK[count] = key;
                newV[count] = value;
                this.keys = newK;
                this.values = newV;
                this.size = count + 1;
            }
        } else {
            insert(key, value);
        }
    }

    /**
     * Add or update the given key and value to the map.
     */
    public final void insert(final int key, final Object value) {

        final int[] k = this.keys;
        final int count = this.size;
        // binary search for the key among the present entries
        final int index = ArraySearch.binarySearch(count, key, k);
        if (index >= 0) {
            // update existing entry
            values[index] = value;
            return;
        }
        // reuse a deleted entry that sits at the insertion position
        final int insertPos = ~index;
        // A tombstone is only reused when it sits exactly where the new key belongs, so the keys
        // stay sorted.
        if (insertPos < count && values[insertPos] == DELETED) {
            this.keys[insertPos] = key;
            values[insertPos] = value;
            return;
        }
        int[] newK = k;
        // grow the arrays when they are full
        if (count >= k.length) {
            int sz = sizeFor(count + 1);
            newK = new int[sz];
            final Object[] newV = new Object[sz];
            System.arraycopy(this.keys, 0, newK, 0, k.length);
            System.arraycopy(this.values, 0, newV, 0, values.length);
            this.keys = newK;
            values = newV;
        }
        // shift the following keys and values right to free the insertion position
        final int noShifts = count - insertPos;
        if (noShifts != 0) {
            // Shifting moves count - insertPos entries one slot right, overwriting nothing since a
            // free slot exists at count.
            System.arraycopy(newK, insertPos, newK, insertPos + 1, noShifts);
            System.arraycopy(values, insertPos, values, insertPos + 1, size
                    - insertPos);
        }
        this.keys[insertPos] = key;
        values[insertPos] = value;
        this.size = count + 1;
    }

    @Override
    public IntObjectMap clone() {
        try {
            final IntObjectMap clone = (IntObjectMap) super.clone();
            // The arrays are copied so the clone and the original can change independently; the
            // values themselves are shared.
            clone.keys = this.keys.clone();
            clone.values = values.clone();
            return clone;
        } catch (final CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
    }

    /**
     * Returns the value mapped to given key, or the given default if no such entry exists.
     */
    public final Object getOrDefault(final int key, final Integer defaultIfNotFound) {

        final int[] k = this.keys;
        final int count = this.size;
        final int index = ArraySearch.binarySearch(count, key, k);

        // A key whose value is DELETED reads as absent and yields the default.
        if (index >= 0 && values[index] != DELETED) {
            return values[index];
        } else {
            return defaultIfNotFound;
        }
    }

    @Override
    public final String toString() {
        final int count = this.size;
        if (count <= 0) {
            return "{}";
        }
        // pre-allocate large enough space
        final StringBuilder sb = new StringBuilder(28 * count);
        sb.append('{');
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(this.keys[i]).append('=');
            final Object val = this.values[i];
            // A map that holds itself is printed as a label instead of recursing forever.
            if (val != this) {
                sb.append(val);
            } else {
                sb.append("(this Map)");
            }
        }
        return sb.append('}').toString();
    }
}
