/*
 * Supplies values by delegating each get() to the current supplier, which starts as the shared
 * default ExecutorFactory. Because the field is volatile, a supplier assigned later on any thread
 * is seen by the calls that follow.
 */
package unnamed;

public final class SingleProvider implements ValueProvider2 {

    public static final CompletionCallback EMPTY_SOURCE = new CompletionCallback();
    public static final ExecutorFactory DEFAULT_SUPPLIER = new ExecutorFactory(5);

    public CompletionCallback source;
    public volatile ValueProvider2 supplier;

    public SingleProvider() {
        CompletionCallback completionCallback = EMPTY_SOURCE;
        ExecutorFactory defaultSupplier = DEFAULT_SUPPLIER;
        source = completionCallback;
        supplier = defaultSupplier;
    }

    @Override
    public final Object get() {
        return supplier.get();
    }
}
