/*
 * Runs a delayed sync request by reading a SyncType name from the input data and starting MainSync
 * or the SettingsCleaner sync. A missing or unknown name makes valueOf throw; that exception is
 * logged like any other, and the work still reports success.
 */
package it.mimedex.iriday;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import unnamed.SettingsCleaner;
import unnamed.SyncType;

public class SyncDelayedRequestWorker extends Worker {
    public SyncDelayedRequestWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final Result doWork() {
        try {
            SyncType syncType = SyncType.valueOf(getInputData().getString("SyncType"));

            switch (syncType) {
                case MAIN:
                    new MainSync().syncNow();
                    break;

                case SERVER_NOTIFICATIONS:
                    new SettingsCleaner().syncNow();
                    break;

                // Other sync types do nothing here.
                default:
                    break;
            }
        } catch(Exception ex) {
            ErrorLogger.saveException(ex, true);
        }
        return Result.success();
    }
}
