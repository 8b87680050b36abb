/*
 * Wraps one ContextValue in a BaseHolder subtype, fixed at construction.
 */
package unnamed;

public final class ContextHolder extends BaseHolder {
    public final ContextValue context;

    public ContextHolder(ContextValue context) {
        this.context = context;
    }
}
