/*
 * Wraps a Provider so that its result is cached after the first call that succeeds. The check uses
 * double-checked locking on volatile fields. The UNINITIALIZED sentinel marks "no value yet", so a
 * null result can be cached as well.
 */
package unnamed;

import javax.inject.Provider;

public final class DoubleCheckProvider implements Provider {
    public static final Object UNINITIALIZED = new Object();
    public volatile Provider provider;
    public volatile Object instance = UNINITIALIZED;

    public DoubleCheckProvider(Provider delegate) {
        this.provider = delegate;
    }

    /**
     * Avoids wrapping twice: an existing DoubleCheckProvider is returned as it is.
     */
    public static Provider wrapIfNeeded(Provider delegate) {
        return delegate instanceof DoubleCheckProvider ? delegate : new DoubleCheckProvider(delegate);
    }

    @Override
    public final Object get() {
        Object value = instance;
        if (value == UNINITIALIZED) {
            synchronized (this) {
                value = instance;
                if (value == UNINITIALIZED) {
                    value = provider.get();
                    Object current = instance;
                    // If the delegate re-entered this provider and stored a different value, there
                    // is no single result, so the call fails; storing the same value again is
                    // accepted.
                    if (!(current == UNINITIALIZED || current == value)) {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: "
                                + current + " & " + value + ". This is likely due to a circular dependency.");
                    }
                    instance = value;
                    // Dropping the delegate lets it be collected; later calls never reach it,
                    // because instance no longer holds the sentinel.
                    provider = null;
                }
            }
        }
        return value;
    }
}
