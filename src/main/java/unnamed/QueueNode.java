/*
 * Node of a lock-free doubly linked list whose _next and _prev fields are read and swapped through
 * Unsafe offsets resolved once in the static block. A node's next can be set only once:
 * addNextIfAbsent sets it to a following node, or markClosed sets it to the shared SENTINEL, which
 * blocks further appends. removeNode unlinks nodes whose isRemoved is true. It points the first
 * following node that is not removed back at the nearest earlier node that is not removed, sets
 * that node's next forward to it, and retries when concurrent removals change either end.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import sun.misc.Unsafe;

public abstract class QueueNode {
    private volatile Object _next;
    /**
     * The offsets feed the Unsafe volatile reads and compare-and-swaps; prevUpdater is used only
     * for the lazySet in clearPrev.
     */
    public static final long nextOffset;

    private volatile Object _prev;
    public static final AtomicReferenceFieldUpdater prevUpdater;
    public static final long prevOffset;

    /**
     * A new node starts with the given marker in its prev field and null in next.
     */
    public QueueNode (Marker marker) {
        this._prev = marker;
    }

    static {
        try {
            Unsafe unsafe = UnsafeHolder.UNSAFE;
            nextOffset = unsafe.objectFieldOffset(QueueNode.class.getDeclaredField("_next"));
            prevUpdater = AtomicReferenceFieldUpdater.newUpdater(QueueNode.class, Object.class, "_prev");
            prevOffset = unsafe.objectFieldOffset(QueueNode.class.getDeclaredField("_prev"));
        } catch (Throwable thrown) {
            // Rethrows whatever the field lookups threw, without wrapping, so a failure surfaces
            // as the original throwable while the class is initialised.
            throw QueueNode.sneakyRethrow(thrown);
        }
    }

    public final void clearPrev() {
        // lazySet is an ordered store without a full fence, cheaper than a volatile write.
        prevUpdater.lazySet(this, null);
    }

    public final QueueNode findNextLive() {
        // Walks prev links past removed nodes; it returns null if every earlier node is removed or
        // the chain ends.
        QueueNode vol = this.getPrevRaw();
        while (vol != null && vol.isRemoved()) {
            vol = (QueueNode) UnsafeHolder.UNSAFE.getObjectVolatile((Object)vol, prevOffset);
        }
        return vol;
    }

    public final QueueNode nextOrNull() {
        Object object = this.getNextRaw();
        // SENTINEL in next marks a closed node, which is reported as null just like a node with no
        // successor.
        return object == ServerClock.SENTINEL ? null : (QueueNode)object;
    }

    public final Object getNextRaw() {
        return UnsafeHolder.UNSAFE.getObjectVolatile((Object)this, nextOffset);
    }

    public final QueueNode getPrevRaw() {
        return (QueueNode) UnsafeHolder.UNSAFE.getObjectVolatile((Object)this, prevOffset);
    }

    public abstract boolean isRemoved();

    public final boolean markClosed() {
        ClosedMarker sentinel = ServerClock.SENTINEL;
        // Succeeds only by swapping null for SENTINEL; the loop repeats only when the swap fails
        // but the field still reads null, and any non-null value means another write won, so it
        // returns false.
        while (!UnsafeHolder.UNSAFE.compareAndSwapObject((Object)this, nextOffset, null, (Object)sentinel)) {
            if (UnsafeHolder.UNSAFE.getObjectVolatile((Object)this, nextOffset) == null) continue;
            return false;
        }
        return true;
    }

    public final void removeNode() {
        // A node with no successor, or a closed one, is left in place.
        if (this.nextOrNull() == null) {
            return;
        }
        retry:
        while (true) {
            QueueNode prev = this.findNextLive();
            QueueNode next = this.nextOrNull();
            while (true) {
                QueueNode node = next;
                // skip over following nodes that are removed as well
                if (node.isRemoved()) {
                    next = node.nextOrNull();
                    if (next != null) {
                        continue;
                    }
                }
                while (true) {
                    Unsafe unsafe = UnsafeHolder.UNSAFE;
                    long offset = QueueNode.prevOffset;
                    Object expected = unsafe.getObjectVolatile(node, offset);
                    // A node whose prev is already null keeps null; otherwise its prev is
                    // redirected to the nearest live predecessor.
                    QueueNode update = (QueueNode) expected == null ? null : prev;
                    Unsafe casUnsafe;
                    do {
                        casUnsafe = UnsafeHolder.UNSAFE;
                        if (casUnsafe.compareAndSwapObject(node, QueueNode.prevOffset, expected, update)) {
                            if (prev != null) {
                                // The forward link is written after the backward one, so the
                                // predecessor's next is repaired only once the backward link is in
                                // place.
                                casUnsafe.putObjectVolatile(prev, nextOffset, node);
                            }
                            // If the node got removed while still having a successor, or the
                            // predecessor got removed meanwhile, the links just written may point
                            // at a dead node, so the whole walk starts over.
                            if (node.isRemoved() && node.nextOrNull() != null || prev != null && prev.isRemoved()) {
                                continue retry;
                            }
                            return;
                        }
                    } while (casUnsafe.getObjectVolatile(node, offset) == expected);
                }
            }
        }
    }

    /**
     * Same pattern as markClosed, but with a real successor: it returns false if next is already a
     * node or SENTINEL.
     */
    public final boolean addNextIfAbsent(LinkedSegment next) {
        while (true) {
            Unsafe unsafe = UnsafeHolder.UNSAFE;
            long offset = QueueNode.nextOffset;
            if (unsafe.compareAndSwapObject(this, offset, null, next)) {
                return true;
            }
            if (unsafe.getObjectVolatile(this, offset) != null) {
                return false;
            }
        }
    }

    /**
     * Throws the given throwable unchanged; the RuntimeException return type only lets callers
     * write throw, and the method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
