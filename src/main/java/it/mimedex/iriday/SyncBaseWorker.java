/*
 * Base WorkManager worker for one sync type: doWork marks that type's sync as in progress and
 * cancels its delayed sync request worker. It then runs performSync on the worker thread and
 * reports success.
 */
package it.mimedex.iriday;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import unnamed.DebugLog;
import unnamed.SyncType;

public abstract class SyncBaseWorker extends Worker {
    static {
        DebugLog.makeLogTag("SyncWorker");
    }

    public SyncBaseWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public abstract SyncType getSyncManager();

    @Override
    public final Result doWork() {
        getSyncManager().getSincronizzazioneInCorso().set(true);
        getSyncManager().cancelDelayedSyncRequestWorker();
        performSync();

        return Result.success();
    }

    public abstract void performSync();
}
