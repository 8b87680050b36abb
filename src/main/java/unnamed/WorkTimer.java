package unnamed;

import java.util.HashMap;

/**
 * Tracks the timers started for work items, keyed by work id.
 */
public final class WorkTimer {
    public static final String TAG = WorkLogger.tag("WorkTimer");

    public final TaskScheduler scheduler;
    public final HashMap timerListeners;
    public final HashMap timers;
    /**
     * Guards both timers and timerListeners so they change together.
     */
    public final Object lock;

    public WorkTimer(TaskScheduler scheduler) {
        this.scheduler = scheduler;
        this.timers = new HashMap<>();
        this.timerListeners = new HashMap<>();
        this.lock = new Object();
    }

    /**
     * Stops the timer for the given work, if one is running.
     *
     * @param workId The work id to stop.
     */
    public final void stopTimer(WorkId workId) {
        // An id with no running timer is a no-op and logs nothing.
        synchronized (lock) {
            WorkTimerTask removed = (WorkTimerTask) timers.remove(workId);
            if (removed != null) {
                WorkLogger.get().debug(TAG, "Stopping timer for " + workId);
                // the listener is removed only if a timer was running
                timerListeners.remove(workId);
            }
        }
    }
}
