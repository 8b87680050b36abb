/*
 * Loads the notification list of the fragment's user in the background and publishes it to the
 * headless fragment's state on the UI thread. doInBackground first waits on
 * ServerNotificationsSync.userTargetsLock while a purge runs for the user being shown. It then
 * queries the notifications whose ShowingTimestamp has already passed, newest first, building rows
 * and an id map, and derives a SyncState from the last row read. onPostExecute copies the session,
 * the listing and the state into fragment.state, schedules expiry the first time, and refreshes
 * the activity when it is resumed.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import unnamed.AlertType;
import unnamed.LoadState;
import unnamed.NotificationItem;
import unnamed.NotificationListing;
import unnamed.NotificationRow;
import unnamed.PanelLocation;
import unnamed.NotificationType;
import unnamed.SyncState;
import unnamed.TimeSync;

public final class NotificationLoadTask extends AsyncTask<Void, Void, Void> {
    public final ServerNotificationsActivity.ServerNotificationsHeadlessFragment fragment;
    public final ContentResolver resolver;
    /**
     * Results built on the background thread; they reach the fragment only in onPostExecute.
     */
    public Session notifications;
    public NotificationListing listing;
    public SyncState syncState;

    public NotificationLoadTask(ServerNotificationsActivity.ServerNotificationsHeadlessFragment fragment) {
        resolver = MyApplication.appContext.getContentResolver();
        // This default remains when the query returns no cursor.
        syncState = SyncState.TO_BE_SYNCED;
        this.fragment = fragment;
    }

    @Override
    public final Void doInBackground(Void... params) {
        // Attende finché è in corso la pulizia delle notifiche dello stesso utente.
        synchronized (ServerNotificationsSync.userTargetsLock) {
            try {
                // wait() releases the lock until a notify on it or an interrupt, and the loop
                // re-tests after each wake-up. It goes on waiting while a purge runs for the user
                // being shown, and returns null if the task was cancelled meanwhile.
                while (ServerNotificationsSync.purging &&
                        ServerNotificationsSync.currentUserId != null &&
                        ServerNotificationsSync.currentUserId.equals(ServerNotificationsSync.shownUserId)) {
                    ServerNotificationsSync.userTargetsLock.wait();
                    if (isCancelled()) return null;
                }
            } catch (InterruptedException e) {
                Log.e(ServerNotificationsActivity.ServerNotificationsHeadlessFragment.TAG, "purgeLock.wait", e);
            }
        }

        notifications = Session.create(fragment.getUserId());
        listing = new NotificationListing();

        Cursor notificationList = null;
        try {
            Uri uri = IridayProvider.UriTarget.NOTIFICATIONS_FOR_USERS.getUri();
            String[] notificationListProjection =
                    new String[]{
                            "tNotifications._id AS _notificationId",
                            "tNotifications.Title",
                            "tNotifications.Message",
                            "tNotifications.TypeId",
                            "tNotifications.AlertTypeId",
                            "tNotifications.ShowingTimestamp",
                            "tNotificationTargetUsers.IsRead",
                            "tNotificationTargetUsers.IsServerLastNotification"
                    };
            // Only notifications whose showing time is earlier than the current synced time are
            // listed.
            String where =
                    "tNotificationTargetUsers.UserId = " + fragment.getUserId() +
                            " AND tNotifications.ShowingTimestamp < " + TimeSync.getTime();
            String orderBy = "tNotifications.ShowingTimestamp DESC, tNotifications._id DESC";
            notificationList = resolver.query(uri, notificationListProjection, where, null, orderBy);
            if (notificationList != null) {
                // Each loop replaces item, so after the loop it holds the last row read; with the
                // descending order that is the oldest notification listed.
                NotificationItem item = null; // last item in the list
                while (notificationList.moveToNext()) {
                    // A cancelled AsyncTask does not call onPostExecute, so the partly filled
                    // listing is never published.
                    if (isCancelled()) return null;
                    item = new NotificationItem();
                    NotificationRow row = new NotificationRow(PanelLocation.NOTIFICATION);
                    row.item = item;
                    listing.rows.add(row);
                    item.id = notificationList.getInt(notificationList.getColumnIndex("_notificationId"));
                    item.type = NotificationType.get(notificationList.getInt(notificationList.getColumnIndex("TypeId")));
                    item.alertType = AlertType.get(notificationList.getInt(notificationList.getColumnIndex("AlertTypeId")));
                    item.title = notificationList.getString(notificationList.getColumnIndex("Title"));
                    item.message = notificationList.getString(notificationList.getColumnIndex("Message"));
                    item.showingTimestamp = notificationList.getLong(notificationList.getColumnIndex("ShowingTimestamp"));
                    item.isRead = notificationList.getInt(notificationList.getColumnIndex("IsRead")) == 1;
                    item.isServerLastNotification = notificationList.getInt(notificationList.getColumnIndex("IsServerLastNotification")) == 1;
                    listing.itemsById.put(item.id, item);
                }
                if (item != null) {
                    listing.lastItem = item;
                    // The IsServerLastNotification flag of the oldest item alone gives ALL_SYNCED.
                    // Otherwise an ongoing fragment load gives SYNCING, and in any other case the
                    // fragment's current status is kept.
                    if (item.isServerLastNotification)
                        syncState = SyncState.ALL_SYNCED;
                    else if (fragment.status == LoadState.ONGOING)
                        syncState = SyncState.SYNCING;
                    else
                        syncState = fragment.state.syncInfo.status;
                    // The BOTTOM row is appended only when at least one notification was read.
                    listing.rows.add(new NotificationRow(PanelLocation.BOTTOM));
                } else {
                    // An empty result counts as fully synced.
                    syncState = SyncState.ALL_SYNCED;
                }
            }
        } finally {
            if (notificationList != null) notificationList.close();
        }

        // The unread count is queried only when the task was not cancelled.
        if (!isCancelled()) listing.unreadCount = NotificationViews.queryUnreadCount(resolver, fragment.getUserId());
        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        fragment.state.session = notifications;
        fragment.state.listing = listing;
        fragment.state.syncInfo.status = syncState;

        // The session expiry starts with the first result, once the user's settings are loaded;
        // reloadPending blocks later calls.
        if (!fragment.reloadPending) {
            fragment.scheduleExpiry();
            fragment.reloadPending = true;
        }

        ServerNotificationsActivity activity =
                (ServerNotificationsActivity) fragment.getActivity();
        // The activity is refreshed only when it is attached and resumed; otherwise the new data
        // waits in fragment.state.
        if (activity != null && activity.resumed) activity.onDataChanged(true);
    }

}
