/*
 * A ContextChain that carries a Throwable alongside another chain and passes each ContextChain
 * call to that delegate unchanged.
 */
package unnamed;

public final class FailingFlow implements ContextChain {
    /**
     * None of the forwarded methods read this; callers reach it only through the field.
     */
    public final Throwable error;
    public final ContextChain delegate;

    public FailingFlow(ContextChain delegate, Throwable error) {
        this.error = error;
        this.delegate = delegate;
    }

    @Override
    public final ContextEntry wrap(ContextKey key) {
        return this.delegate.wrap(key);
    }

    @Override
    public final ContextChain plus(ContextChain other) {
        return this.delegate.plus(other);
    }

    @Override
    public final Object apply(Object initial, ContextFolder folder) {
        return this.delegate.apply(initial, folder);
    }

    @Override
    public final ContextChain wrapWith(ContextKey key) {
        return this.delegate.wrapWith(key);
    }
}
