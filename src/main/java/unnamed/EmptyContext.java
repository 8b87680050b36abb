/*
 * Empty OwnerContext singleton: lookups give null, removing a key gives itself back, adding a
 * context gives that context, and fold returns the initial value unchanged.
 */
package unnamed;

import java.io.Serializable;

public final class EmptyContext implements OwnerContext, Serializable {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public final Entity get(ContextKey key) {
        // getClass() works as a null check on the key, throwing NullPointerException when the key
        // is null.
        key.getClass();
        return null;
    }

    @Override
    public final OwnerContext minusKey(ContextKey key) {
        key.getClass();
        return this;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }

    @Override
    public final OwnerContext plus(OwnerContext context) {
        context.getClass();
        return context;
    }

    @Override
    public final Object fold(Object obj, BiFunction biFunction) {
        return obj;
    }
}
