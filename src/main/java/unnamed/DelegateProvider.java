/*
 * Forwards get to whatever provider is in the volatile initializer field; calling get before it is
 * set throws NullPointerException.
 */
package unnamed;

public final class DelegateProvider implements LazyProvider {
    public static final AppLog DEFAULT_LOG = new AppLog((byte) 24);
    public static final HashKey DEFAULT_KEY = new HashKey((byte) 6);
    public volatile LazyProvider initializer;
    public AppLog listener;

    @Override
    public final Object get() {
        return this.initializer.get();
    }
}
