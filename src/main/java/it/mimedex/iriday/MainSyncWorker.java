/*
 * Runs the main sync pass: unless the input flags a launch by the file transfer worker, it sets
 * TransferAttempt to zero on image and document rows through the content provider, then runs an
 * article sync in the same call.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import unnamed.SyncType;
import unnamed.DebugLog;

public class MainSyncWorker extends SyncBaseWorker {
    private static final String TAG = DebugLog.makeLogTag("mainSincWork");
    public MainSyncWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public void performSync() {
        Data input = getInputData();
        // A missing key reads as false, so runs started without this input always do the reset.
        boolean avviatoDalFileTransferWorker = input.getBoolean("avviatoDalFileTransferWorker", false);
        // unless started by the file transfer worker, the transfer attempts of images and documents are reset
        if (!avviatoDalFileTransferWorker) {
            ContentResolver cr = MyApplication.appContext.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("TransferAttempt", 0);
            // Null selection and arguments pass no filter, so the update is not limited to
            // particular rows.
            cr.update(IridayProvider.UriTarget.IMAGES.getUri(), values, null, null);
            values.clear();
            values.put("TransferAttempt", 0);
            cr.update(IridayProvider.UriTarget.DOCUMENTS.getUri(), values, null, null);
        }
       // Runs whether or not the reset happened.
       new ArticleSyncWork().performSync();
    }

    @Override
    public SyncType getSyncManager() {
        return SyncType.MAIN;
    }
}
