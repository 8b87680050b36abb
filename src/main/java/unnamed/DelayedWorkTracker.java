/*
 * Keeps a scheduler and a status repository together with a map for delayed work, which starts
 * empty.
 */
package unnamed;

import java.util.HashMap;

public final class DelayedWorkTracker {
    public static final String TAG = LoggerFactory.makeTag("DelayedWorkTracker");
    public final TaskScheduler scheduler;
    public final ItemCallback statusRepository;
    /**
     * Raw HashMap with no key or value types, so readers must cast entries.
     */
    public final HashMap delayedWork;

    public DelayedWorkTracker(TaskScheduler scheduler, ItemCallback statusRepository, TimeSource timeSource) {
        this.scheduler = scheduler;
        this.statusRepository = statusRepository;

        this.delayedWork = new HashMap();
    }
}
