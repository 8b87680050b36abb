/*
 * Base for a context element that doubles as a one-entry execution context keyed by its own key:
 * folding applies the operation to this element alone, lookup by key returns this element or null,
 * and removing its key leaves the empty context.
 */
package unnamed;

public abstract class AbstractKeyedElement implements ContextElement {
    public final ContextKey key;

    public AbstractKeyedElement(ContextKey key) {
        this.key = key;
    }

    @Override
    public final Object fold(Object initial, FoldFunction operation) {
        return operation.apply(initial, this);
    }

    @Override
    public final ExecutionContext plus(ExecutionContext context) {
        return RuntimeHelpers.plusContext(this, context);
    }

    @Override
    public final ContextKey getKey() {
        return this.key;
    }

    @Override
    public ContextElement get(ContextKey key) {
        if (RuntimeHelpers.areEqual(getKey(), key)) {
            return this;
        }
        return null;
    }

    @Override
    public ExecutionContext minusKey(ContextKey key) {
        if (RuntimeHelpers.areEqual(getKey(), key)) {
            return EmptyExecutionContext.INSTANCE;
        }
        return this;
    }
}
