/*
 * Singleton function object: f builds a new vg from a long, the previous vg, that vg's g field
 * (required non-null) and 0. The constructor passes the superclass arity 2, a name and a JVM
 * signature.
 */
package unnamed;

import java.util.Objects;

public final class SegmentCreator extends r50 implements k50 {
    public static final SegmentCreator INSTANCE = new SegmentCreator();

    public SegmentCreator() {
        super(2, ie.b, ae.class, "createSegment", "createSegment(JLkotlinx/coroutines/channels/ChannelSegment;)Lkotlinx/coroutines/channels/ChannelSegment;", 1, 0);
    }

    @Override
    public final Object f(Object p0, Object p1) {
        long longValue = ((Number) p0).longValue();
        vg prev = (vg) p1;
        vg empty = ae.a;
        return new vg(longValue, prev, Objects.requireNonNull(prev.g), 0);
    }
}
