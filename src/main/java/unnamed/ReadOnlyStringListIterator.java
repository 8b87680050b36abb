/*
 * ListIterator over a string list that allows navigation but no changes. The two constructors wrap
 * the list of a StringListView (mode 0) or an UnmodifiableStringList (mode 1), starting at index
 * i. All navigation calls go straight to the delegate, and add, remove and set always throw
 * UnsupportedOperationException.
 */
package unnamed;

import java.util.ListIterator;

public final class ReadOnlyStringListIterator implements ListIterator {

    public final int mode;

    public final ListIterator delegate;

    public ReadOnlyStringListIterator(StringListView view, int i) {
        super();
        this.mode = 0;
        // listIterator(i) throws IndexOutOfBoundsException when i is below 0 or above the list
        // size.
        delegate = view.list.listIterator(i);
    }

    public ReadOnlyStringListIterator(UnmodifiableStringList source, int i) {
        super();
        this.mode = 1;
        delegate = source.list.listIterator(i);
    }

    @Override
    public final void add(Object obj) {
        switch (mode) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                // In mode 1, a non-String argument fails the cast first and throws
                // ClassCastException instead of UnsupportedOperationException.
                String str = (String) obj;
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final boolean hasNext() {
        switch (mode) {
            case 0:
                return delegate.hasNext();
            default:
                return delegate.hasNext();
        }
    }

    @Override
    public final boolean hasPrevious() {
        switch (mode) {
            case 0:
                return delegate.hasPrevious();
            default:
                return delegate.hasPrevious();
        }
    }

    @Override
    public final Object next() {
        switch (mode) {
            case 0:
                // The cast makes a non-String element surface as ClassCastException during
                // iteration.
                return (String) delegate.next();
            default:
                return (String) delegate.next();
        }
    }

    @Override
    public final int nextIndex() {
        switch (mode) {
            case 0:
                return delegate.nextIndex();
            default:
                return delegate.nextIndex();
        }
    }

    @Override
    public final Object previous() {
        switch (mode) {
            case 0:
                return (String) delegate.previous();
            default:
                return (String) delegate.previous();
        }
    }

    @Override
    public final int previousIndex() {
        switch (mode) {
            case 0:
                return delegate.previousIndex();
            default:
                return delegate.previousIndex();
        }
    }

    @Override
    public final void remove() {
        switch (mode) {
            case 0:
                // Both modes refuse removal, so the wrapped list cannot change through this
                // iterator.
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final void set(Object obj) {
        switch (mode) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                // As in add, a non-String argument in mode 1 throws ClassCastException before the
                // UnsupportedOperationException is reached.
                String str = (String) obj;
                throw new UnsupportedOperationException();
        }
    }
}
