/*
 * Wraps a Converter so that it runs at most once, on the first failure passed in. The guard is an
 * int field flipped from 0 to 1 by compare-and-swap, at a field offset looked up once in the
 * static block.
 */
package unnamed;

public final class OnceResumer extends AbstractResultBase {

    public static final long INVOKED_OFFSET;

    static {
        try {
            INVOKED_OFFSET = UnsafeHolder.UNSAFE.objectFieldOffset(OnceResumer.class.getDeclaredField("_invoked"));
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    public OnceResumer(Converter converter) {
        this.delegate = converter;
    }

    private volatile int _invoked;

    public final Converter delegate;

    @Override
    public final Object convert(Object obj) {
        // The argument must be a Throwable or the cast fails; the result is always UNIT.
        onFailure((Throwable) obj);
        return UnitValue.UNIT;
    }

    @Override
    public final void onFailure(Throwable cause) {
        // esegue il delegate una sola volta
        if (UnsafeHolder.UNSAFE.compareAndSwapInt(this, INVOKED_OFFSET, 0, 1)) {
            delegate.convert(cause);
        }
    }

    /**
     * Throws any Throwable, checked ones included, without declaring it. The RuntimeException
     * return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
