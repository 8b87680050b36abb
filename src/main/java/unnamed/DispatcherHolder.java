/*
 * Wraps a fixed CoroutineDispatcher as a DispatcherSource that always reports itself inactive and
 * returns the dispatcher it was built with.
 */
package unnamed;

public final class DispatcherHolder implements DispatcherSource {

    public final CoroutineDispatcher dispatcher;

    public DispatcherHolder(CoroutineDispatcher dispatcher) {

        this.dispatcher = dispatcher;
    }

    @Override
    public final boolean isActive() {

        return false;
    }

    @Override
    public final CoroutineDispatcher getDispatcher() {

        return this.dispatcher;
    }
}
