package it.mimedex.iriday;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import unnamed.CacheCleaner;
import unnamed.SettingsCleaner;
import unnamed.SyncType;
import unnamed.WorkerResult;

public class SyncDelayedRequestWorker extends Worker {
    public SyncDelayedRequestWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final WorkerResult doWork() {
        try {
            SyncType syncType = SyncType.valueOf(getInputData().getString("SyncType"));

            switch (syncType) {
                case MAIN:
                    new CacheCleaner().clean();
                    break;

                case SERVER_NOTIFICATIONS:
                    new SettingsCleaner().clean();
                    break;

                // Any other sync type does nothing.
                default:
                    break;
            }
        } catch(Exception ex) {
            ErrorLogger.log(ex, true);
        }
        return new WorkerResult();
    }
}
