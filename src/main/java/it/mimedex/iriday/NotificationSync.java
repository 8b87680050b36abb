/*
 * Writes one server notification sync payload into the local database through the content
 * provider, in a fixed order: deleted notification ids, then notifications, target users and
 * per-user server data, then, on a first sync, a per-user limit update. A first sync fills each
 * table with bulkInsert, while later syncs use upsert URIs and collect operations for applyBatch.
 * The three table writes run while holding ServerNotificationsSync.notificationsLock. Each list
 * that gets written is set to null on the input afterwards. The target-user and server-data rows
 * are stamped with currentDbVersion.
 */
package it.mimedex.iriday;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import it.mimedex.iriday.serverquery.Models$ServerNotifInput;
import it.mimedex.iriday.serverquery.Models$ServerNotification;
import it.mimedex.iriday.serverquery.Models$ServerNotificationTargetUser;
import it.mimedex.iriday.serverquery.Models$ServerNotificationUserServerData;

import java.util.ArrayList;
import java.util.HashSet;

import unnamed.DebugLog;

///Classe che permette la sincronizzazione delle notifiche col db
public abstract class NotificationSync {
    static {
        DebugLog.makeLogTag("NotifSyncStatics");
    }

    /**
     * Applica le modifiche alle notifiche al DB
     *
     * @param cr               il ContentResolver
     * @param syncInput        l'oggetto che contiene i dati sulle notifiche
     * @param currentDbVersion la versione del DB la modifica della quale è parte la sync
     */
    public static void applySync(ContentResolver cr, Models$ServerNotifInput syncInput, long currentDbVersion) throws OperationApplicationException, RemoteException {

        ContentResolver contentResolver = cr;

        // Deletions run only on later syncs, outside the lock and before any insert or update.
        if (!syncInput.isFirstSync) {
            //Elimina tutte le notifiche eventualmente obsolete / eliminate
            if ((syncInput.deletedNotificationsIds != null) && (syncInput.deletedNotificationsIds.size() > 0)) {
                // The size check above keeps the IN list from being empty; DbUtils.formatIntList
                // turns the ids into the list text.
                String sel = "_id IN ".concat(DbUtils.formatIntList(syncInput.deletedNotificationsIds));
                contentResolver.delete(IridayProvider.UriTarget.NOTIFICATIONS.getUri(), sel, null);

                // With the consumed list set to null, a second applySync call on the same input
                // skips this delete.
                syncInput.deletedNotificationsIds = null;
            }
        }


        // The lock covers the writes to all three tables and the final batch; the first-sync limit
        // update further down runs after it is released.
        synchronized (ServerNotificationsSync.notificationsLock) {
            // Stays null on a first sync or when there are no notifications; it is replaced with a
            // new list before the target-user step.
            ArrayList<ContentProviderOperation> operationsToDo = null;

            //Aggiunge/aggiorna le notifiche
            if (syncInput.updatedNotifications != null && syncInput.updatedNotifications.size() > 0) {

                Uri updateNotificationsUri = IridayProvider.UriTarget.NOTIFICATIONS.getUri();
                ContentValues[] bulkNotifications = null;
                // A first sync sizes an array for one bulkInsert; later syncs add upsert=true to
                // the URI and collect one update per notification.
                if (syncInput.isFirstSync) {
                    bulkNotifications = new ContentValues[syncInput.updatedNotifications.size()];
                } else {
                    updateNotificationsUri = updateNotificationsUri.buildUpon().appendQueryParameter("upsert", "true").build();
                    operationsToDo = new ArrayList<>();
                }

                int i = 0;
                for (Models$ServerNotification notification : syncInput.updatedNotifications) {
                    ContentValues currentObject = new ContentValues();
                    currentObject.put("_id", notification.notificationId);
                    currentObject.put("TypeId", notification.type);
                    currentObject.put("AlertTypeId", notification.alertType);
                    currentObject.put("Title", notification.title);
                    currentObject.put("Message", notification.message);
                    currentObject.put("ShowingTimestamp", notification.showingTimestamp);

                    if (syncInput.isFirstSync) {
                        bulkNotifications[i++] = currentObject;
                    } else {
                        // Each update selects its row by the same notification id that is written
                        // into its values.
                        String where = "_id = " + notification.notificationId;
                        operationsToDo.add(ContentProviderOperation.newUpdate(updateNotificationsUri).withValues(currentObject).withSelection(where, null).build());

                    }

                }

                if (syncInput.isFirstSync) {
                    contentResolver.bulkInsert(updateNotificationsUri, bulkNotifications);
                } else {
                    // Notifications get their own applyBatch here, separate from the batch built
                    // for the two remaining tables.
                    contentResolver.applyBatch("it.mimedex.iriday.mes.contentprovider", operationsToDo);
                }

                syncInput.updatedNotifications = null;
            }

            //Aggiunge/aggiorna gli utenti destinatari delle notifiche
            operationsToDo = new ArrayList<>();
            // The batch list was just recreated for every sync, first syncs included, so the size
            // check at the end never reads null.
            if (syncInput.updatedNotificationTargetUsers != null && syncInput.updatedNotificationTargetUsers.size() > 0) {
                Uri updateNotTarUsUri;
                ContentValues[] bulkNotificationTargetUsers = null;
                if (syncInput.isFirstSync) {
                    updateNotTarUsUri = IridayProvider.UriTarget.NOTIFICATION_TARGET_USERS.getUri();
                    bulkNotificationTargetUsers = new ContentValues[syncInput.updatedNotificationTargetUsers.size()];
                } else {
                    // Later syncs use a dedicated upsert URI and queue one insert per row, not an
                    // update with a selection as the other two tables do.
                    updateNotTarUsUri = IridayProvider.UriTarget.NOTIFICATION_TARGET_USERS_UPSERT.getUri();

                }

                int i = 0;
                for (Models$ServerNotificationTargetUser notificationTargetUser : syncInput.updatedNotificationTargetUsers) {
                    ContentValues currentObject = new ContentValues();
                    currentObject.put("NotificationId", notificationTargetUser.notificationId);
                    currentObject.put("UserId", notificationTargetUser.userId);
                    currentObject.put("IsRead", notificationTargetUser.isRead);
                    // IsRead and SyncedIsRead get the same server value, and every row gets
                    // ReadSyncState 2 and ReadDbVersion set to currentDbVersion.
                    currentObject.put("SyncedIsRead", notificationTargetUser.isRead);
                    currentObject.put("IsServerLastNotification", notificationTargetUser.isLast);
                    currentObject.put("ReadTimestamp", notificationTargetUser.readTimestamp);
                    currentObject.put("ReadSyncState", 2);
                    currentObject.put("ReadDbVersion", currentDbVersion);

                    if (syncInput.isFirstSync) {
                        bulkNotificationTargetUsers[i++] = currentObject;
                    } else {
                        operationsToDo.add(ContentProviderOperation.newInsert(updateNotTarUsUri).withValues(currentObject).build());

                    }

                }

                // Only the first sync writes here; later-sync inserts wait in operationsToDo for
                // the shared applyBatch at the end.
                if (syncInput.isFirstSync) {
                    contentResolver.bulkInsert(updateNotTarUsUri, bulkNotificationTargetUsers);
                }

                syncInput.updatedNotificationTargetUsers = null;
            }

            //Aggiunge/aggiorna i dati server per utente delle notifiche
            if ((syncInput.updatedNotificationUserServerData != null && syncInput.updatedNotificationUserServerData.size() > 0) || (!syncInput.isFirstSync && syncInput.doAlignNotificationUserServerData)) {
                Uri updateNotUserServDataUri = IridayProvider.UriTarget.NOTIFICATION_USER_SERVER_DATA.getUri();
                ContentValues[] bulkNotificationUserServerData = null;
                if (syncInput.isFirstSync) {
                    // A first sync can enter the block only through the first clause, so the list
                    // here is non-null and non-empty.
                    bulkNotificationUserServerData = new ContentValues[syncInput.updatedNotificationUserServerData.size()];
                } else {
                    updateNotUserServDataUri = updateNotUserServDataUri.buildUpon().appendQueryParameter("upsert", "true").build();
                }

                boolean hasUpdatedData = syncInput.updatedNotificationUserServerData != null && syncInput.updatedNotificationUserServerData.size() > 0;
                int i = 0;
                // Holds the user ids present in the payload; the alignment update below leaves
                // those users untouched.
                HashSet<Integer> userIdsWithUnreadsCounters = new HashSet<>();
                if (hasUpdatedData) {
                    for (Models$ServerNotificationUserServerData notificationUserServerData : syncInput.updatedNotificationUserServerData) {
                        ContentValues currentObject = new ContentValues();
                        userIdsWithUnreadsCounters.add(notificationUserServerData.userId);
                        currentObject.put("UserId", notificationUserServerData.userId);
                        currentObject.put("Unreads", notificationUserServerData.unreads);
                        currentObject.put("DbVersion", currentDbVersion);

                        if (syncInput.isFirstSync) {
                            bulkNotificationUserServerData[i++] = currentObject;
                        } else {
                            // Each row is matched by UserId, so the server sends at most one
                            // counter per user for the update to target one row.
                            String selection = "UserId = " + notificationUserServerData.userId;
                            operationsToDo.add(ContentProviderOperation.newUpdate(updateNotUserServDataUri).withValues(currentObject).withSelection(selection, null).build());

                        }

                    }
                    // Only the server-data list is nulled; the doAlignNotificationUserServerData
                    // flag stays as it was.
                    syncInput.updatedNotificationUserServerData = null;
                }

                if (syncInput.isFirstSync) {
                    contentResolver.bulkInsert(updateNotUserServDataUri, bulkNotificationUserServerData);
                } else {
                    //Azzera i non letti degli utenti non presenti nei dati ricevuti
                    Uri alignNotUserServDataUri = IridayProvider.UriTarget.NOTIFICATION_USER_SERVER_DATA.getUri();
                    ContentValues fieldsToUpdate = new ContentValues();
                    fieldsToUpdate.put("Unreads", 0);
                    fieldsToUpdate.put("DbVersion", currentDbVersion);
                    // Example: if users 4 and 7 were received, every other user's row gets Unreads
                    // 0. With no ids received the selection is null, so the update reaches every
                    // row.
                    String selection = (userIdsWithUnreadsCounters.size() > 0) ?
                            "UserId NOT IN " + DbUtils.formatIntList(userIdsWithUnreadsCounters) : null;
                    // This alignment is queued after the per-user updates in the same batch, and
                    // its selection excludes those users.
                    operationsToDo.add(ContentProviderOperation.newUpdate(alignNotUserServDataUri).withValues(fieldsToUpdate).withSelection(selection, null).build());
                }
            }

            // One applyBatch carries the target-user inserts, the server-data updates and the
            // alignment together; first syncs skip it because their rows went through bulkInsert.
            if (!syncInput.isFirstSync && operationsToDo.size() > 0) {
                contentResolver.applyBatch("it.mimedex.iriday.mes.contentprovider", operationsToDo);
            }
        }


        // Runs only on a first sync with a limit present, after the lock is released; the limit is
        // sent as query parameter int1, and the update passes no values or selection.
        if (syncInput.isFirstSync && syncInput.maxNotificationsPerUser != null) {
            Uri notificationSyncUri = IridayProvider.UriTarget.SET_LAST_NOTIFICATION_PER_USER_ON_FIRST_SYNC.getUri()
                    .buildUpon()
                    .appendQueryParameter("int1", Integer.toString(syncInput.maxNotificationsPerUser))
                    .build();
            contentResolver.update(notificationSyncUri, null, null, null);
        }

    }
}
