package it.mimedex.iriday;

import android.content.Context;

import androidx.work.WorkerParameters;

public class ServerNotificationsSyncWorker extends SyncBaseWorker {

    private static final String TAG=AppStrings.makeTag("NotifSyncWorker");
    private SyncStorage syncStorage=new SyncStorageImpl();

    public ServerNotificationsSyncWorker(Context context, WorkerParameters params){
        super(context, params);
    }

    @Override
    protected void doSync(){
        ServerNotificationsSync sync=new ServerNotificationsSync();
        sync.start();
    }

    @Override
    public SyncType getSyncType() {
        return SyncType.SERVER_NOTIFICATIONS;
    }

}
