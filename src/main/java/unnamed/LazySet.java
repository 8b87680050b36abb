package unnamed;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lazy set whose values are obtained from pending providers on first access.
 * The values are backed by {@link ConcurrentHashMap}.
 */
public final class LazySet
        implements com.google.firebase.inject.Provider {
    /**
     * values stays null until the first get(), when the pending providers are turned into values.
     */
    public volatile Set pending;
    public volatile Set values;

    /**
     * Converts pending providers into the resulting set values
     */
    public final synchronized void flushPending() {
        for (com.google.firebase.inject.Provider provider : (Set<com.google.firebase.inject.Provider>) pending) {
            //noinspection unchecked
            values.add(provider.get());
        }
        pending = null;
    }

    @Override
    public final Object get() {
        // The check is repeated under the lock, so get() creates the set and calls flushPending at
        // most once.
        if (values == null || pending != null) {
            synchronized (this) {
                if (values == null) {
                    values = Collections.newSetFromMap(new ConcurrentHashMap<>());
                    flushPending();
                }
            }
        }

        //noinspection unchecked
        return Collections.unmodifiableSet(values);
    }
}
