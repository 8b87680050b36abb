/*
 * Syncs server notifications both ways. executeSync broadcasts a start event, then builds a JSON
 * request with buildSyncRequest. The request holds the local read flags whose ReadDbVersion falls
 * after the last synced database version, plus the queued "mark all read" requests. It POSTs the
 * request, then settles that queue by the HTTP result. On success it stores the new version,
 * applies the reply through NotificationSync, saves the server time and runs purgeOldTargets.
 * purgeOldTargets keeps at most the 100 newest target rows per user, skips the user
 * ServerNotificationsActivity is showing, then deletes notifications that no target row
 * references. Static locks share state with other threads: userTargetsLock for currentUserId,
 * pendingReadsLock for pendingReadStates and notificationsLock around deleting notifications.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.RemoteException;
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import it.mimedex.iriday.serverquery.Models$ServerNotifInput;
import it.mimedex.iriday.serverquery.Models$ServerNotifOutput;
import it.mimedex.iriday.serverquery.Models$ServerNotifReadOutput;
import it.mimedex.iriday.serverquery.Models$ServerNotifSetAllReadRequest;

import java.util.ArrayList;
import java.util.HashSet;

import unnamed.ApiEndpoint;
import unnamed.TimeSync;
import unnamed.HttpClient;
import unnamed.HttpMethod;
import com.google.gson.Gson;
import unnamed.DebugLog;
import unnamed.HttpResponse;
import unnamed.PendingReadState;
import unnamed.ReadState;
import unnamed.SyncResult;
import unnamed.SyncBaseUtils;
import unnamed.JsonRequestTask;
import unnamed.SettingsCleaner;
import unnamed.SyncType;
import unnamed.DatabaseHelper;

public final class ServerNotificationsSync extends SyncBase {

    static {
        DebugLog.makeLogTag("ServerNotifSinc");
    }

    /**
     * The user whose target rows purgeOldTargets is deleting, null otherwise. It is set and
     * cleared under userTargetsLock, followed by notifyAll so threads waiting on that lock wake
     * up.
     */
    public static Integer currentUserId;
    /** The user whose notifications ServerNotificationsActivity shows, null while it is closed. */
    public static Integer shownUserId;
    public static final Object notificationsLock = new Object();
    public static final Object userTargetsLock = new Object();
    public static final Object pendingReadsLock = new Object();
    public static final SettingsCleaner syncHelper = new SettingsCleaner();
    /**
     * True only while purgeOldTargets runs past its due check. The finally block resets it even
     * when a query throws.
     */
    public static boolean purging = false;
    public static final unnamed.SyncInProgress syncInProgress = new unnamed.SyncInProgress();

    /**
     * Queued "mark all read" requests. Each is PENDING until buildSyncRequest sends it and marks
     * it SENT. executeSync then removes it or puts it back to PENDING. Read and written only under
     * pendingReadsLock.
     */
    public static final SparseArray<PendingReadState> pendingReadStates = new SparseArray<>();

    /**
     * Keeps the last synced database version and the server time between runs. Both feed the next
     * request.
     */
    public SettingsCleaner syncTimeStore = new SettingsCleaner();

    public static void purgeOldTargets(ContentResolver contentResolver) {
        SettingsCleaner syncSettings = new SettingsCleaner();
        // When a purge is not due, returns at once without touching purging or the purge
        // timestamp.
        if (!syncSettings.isPurgeDue()) return;
        try {
            purging = true;

            HashSet<Integer> setToClear = new HashSet<>();

            IridayProvider.UriTarget uri = IridayProvider.UriTarget.RAW_QUERY;

            Cursor cursor = null;
            try {
                // Selects only users with more than 100 target rows. A user with 130 rows is
                // picked and one with exactly 100 is not.
                cursor = contentResolver.query(
                        uri.getUri(),
                        null,
                        "SELECT UserId FROM tNotificationTargetUsers GROUP BY UserId HAVING count(*) > 100",
                        null,
                        null
                );
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        setToClear.add(cursor.getInt(0));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // With no user over the limit, neither delete runs, but the purge time below is still
            // recorded.
            if (setToClear.size() > 0) {
                //cancella subito le righe oltre le 100 più recenti
                for (int userId : setToClear) {
                    try {
                        //dichiaro con wrapper l'utente che devo pulire, in modo tale che parallelamente la lista non mi possa cambiare e toglire ciò che sto facendo
                        synchronized (userTargetsLock) {
                            currentUserId = userId;

                            Integer currentUserId = shownUserId;
                            if (currentUserId != null && currentUserId == userId) {
                                //se è l'utente mostrato da ServerNotificationsActivity non ne cancella le righe
                                ((Object)userTargetsLock).notifyAll();
                                // continue still runs the finally block below, so currentUserId is
                                // cleared for a skipped user too.
                                continue;
                            } else {
                                ((Object)userTargetsLock).notifyAll();
                            }
                        }

                        // Builds a WHERE that deletes this user's rows outside the 100 newest by
                        // ShowingTimestamp, with ties broken by higher _id. For a user with 130
                        // rows, the 30 oldest go.
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("UserId = ");
                        stringBuilder.append(userId);
                        stringBuilder.append(" AND ");
                        stringBuilder.append("NotificationId NOT IN (");
                        stringBuilder.append("SELECT ");
                        stringBuilder.append("_ta.NotificationId");
                        stringBuilder.append(" FROM ");
                        stringBuilder.append("tNotificationTargetUsers _ta  JOIN tNotifications _no ON _ta.NotificationId = _no._id");
                        stringBuilder.append(" WHERE ");
                        stringBuilder.append("_ta.UserId = ");
                        stringBuilder.append(userId);
                        stringBuilder.append(" ORDER BY ");
                        stringBuilder.append("_no.ShowingTimestamp DESC");
                        stringBuilder.append(", ");
                        stringBuilder.append("_no._id");
                        stringBuilder.append(" DESC ");
                        stringBuilder.append(" LIMIT 100)");

                        String where = stringBuilder.toString();
                        contentResolver.delete(
                                IridayProvider.UriTarget.NOTIFICATION_TARGET_USERS.getUri(),
                                where,
                                null
                        );
                    } finally {
                        // Clears the claim even when the delete throws, so currentUserId never
                        // stays set to a finished user.
                        synchronized (userTargetsLock) {
                            currentUserId = null;
                            ((Object)userTargetsLock).notifyAll();
                        }
                    }
                }

                // Runs only after some user was trimmed, since only then can notifications lose
                // their last target row. Holds notificationsLock for the whole delete.
                synchronized (notificationsLock) {
                    //cerca le notifiche che non sono più referenziate in nessuna riga di user-targets e le cancella
                    contentResolver.delete(
                            IridayProvider.UriTarget.NOTIFICATIONS.getUri(),
                            " NOT EXISTS ( SELECT * FROM tNotificationTargetUsers _ta WHERE _ta.NotificationId = tNotifications._id)",
                            null
                    );
                }
            }

            // Saves the purge time under lastPurgeTimestamp with a synchronous commit. This is
            // reached only if every query and delete above succeeded.
            SharedPreferences preferences = syncSettings.getSyncConfig().getSharedPreferences();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("lastPurgeTimestamp", TimeSync.getTime());
            editor.commit();
        } finally {
            // Resets the flag on both normal return and exception.
            purging = false;
        }
    }

    @Override
    public final SyncType getSyncType() {
        return SyncType.SERVER_NOTIFICATIONS;
    }

    @Override
    public final SyncBaseUtils getSyncStatus() {
        return syncTimeStore;
    }

    @Override
    public final void notifySyncEnd(SyncResult result) {
        // SUCCESS is true only for SUCCESSO. Every other result, including parse and database
        // errors, reports false.
        Intent intent = new Intent("it.mimedex.iriday.action.notificationsSyncEnd");
        intent.putExtra("SUCCESS", result == SyncResult.SUCCESSO);
        LocalBroadcastManager.getInstance(MyApplication.appContext).sendBroadcast(intent);
    }

    @Override
    public final SyncResult executeSync() {
        Intent intent = new Intent("it.mimedex.iriday.action.notificationsSyncStart");
        LocalBroadcastManager.getInstance(MyApplication.appContext).sendBroadcast(intent);

        // Read once up front, so the same value bounds the query and is the version saved on
        // success.
        final long toVersion = DatabaseHelper.getActualDbVersion();
        // The window starts just after the last synced version. With a stored 40 and an actual 47,
        // rows with ReadDbVersion 41 to 47 are sent.
        long fromVersion = syncTimeStore.getLastSyncDbVersion() + 1;

        ContentResolver contentResolver = MyApplication.appContext.getContentResolver();

        String request = buildSyncRequest(contentResolver, fromVersion, toVersion);

        HttpClient httpConnectionHolder = new HttpClient();
        ApiEndpoint endpoint = ApiEndpoint.SERVER_NOTIFICATIONS_SYNC;
        HttpResponse packedStringReader = JsonRequestTask.send(HttpMethod.POST, httpConnectionHolder, endpoint.getUrl(), request);

        // The result comes from the HTTP status alone. Reply parsing happens later and can replace
        // it with an error.
        SyncResult requestResult = SyncResult.getFromStatusCode(packedStringReader.statusCode);

        // Runs whatever the result. Requests marked SENT by buildSyncRequest are dropped when the
        // request succeeded and returned to PENDING otherwise, while PENDING ones added meanwhile
        // stay for the next sync.
        synchronized (pendingReadsLock) {
            ArrayList<Integer> setToRemove = new ArrayList<>();
            for (int index = 0; index < pendingReadStates.size(); index++) {
                PendingReadState pendingReadState = pendingReadStates.valueAt(index);
                if (pendingReadState.state == ReadState.SENT) {
                    if (requestResult == SyncResult.SUCCESSO) {
                        setToRemove.add(pendingReadStates.keyAt(index));
                    } else {
                        pendingReadState.state = ReadState.PENDING;
                    }
                }
            }
            for (Integer notificationId : setToRemove) {
                pendingReadStates.remove(notificationId);
            }
        }

        if (requestResult == SyncResult.SUCCESSO) {
            // Storing toVersion makes the next request's window start at toVersion + 1.
            syncTimeStore.setLastSyncDbVersion(toVersion);

            TypeToken<Models$ServerNotifInput> dataModelType = new TypeToken<Models$ServerNotifInput>(){};
            Models$ServerNotifInput result = null;
            try {
                Gson jsonMapper = new Gson();
                Models$ServerNotifInput deserialized = (Models$ServerNotifInput) jsonMapper.fromJson(packedStringReader.body, dataModelType.getType());
                result = deserialized;

                // toVersion is passed on with the parsed reply, so the local update uses the same
                // version bound the request used.
                NotificationSync.applySync(contentResolver, result, toVersion);

                syncTimeStore.setServerTime(result.serverSyncTime);
            } catch (JsonParseException e) {
                ErrorLogger.saveException(e, true);
                return SyncResult.PARSE_EXCEPTION;
            } catch (RemoteException e) {
                ErrorLogger.saveException(e, true);
                return SyncResult.DATABASE_ERROR;
            } catch (OperationApplicationException e) {
                ErrorLogger.saveException(e, true);
                return SyncResult.DATABASE_ERROR;
            } catch (SQLException e) {
                ErrorLogger.saveException(e, true);
                return SyncResult.DATABASE_ERROR;
            } catch (Exception e) {
                ErrorLogger.saveException(e, true);
                return SyncResult.LOCAL_ERROR;
            }

            // A failed purge is only logged, so the sync still returns its request result.
            try {
                purgeOldTargets(contentResolver);
            } catch (Exception e) {
                ErrorLogger.saveException(e, true);
            }
        }

        // On success this is SUCCESSO. For a failed request it is whatever the status code mapped
        // to.
        return requestResult;
    }

    public final String buildSyncRequest(ContentResolver contentResolver, long fromVersion, long toVersion) {
        Models$ServerNotifOutput outputModel = new Models$ServerNotifOutput();
        outputModel.apiVersion = 18;
        outputModel.lastSyncTime = syncTimeStore.getServerTime();

        String[] tableFields = new String[] {
                "NotificationId",
                "UserId",
                "IsRead",
                "ReadTimestamp"
        };

        // BETWEEN includes both ends, so rows at exactly fromVersion and toVersion are both sent.
        String where = new StringBuilder()
                .append("ReadDbVersion")
                .append(" BETWEEN ").append(fromVersion).append(" AND ").append(toVersion)
                .toString();
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(
                    IridayProvider.UriTarget.NOTIFICATION_TARGET_USERS.getUri(),
                    tableFields,
                    where,
                    null,
                    null
            );
            if (cursor != null) {
                ArrayList<Models$ServerNotifReadOutput> serverNotifReadOutputs = new ArrayList<>();
                while (cursor.moveToNext()) {
                    Models$ServerNotifReadOutput readOutput = new Models$ServerNotifReadOutput();
                    serverNotifReadOutputs.add(readOutput);

                    readOutput.notificationId = cursor.getInt(cursor.getColumnIndex("NotificationId"));
                    readOutput.userId = cursor.getInt(cursor.getColumnIndex("UserId"));
                    // IsRead is stored as an integer. Only 1 becomes true, and any other value
                    // becomes false.
                    readOutput.isRead = cursor.getInt(cursor.getColumnIndex("IsRead")) == 1;
                    readOutput.readTimestamp = cursor.getLong(cursor.getColumnIndex("ReadTimestamp"));
                }
                // With no matching rows, notificationsRead is left unassigned rather than set to
                // an empty list.
                if (serverNotifReadOutputs.size() > 0) {
                    outputModel.notificationsRead = serverNotifReadOutputs;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ArrayList<Models$ServerNotifSetAllReadRequest> requests = new ArrayList<>();

        synchronized (pendingReadsLock) {
            // Only PENDING entries are sent. Entries already SENT by a concurrent run are not sent
            // twice.
            for (int index = 0; index < pendingReadStates.size(); index++) {
                PendingReadState pendingReadState = pendingReadStates.valueAt(index);
                // PENDING becomes SENT here. performSync removes SENT entries once the request
                // succeeds, and returns them to PENDING when it fails.
                if (pendingReadState.state == ReadState.PENDING) {
                    pendingReadState.state = ReadState.SENT;

                    Models$ServerNotifSetAllReadRequest serverNotifSetAllReadRequest = new Models$ServerNotifSetAllReadRequest();
                    requests.add(serverNotifSetAllReadRequest);

                    serverNotifSetAllReadRequest.userId = pendingReadState.userId;
                    serverNotifSetAllReadRequest.topNotificationId = pendingReadState.topNotificationId;
                    serverNotifSetAllReadRequest.topShowingTimestamp = pendingReadState.topShowingTimestamp;
                }
            }
        }

        // As with notificationsRead, the field is left unassigned when no request is queued.
        if (requests.size() > 0) {
            outputModel.setAllReadRequests = requests;
        }

        Gson jsonMapper = new Gson();

        return jsonMapper.toJson(outputModel);
    }
}
