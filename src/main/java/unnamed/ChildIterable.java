/*
 * Holds a source object, a selection rule and a kind. Each call to iterator builds a new iterator
 * and hands it this object: a ChildIterator for kind 0 and a ViewTreeIterator for any other kind.
 */
package unnamed;

import java.util.Iterator;

public final class ChildIterable implements ItemSequence {
    public final int kind;
    public final Object source;
    public final SelectionRule rule;

    public ChildIterable(final Object obj, final SelectionRule rule, int kind) {
        this.kind = kind;
        this.source = obj;
        this.rule = rule;
    }

    @Override
    public final Iterator iterator() {
        switch (this.kind) {
            case 0:
                return new ChildIterator(this);
            default:
                return new ViewTreeIterator(this);
        }
    }
}
