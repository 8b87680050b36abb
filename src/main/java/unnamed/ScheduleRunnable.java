/*
 * Cancels the work identified by mStartConfig.value on every scheduler in the list. Only then does
 * it pass the processor, database and the same scheduler list to WorkForegroundUpdater.schedule.
 * Reordering would schedule before the cancellation.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;

import java.util.List;

public final class ScheduleRunnable implements Runnable {
    public final List mSchedulers;
    public final ObservedValue mStartConfig;
    public final Processor mProcessor;
    public final WorkDatabase mDatabase;

    public ScheduleRunnable(List list, ObservedValue startConfig, Processor processor, WorkDatabase workDatabase) {
        this.mSchedulers = list;
        this.mStartConfig = startConfig;
        this.mProcessor = processor;
        this.mDatabase = workDatabase;
    }

    @Override
    public final void run() {
        List list = this.mSchedulers;
        for (Object scheduler : list) {
            ((Scheduler) scheduler).cancel(this.mStartConfig.value);
        }
        WorkForegroundUpdater.schedule(this.mProcessor, this.mDatabase, list);
    }
}
