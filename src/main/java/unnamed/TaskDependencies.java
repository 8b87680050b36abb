/*
 * Bundles an executor, a backend registry, an item action listener and two event stores into one
 * holder. Every field is final and is set once in the constructor, so a dependency cannot be
 * swapped later.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * A class to group all the task dependencies into one single object.
 */
public final class TaskDependencies {

    /**
     * The logger is named after RuntimeComponent rather than this class.
     */
    public static final Logger LOGGER = Logger.getLogger(RuntimeComponent.class.getName());

    public final Executor executor;

    public final BackendRegistry config;

    public final ItemActionListener store;
    public final EventStore primaryCache;
    public final EventStore secondaryCache;

    public TaskDependencies(
            Executor executor,
            BackendRegistry config,
            ItemActionListener store,
            EventStore primaryCache,
            EventStore secondaryCache) {
        this.executor = executor;
        this.config = config;
        this.store = store;
        this.primaryCache = primaryCache;
        this.secondaryCache = secondaryCache;
    }
}
