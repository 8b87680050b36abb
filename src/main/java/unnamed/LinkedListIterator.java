/*
 * Walks a circular NodeList whose header node is a sentinel: iteration starts at header.next and
 * stops on coming back to the header. A fail-fast check compares the list's modCount with the
 * value captured at creation. remove() resynchronises that value, so removals made through the
 * iterator keep iteration valid. The kind field decides whether next() yields nodes or their
 * elements.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class LinkedListIterator implements Iterator {
    public int kind;
    public final NodeList list;
    public ListNode nextEntry;
    public ListNode lastEntry;
    public int expectedModCount;

    public LinkedListIterator(ListHolder list, byte kind)
    {
        this(list.list);
        // This constructor always selects KIND_NODE, so next() returns the stored elements rather
        // than the nodes.
        this.kind = KIND_NODE;
    }

    public LinkedListIterator(ListHolder list) {
        this(list.list);
        kind = KIND_LIST;
    }

    public LinkedListIterator(NodeList list) {
        this.list = list;
        nextEntry = list.header.next;
        lastEntry = null;
        expectedModCount = list.modCount;
    }

    public final Object nextElement() {
        return nextNode();
    }

    public final ListNode nextNode() {
        ListNode entry = nextEntry;
        // The end-of-list check runs before the modification check, so an exhausted iterator
        // reports NoSuchElementException even after concurrent changes.
        if (entry == list.header) {
            throw new NoSuchElementException();
        }
        if (list.modCount != expectedModCount) {
            throw new ConcurrentModificationException();
        }
        nextEntry = entry.next;
        lastEntry = entry;
        return entry;
    }

    @Override
    public boolean hasNext() {
        return nextEntry != list.header;
    }

    @Override
    public Object next() {
        switch(kind) {
            case KIND_NODE:
                return nextNode().element;
            default:
                return nextElement();
        }
    }

    @Override
    public void remove() {
        // Only one remove is allowed per next(); clearing lastEntry makes a second call throw.
        if (lastEntry == null) {
            throw new IllegalStateException();
        }
        list.removeNode(lastEntry, true);
        lastEntry = null;
        expectedModCount = list.modCount;
    }

    private final static byte KIND_LIST = 0;
    public final static byte KIND_NODE = 1;
}
