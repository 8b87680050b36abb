package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * "Sync in progress" flag of one sync type (SyncType.getSincronizzazioneInCorso): set when a sync
 * is enqueued or its worker starts, cleared when SyncBase.performSync ends.
 */
public final class SyncInProgress extends AtomicBoolean {
    /** True only for the caller that turns the flag on. */
    public boolean tryStart() {
        return compareAndSet(false, true);
    }

    public boolean isRunning() {
        return get();
    }
}
