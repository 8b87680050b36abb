/*
 * Iterator with two modes, chosen by the constructor. Kind 0 takes each element of a
 * ViewChildIterator over holder.root and maps it through the holder's converter. Kind 1 walks a
 * view tree depth-first, returning each view before its children, and uses the source ArrayList as
 * a stack of parent iterators. A returned ViewGroup that has children pushes the current iterator
 * and descends; when a level runs out, the walk pops back until an iterator with elements remains.
 * remove is rejected in both modes.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ViewTreeIterator implements Iterator {
    public final int kind;
    public final Object source;
    /**
     * In kind 1 this changes as the walk moves between levels; in kind 0 it stays the same
     * iterator.
     */
    public Iterator current;

    public ViewTreeIterator(ConverterHolder holder) {
        this.kind = 0;
        this.source = holder;
        ConverterHolder root = (ConverterHolder) holder.root;
        this.current = new ViewChildIterator(root);
    }

    @Override
    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                return this.current.hasNext();
            default:
                return this.current.hasNext();
        }
    }

    @Override
    public final Object next() {
        int kind = this.kind;
        Object source = this.source;
        switch (kind) {
            case 0:
                return ((ConverterFunction0) ((ConverterHolder) source).converter).invoke(this.current.next());
            default:
                Object next = this.current.next();
                ArrayList stack = (ArrayList) source;
                View view = (View) next;
                ChildViewIterator children = null;
                ViewGroup group;
                if (view instanceof ViewGroup) {
                    group = (ViewGroup) view;
                } else {
                    group = null;
                }

                if (group != null) {
                    children = new ChildViewIterator(group, 1);
                }

                // descend into child views, otherwise climb back to the first parent with siblings left
                if (children != null && children.hasNext()) {
                    // Pushing before switching keeps the parent's position, so the siblings after
                    // this group follow once its subtree is done.
                    stack.add(this.current);
                    this.current = children;
                } else {
                    // Trace with a top level of B and D where B holds C: B is returned and the
                    // walk descends to C; C is returned, its level is empty, so it pops back to D;
                    // D is returned, the stack is empty, the loop stops, and hasNext turns false.
                    while (!this.current.hasNext() && !stack.isEmpty()) {
                        if (stack.isEmpty()) {
                            throw new NoSuchElementException("List is empty.");
                        }
                        this.current = (Iterator) stack.get(stack.size() - 1);
                        if (stack.isEmpty()) {
                            throw new NoSuchElementException("List is empty.");
                        }
                        stack.remove(stack.size() - 1);
                    }
                }

                // The element is returned after the move, so hasNext already reflects the position
                // of the following element.
                return next;
        }
    }

    @Override
    public final void remove() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    /**
     * The given iterator is the top level, and the stack of parent iterators starts empty.
     */
    public ViewTreeIterator(ChildViewIterator children) {
        this.kind = 1;
        this.source = new ArrayList<>();
        this.current = children;
    }
}
