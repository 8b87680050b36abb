/*
 * Creates a single dispatcher and a single limiter, built with 3, once at class load, shared by
 * all callers.
 */
package unnamed;

public abstract class SharedInstances {

    public static final TaskDispatcher dispatcher;

    public static final ConcurrencyLimiter limiter;

    static {
        dispatcher = new TaskDispatcher();
        limiter = new ConcurrencyLimiter(3);
    }

}
