package unnamed;

/**
 * The server notifications sync as callers see it: syncNow() enqueues ServerNotificationsSyncWorker
 * and its state is kept in "serverNotificationsSyncPrefs".
 */
public final class SettingsCleaner extends SyncBaseUtils {
    @Override
    public SyncType getSyncConfig() {
        return SyncType.SERVER_NOTIFICATIONS;
    }
}
