/*
 * Loads, off the main thread, the notifications shown to activityState's user into a QuizCounter.
 * Each row becomes a StateRecord wrapped in a NOTIFICATION ListEntry and is also indexed by
 * notification id; a BOTTOM entry is appended when any rows exist. The task first waits on
 * ServerNotificationsSync.userLock while a purge of the shown user is in progress, then works out
 * a SyncStatus and the unread count. onPostExecute publishes the session snapshot, the
 * notifications and the sync status to activityState.headlessData. It runs the initial load once
 * and calls setSyncing(true) on a resumed activity.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;

import unnamed.AlertType;
import unnamed.ListEntry;
import unnamed.NotificationType;
import unnamed.PanelLocation;
import unnamed.QuizCounter;
import unnamed.StateRecord;
import unnamed.StatusHolder;
import unnamed.SyncStatus;
import unnamed.TaskState;
import unnamed.TimeSync;

public final class ServerNotificationsLoader extends AsyncTask<Void, Void, Void> {
  public final ServerNotificationsActivity.ServerNotificationsHeadless activityState;
  public final ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
  /**
   * Stays TO_BE_SYNCED when the row loop is cancelled or the cursor is null, since only the
   * post-loop branch assigns it.
   */
  public SyncStatus syncStatus = SyncStatus.TO_BE_SYNCED;
  public UserSession snapshot;
  public QuizCounter notificationsResult;
  
  
  public ServerNotificationsLoader(final ServerNotificationsActivity.ServerNotificationsHeadless activityState) {
    super();
    this.activityState = activityState;
  }
  
  @Override
  public final Void doInBackground(final Void... params) {
    // prima di tutto acquisisco il lock e attendo che terminino eventuali operazioni di purge
    // dello stesso utente di cui si vogliono recuperare i dati
    synchronized (ServerNotificationsSync.userLock) {
      // The condition is re-checked after every wake-up, so the task waits until the purge ends or
      // the purged user differs from the shown one. wait() releases userLock while blocked.
      while (ServerNotificationsSync.purging && ServerNotificationsSync.currentUserId != null
          && ServerNotificationsSync.currentUserId.equals(ServerNotificationsSync.shownUserId)) {
        try {
          ServerNotificationsSync.userLock.wait();
          if (isCancelled()) {
            return null;
          }
        } catch (final InterruptedException e) {
          // An interrupt stops the waiting, and the load goes ahead even if a purge is still
          // running.
          Log.e(ServerNotificationsActivity.ServerNotificationsHeadless.TAG, "purgeLock.wait", e);
          break;
        }
      }
    }
    snapshot = UserSession.openForUser(activityState.getUserId());
    // recupero i dati sulle notifiche
    notificationsResult = new QuizCounter(3);
    final Uri uri = IridayProvider.UriTarget.NOTIFICATIONS_FOR_USERS.getUri();
    final String[] projection = new String[] {
        "tNotifications._id AS _notificationId",
        "tNotifications.Title",
        "tNotifications.Message",
        "tNotifications.TypeId",
        "tNotifications.AlertTypeId",
        "tNotifications.ShowingTimestamp",
        "tNotificationTargetUsers.IsRead",
        "tNotificationTargetUsers.IsServerLastNotification"
    };
    // Only notifications whose ShowingTimestamp is already before TimeSync.getTime() are listed,
    // newest first, with ties broken by descending id.
    final String selection =
        "tNotificationTargetUsers.UserId = " + activityState.getUserId()
        + " AND tNotifications.ShowingTimestamp < " + TimeSync.getTime();
    Cursor cursor = null;
    try {
      cursor = contentResolver.query(uri, projection, selection, null,
          "tNotifications.ShowingTimestamp DESC, tNotifications._id DESC");
      if (cursor != null) {
        StateRecord record = null;
        boolean cancelled = false;
        while (cursor.moveToNext()) {
          if (isCancelled()) {
            cancelled = true;
            break;
          }
          record = new StateRecord();
          final ListEntry listEntry = new ListEntry(PanelLocation.NOTIFICATION);
          listEntry.record = record;
          ((ArrayList) notificationsResult.items).add(listEntry);
          record.index = cursor.getInt(cursor.getColumnIndex("_notificationId"));
          record.request = NotificationType.get(cursor.getInt(cursor.getColumnIndex("TypeId")));
          record.response = AlertType.get(cursor.getInt(cursor.getColumnIndex("AlertTypeId")));
          record.title = cursor.getString(cursor.getColumnIndex("Title"));
          record.subtitle = cursor.getString(cursor.getColumnIndex("Message"));
          record.timestamp = cursor.getLong(cursor.getColumnIndex("ShowingTimestamp"));
          // IsRead and IsServerLastNotification are stored as 1 for true; any other value gives
          // false.
          record.enabled = cursor.getInt(cursor.getColumnIndex("IsRead")) == 1;
          record.pending = cursor.getInt(cursor.getColumnIndex("IsServerLastNotification")) == 1;
          ((SparseArray) notificationsResult.recordsById).put(record.index, record);
        }
        // se annullato salto l'elaborazione finale
        if (!cancelled) {
          // After the loop, record holds the last row, which is the oldest notification listed. If
          // that row has IsServerLastNotification set, everything is synced. Otherwise the status
          // is SYNCING while activityState.status is ONGOING, or else the previously stored sync
          // state is kept.
          if (record != null) {
            notificationsResult.lastRecord = record;
            syncStatus = record.pending ? SyncStatus.ALL_SYNCED :
                activityState.status == TaskState.ONGOING ? SyncStatus.SYNCING
                    : (SyncStatus) ((StatusHolder) activityState.headlessData.syncState).value;
            ((ArrayList) notificationsResult.items).add(new ListEntry(PanelLocation.BOTTOM));
          } else {
            // An empty result counts as fully synced and gets no BOTTOM entry.
            syncStatus = SyncStatus.ALL_SYNCED;
          }
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    // A cancelled task skips the unread-count query. AsyncTask then calls onCancelled instead of
    // onPostExecute, so nothing loaded here is published.
    if (isCancelled()) {
      return null;
    }
    notificationsResult.unreadCount = NotificationIconHelper.queryUnreadCount(contentResolver, activityState.getUserId());
    return null;
  }

  @SuppressWarnings("ReturnOfNull")
  @Override
  public final void onPostExecute(final Void result) {
    activityState.headlessData.snapshot = snapshot;
    activityState.headlessData.notifications = notificationsResult;
    ((StatusHolder) activityState.headlessData.syncState).value = syncStatus;
    // loadInitialData runs only while loadedSuccessfully is still false, that is, on the first
    // completed load; later loads just replace the published data.
    if (!activityState.loadedSuccessfully) {
      // ho appena recuperato i dati dal database
      activityState.loadInitialData();
      activityState.loadedSuccessfully = true;
    }
    // recupero l'Activity
    final ServerNotificationsActivity activity = (ServerNotificationsActivity) activityState.getActivity();
    if (activity != null && activity.resumed) {
      activity.setSyncing(true);
    }
  }
  
}
