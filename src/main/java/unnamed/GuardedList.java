/*
 * A list base whose add, addAll, remove, removeAll, retainAll and clear are blocked once mutable
 * is false. Each of these calls checkMutable before delegating to AbstractList; get and size come
 * from subclasses. equals and hashCode follow List's element-by-element rules.
 */
package unnamed;

import java.util.AbstractList;
import java.util.Collection;
import java.util.List;
import java.util.RandomAccess;

public abstract class GuardedList extends AbstractList implements MutabilityAware {
    /**
     * Starts true. Once it is false, the guarded mutators call AppLog.failImmutable before
     * changing anything.
     */
    public boolean mutable = true;

    @Override
    public final boolean add(Object obj) {
        checkMutable();
        return super.add(obj);
    }

    @Override
    public boolean addAll(int i, Collection collection) {
        checkMutable();
        return super.addAll(i, collection);
    }

    @Override
    public void clear() {
        checkMutable();
        super.clear();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof List) {
            // Lists without random access fall back to AbstractList.equals, which walks both lists
            // with iterators.
            if (!(obj instanceof RandomAccess)) {
                return super.equals(obj);
            }
            List list = (List) obj;
            int size = size();
            if (size != list.size()) {
                return false;
            }
            for (int i = 0; i < size; i++) {
                // Elements must be non-null: a null element makes equals and hashCode throw
                // NullPointerException.
                if (!get(i).equals(list.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int size = size();
        int i = 1;
        for (int i2 = 0; i2 < size; i2++) {
            // This is the List.hashCode formula. For example, [a, b] gives (31 + a.hashCode()) *
            // 31 + b.hashCode().
            i = (i * 31) + get(i2).hashCode();
        }
        return i;
    }

    public final void checkMutable() {
        if (!this.mutable) {
            AppLog.failImmutable();
        }
    }

    @Override
    public final boolean remove(Object obj) {
        checkMutable();
        return super.remove(obj);
    }

    @Override
    public final boolean removeAll(Collection collection) {
        checkMutable();
        return super.removeAll(collection);
    }

    @Override
    public final boolean retainAll(Collection collection) {
        checkMutable();
        return super.retainAll(collection);
    }

    @Override
    public boolean addAll(Collection collection) {
        checkMutable();
        return super.addAll(collection);
    }
}
