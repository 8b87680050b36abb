/*
 * Presents either an Object[] or a g7 as a java.util.Collection, checking kind on every call to
 * choose the branch. Array mode answers queries by scanning the array and throws on every mutator.
 * The other mode forwards size, clear, contains and iteration to the g7, and walks it by position
 * as an hc1 for removal and copying. add and addAll throw in both modes.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

// kind 0: read-only view of an Object[]; any other kind: live view backed by a g7
public final class WrappedCollection implements Collection {
    public final Object backing;
    public final byte kind;

    public WrappedCollection(Object backing, byte kind) {
        this.kind = kind;
        this.backing = backing;
    }

    @Override
    public final boolean add(Object element) {
        if (kind == 0) {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection elements) {
        if (kind == 0) {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        if (kind == 0) {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        } else {
            ((g7) backing).clear();
        }
    }

    @Override
    public final boolean contains(Object element) {
        // This is a linear scan: null is matched by identity and anything else by element.equals.
        // i is still 0 on a hit, so the result is true; it becomes -1 only after the scan finds
        // nothing.
        if (kind == 0) {
            int i = 0;
            Object[] arr = (Object[])backing;
            if (element == null) {
                for (Object obj : arr) {
                    if (obj == null)
                        return i >= 0;
                }
            } else {
                for (Object obj : arr) {
                    if (element.equals(obj))
                        return i >= 0;
                }
            }
            i = -1;
            return i >= 0;
        } else {
            return ((g7) backing).a(element) >= 0;
        }
    }

    @Override
    public final boolean containsAll(Collection elements) {
        if (kind == 0) {
            boolean flag;
            // An empty argument skips the loop and returns true, as it does in the other branch.
            // The first missing element returns false.
            if (!elements.isEmpty()) {
                for (Object elem : elements) {
                    if (contains(elem))
                        continue;
                    flag = false;
                    return flag;
                }
            }
            flag = true;
            return flag;
        } else {
            for (Object elem : elements)
                if (contains(elem))
                    continue;
                else {
                    return false;
                }

            return true;
        }
    }

    @Override
    public final boolean isEmpty() {
        if (kind == 0)
            return ((Object[])backing).length == 0;
        else
            return ((g7) backing).isEmpty();
    }

    @Override
    public final Iterator iterator() {
        if (kind == 0)
            return new k((Object[])backing, (byte)1);
        else
            return new d7((g7)backing, (byte)1);
    }

    @Override
    public final boolean remove(Object element) {
        if (kind == 0) {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        } else {
            boolean flag;

            hc1 map = (g7) backing;
            // A negative index from a means the element is absent, so nothing changes and false is
            // returned. Otherwise g is called with that index.
            int index = map.a(element);
            if (index >= 0) {
                map.g(index);
                flag = true;
            } else {
                flag = false;
            }

            return flag;
        }
    }

    @Override
    public final boolean removeAll(Collection elements) {
        if (kind == 0) {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        } else {
            boolean flag = false;

            hc1 map = (g7) backing;
            // count is read once from d and then kept by hand. After each g(i), both i and count
            // step back by one, so the next pass rereads position i against a bound one lower.
            // Entries for which elements.contains returns true are passed to g.
            int count = map.d;
            for (int i = 0; i < count; i++) {
                if (!elements.contains(map.i(i))) {
                    continue;
                }
                map.g(i);
                i--;
                count--;
                flag = true;
            }

            return flag;
        }
    }

    @Override
    public final boolean retainAll(Collection elements) {
        if (kind == 0) {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        } else {
            boolean flag = false;

            hc1 map = (g7) backing;
            // This is the same walk as removeAll with the test reversed: g is called for each
            // entry that elements does not contain. The result is true if any call was made.
            int count = map.d;

            for (int i = 0; i < count; i++) {
                if (elements.contains(map.i(i))) {
                    continue;
                }
                map.g(i);
                i--;
                count--;
                flag = true;
            }

            return flag;
        }
    }

    @Override
    public final int size() {
        if (kind == 0)
            return ((Object[])backing).length;
        else
            return ((g7) backing).d;
    }

    @Override
    public final Object[] toArray(Object[] array) {
        if (kind == 0) {
            return np1.N(this, array);
        } else {
            hc1 map = (g7) backing;
            int count = map.d;

            // An array that is too short is replaced by a new one of the same component type,
            // sized exactly to count. An array that fits is filled in place and returned.
            if (array.length < count) {
                array = (Object[]) Array.newInstance(array.getClass().getComponentType(), count);
            }

            for (int i = 0; i < count; i++) {
                array[i] = map.i(i);
            }

            // As the Collection contract asks, a longer array gets null right after the last
            // element. With length 5 and count 3, positions 0 to 2 are filled, 3 is set to null
            // and 4 is left untouched.
            if (array.length > count) {
                array[count] = null;
            }

            return array;
        }
    }

    @Override
    public final Object[] toArray() {
        if (kind == 0) {
            Object[] arr = (Object[]) backing;
            // A String[] backing, for example, is copied into a plain Object[] so the caller can
            // store any object in it. A backing that already is an Object[] is returned itself, so
            // writes to it show in this view.
            if (!arr.getClass().equals(Object[].class)) {
                arr = Arrays.copyOf(arr, arr.length, Object[].class);
                return arr;
            }
            return arr;
        } else {
            hc1 map = (g7) backing;
            int count = map.d;

            // Builds a fresh array of length d and fills it position by position through i.
            Object[] arr = new Object[count];

            for (int i = 0; i < count; i++) {
                arr[i] = map.i(i);
            }

            return arr;
        }
    }

}
