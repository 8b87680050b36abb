/*
 * Holds the task executor, the processor passed in as foregroundProcessor and the progress DAO
 * taken from the WorkDatabase; it defines no methods.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;

public final class WorkProgressUpdater {
    static {
        LoggerFactory.get("WMFgUpdater");
    }
    
    public final TaskExecutor taskExecutor;
    public final RequestState foregroundProcessor;
    public final ProgressDao progressDao;
    
    public WorkProgressUpdater(WorkDatabase workDatabase, TaskExecutor taskExecutor,
                               RequestState foregroundProcessor) {
        this.taskExecutor = taskExecutor;
        this.foregroundProcessor = foregroundProcessor;
        // The DAO is fetched once in the constructor, so this updater keeps that one instance.
        this.progressDao = workDatabase.progressDao();
    }
    
}
