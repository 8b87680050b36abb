/*
 * Thread factory that builds threads through the platform default factory, wraps each task in a
 * RunnableWrapper with argument 2, and gives every thread the same fixed name.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

    public final String threadName;

    public NamedThreadFactory(String threadName) {
        super();

        this.threadName = threadName;
    }

    @Override
    public final Thread newThread(Runnable worker) {
        Runnable threadEntryPoint = new RunnableWrapper(worker, 2);
        Thread result = defaultFactory.newThread(threadEntryPoint);

        // Overrides the default factory's per-thread name, so every thread from this factory ends
        // up with the identical name.
        result.setName(threadName);
        return result;
    }
}
