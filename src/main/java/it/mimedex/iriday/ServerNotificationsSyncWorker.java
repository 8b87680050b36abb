/*
 * Runs the server-notifications sync as a worker: performSync builds a ServerNotificationsSync and
 * runs it, and getSyncManager reports the work as SyncType.SERVER_NOTIFICATIONS.
 */
package it.mimedex.iriday;

import android.content.Context;

import androidx.work.WorkerParameters;

import unnamed.DebugLog;
import unnamed.SyncType;

public class ServerNotificationsSyncWorker extends SyncBaseWorker {

    private static final String TAG=DebugLog.makeLogTag("NotifSyncWorker");

    public ServerNotificationsSyncWorker(Context context, WorkerParameters params){
        super(context, params);
    }

    @Override
    public void performSync(){
        // A new instance on each call, so fields of an earlier instance are never reused.
        ServerNotificationsSync sync=new ServerNotificationsSync();
        sync.performSync();
    }

    @Override
    public SyncType getSyncManager() {
        return SyncType.SERVER_NOTIFICATIONS;
    }

}
