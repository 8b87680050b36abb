package unnamed;

import java.util.Map;

/**
 * Collection view backed either by a u7 map (kind 0) or by a w7 set.
 */
public final class t7 extends nl0 {
    public final int d;
    public final Object e;

    /**
     * A kind of 0 requires a u7 source, and any other kind requires a w7. A mismatch fails with
     * ClassCastException on first use.
     */
    public t7(Object source, int kind) {
        this.d = kind;
        this.e = source;
    }


    /**
     * Return the underlying {@link Map}
     *
     * @throws UnsupportedOperationException if this is not a map view
     */
    @Override
    public final Map d() {
        // Only the map view can return a Map.
        switch (this.d) {
            case 0:
                return (u7) this.e;
            default:
                throw new UnsupportedOperationException("not a map");
        }
    }

    /**
     * Return the number of entries in the underlying collection.
     */
    @Override
    public final int e() {

        switch (this.d) {
            case 0:
                return ((u7) this.e).d;
            default:
                return ((w7) this.e).d;
        }

    }

    /**
     * Return the stored element at {@code index}; for a map, {@code offset} selects key or value.
     */
    @Override
    public final Object c(int index, int offset) {
        switch (this.d) {
            case 0:
                // u7 stores keys and values interleaved in c, with the key at 2*index and the
                // value at 2*index+1. For example, index 3 with offset 1 reads slot 7.
                return ((u7) this.e).c[((index << 1) + offset)];
            default:
                return ((w7) this.e).c[index];
        }
    }

    /**
     * Replace the value at {@code index} in the underlying map and return the previous one.
     */
    @Override
    public final Object j(int index, Object value) {
        switch (this.d) {
            case 0:
                p91 map = (u7) this.e;
                // Value slot of the pair, for example index 2 maps to slot 5.
                int valueIndex = (index << 1) + 1;
                Object[] array = map.c;
                Object previous = array[valueIndex];
                array[valueIndex] = value;
                return previous;
            default:
                throw new UnsupportedOperationException("not a map");
        }
    }

    /**
     * Inserts the specified key-value pair into the underlying map, or the key into the underlying set.
     */
    @Override
    public final void h(Object key, Object value) {

        switch (this.d) {
            case 0:
                ((u7) this.e).put(key, value);
                break;
            // A set has no values, so the value argument is ignored and only the key is added.
            default:
                ((w7) this.e).add(key);
                break;
        }
    }

    /**
     * Remove the entry at {@code index} from the underlying collection.
     */
    @Override
    public final void i(int index) {

        switch (this.d) {
            case 0:
                ((u7) this.e).i(index);
                break;
            default:
                ((w7) this.e).o(index);
                break;
        }
    }

    /**
     * Remove all entries from the underlying collection.
     */
    @Override
    public final void b() {

        switch (this.d) {
            case 0:
                ((u7) this.e).clear();
                break;
            default:
                ((w7) this.e).clear();
                break;
        }
    }

    /**
     * Return the index for {@code key} within the underlying collection, or a negative
     * number if the {@code key} was not found.
     */
    @Override
    public final int f(Object key) {

        switch (this.d) {
            case 0:
                return ((u7) this.e).e(key);
            default:
                w7 set = (w7) this.e;
                // A null key is looked up through n(); any other key is looked up by its hash code
                // through m.
                return key == null ? set.n() : set.m(key.hashCode(), key);
        }
    }

    /**
     * Return the index for {@code value} within the underlying collection, or a negative
     * number if the {@code value} was not found.
     */
    @Override
    public final int g(Object value) {

        switch (this.d) {
            case 0:
                return ((u7) this.e).g(value);
            default:
                w7 set = (w7) this.e;
                // In a set each element is its own value, so value lookup is the same as key
                // lookup.
                return value == null ? set.n() : set.m(value.hashCode(), value);
        }
    }

}
