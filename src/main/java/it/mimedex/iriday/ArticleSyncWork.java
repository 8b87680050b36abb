package it.mimedex.iriday;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import it.mimedex.iriday.serverquery.Models$AppInputData;
import it.mimedex.iriday.serverquery.Models$AppOutputData;
import it.mimedex.iriday.serverquery.Models$AttendanceInput;
import it.mimedex.iriday.serverquery.Models$AttendanceOutput;
import it.mimedex.iriday.serverquery.Models$DeletedSyncKey;
import it.mimedex.iriday.serverquery.Models$SettingsModel;
import it.mimedex.iriday.serverquery.Models$StoreMovementOutput;
import it.mimedex.iriday.serverquery.Models$SyncDetails;
import it.mimedex.iriday.serverquery.Models$SyncDetailsForIncomingDeliveryNotes;
import it.mimedex.iriday.serverquery.Models$UserQuizAnswer;
import it.mimedex.iriday.serverquery.Models$UserQuizOutput;
import it.mimedex.iriday.serverquery.Models$UserQuizQuestion;
import it.mimedex.iriday.serverquery.SyncQuery;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import unnamed.AccountingDocumentTypology;
import unnamed.AuthRejectedException;
import unnamed.AuthStatics;
import unnamed.DatabaseHelper;
import unnamed.DeviceRemoteSettings;
import unnamed.FcmTokenManager;
import unnamed.HttpResult;
import unnamed.NoConnectionException;
import unnamed.SyncBaseUtils;
import unnamed.SyncResult;
import unnamed.TimeSync;
import unnamed.TimeSyncClient;
import unnamed.TokenParseException;

/**
 * One run of the main sync (started by MainSyncWorker): what the device changed since the last
 * synced db version goes out as Models$AppOutputData to /api/raccoltadatisync2 (SyncQuery), and the
 * Models$AppInputData answer is applied to the tables of DbOpenHelper's schema in one transaction.
 * Model fields and columns share their names (field "articleStageId" is column "ArticleStageId"),
 * except those in FIELD_COLUMNS; quantities are stored with four implied decimals.
 */
public final class ArticleSyncWork extends SyncBase {
    /**
     * Sent as out.apiVersion in every request, so the server knows which shape of output and input
     * models this device uses.
     */
    static final int API_VERSION = 18;
    /**
     * Both bounds are inclusive: with a last synced version of 40 and a current version of 55, the
     * two arguments are "41" and "55", and rows with DbVersion 41 through 55 match.
     */
    static final String RANGE = "DbVersion BETWEEN ? AND ?";

    /** Output list, table, rows to send (the two ? are the db version range). */
    static final String[][] OUT = {
            {"attendanceGeoLocations", "tAttendanceGeoLocations", RANGE},
            {"actualActivities", "tActualActivities", "IsDeferred = 0 AND " + RANGE},
            {"deferredActualActivities", "tActualActivities", "IsDeferred = 1 AND " + RANGE},
            {"actualActivityNotes", "tActualActivities", "NotesDbVersion BETWEEN ? AND ?"},
            {"actualActivityTeams", "tActualActivityTeams", RANGE},
            {"actualActivitiesForEquipmentSerialNumbers", "tActualActivitiesForEquipmentSerialNumbers", RANGE},
            {"articleStageClosingRequests", "tArticleStageRequestedEvents", RANGE},
            {"storeMovements", "tStoreMovements", RANGE},
            {"tickets", "tTickets", RANGE},
            {"maintenanceMachineSessions", "tMaintenanceMachineSessions", RANGE},
            {"maintenanceMachineReports", "tMaintenanceMachineReports", RANGE},
            {"maintenanceSerialNumberSessions", "tMaintenanceSerialNumberSessions", RANGE},
            {"maintenanceSerialNumberReports", "tMaintenanceSerialNumberReports", RANGE},
            {"accountingDocumentCheckRecords", "tAccountingDocumentCheckRecords", RANGE},
            {"accountingDocumentCheckAllocations", "tAccountingDocumentCheckAllocations", RANGE},
            {"accountingDocumentChecks", "tAccountingDocumentChecks", RANGE},
            {"producedQuantities", "tArticleStageProducedQuantities", RANGE},
            {"articleRejectedQuantities", "tArticleRejectedQuantities", RANGE},
            {"rejectedQuantities", "tArticleStageRejectedQuantities", RANGE},
            {"componentUsedQuantities", "tComponentUsedQuantities", RANGE},
            {"qualityControlRecords", "tQualityControlRecords", RANGE},
            {"qualityControlValues", "tQualityControlValues", RANGE},
            {"completedUserQuizzes", "tUserQuizzes", RANGE},
            {"attributeValuesSk", "tAttributeValuesSk", RANGE},
            {"attributeValues", "tAttributeValues", RANGE},
    };
    /** Output deletion list, table whose rows with SyncState 3 or tDeleted entries are sent. */
    static final String[][] OUT_DELETED = {
            {"deletedActualActivitiesSyncKeys", "tActualActivities"},
            {"deletedStoreMovementsSyncKeys", "tStoreMovements"},
            {"deletedMaintenanceMachineSessions", "tMaintenanceMachineSessions"},
            {"deletedMaintenanceMachineReports", "tMaintenanceMachineReports"},
            {"deletedMaintenanceSerialNumberSessions", "tMaintenanceSerialNumberSessions"},
            {"deletedMaintenanceSerialNumberReports", "tMaintenanceSerialNumberReports"},
            {"deletedAccountingDocumentCheckRecords", "tAccountingDocumentCheckRecords"},
            {"deletedComponentUsedQuantities", "tComponentUsedQuantities"},
            {"deletedArticleRejectedQuantities", "tArticleRejectedQuantities"},
            {"deletedArticleStageProducedQuantities", "tArticleStageProducedQuantities"},
            {"deletedArticleStageRejectedQuantities", "tArticleStageRejectedQuantities"},
            {"deletedArticleStageClosingRequests", "tArticleStageRequestedEvents"},
    };
    /** Input lists whose table is not "t" + the name without "updated"/"deleted…Ids|SyncKeys". */
    static final Map<String, String> IN_TABLES = new HashMap<>();
    /** "table.field" -> column, where a model field is stored under another name. */
    static final Map<String, String> FIELD_COLUMNS = new HashMap<>();

    static {
        // Flat pairs of input list base name and table, read two at a time below; several list
        // names can share one table, as the three attribute value lists that all land in
        // tAttributeValues.
        String[] pairs = {
                "AttributeArticleValues", "tAttributeValues", "AttributeArticleStageValues", "tAttributeValues",
                "AttributeOrderValues", "tAttributeValues", "AttributeTicketValues", "tAttributeValuesSk",
                "AttributeArticleStageSelectedChoices", "tAttributeSelectedChoices",
                "AttributeOrderSelectedChoices", "tAttributeSelectedChoices",
                "AttributeArticleSelectedChoices", "tAttributeSelectedChoices",
                "AttributeTicketSelectedChoices", "tAttributeSelectedChoicesSk",
                "AdIncomingDeliveryNotes", "tAccountingDocuments", "AdIncomingDeliveryNoteRows", "tAccountingDocumentRows",
                "ProducedQuantities", "tArticleStageProducedQuantities", "ArticleStageProducedQuantities", "tArticleStageProducedQuantities",
                "RejectedQuantities", "tArticleStageRejectedQuantities", "ArticleStageRejectedQuantities", "tArticleStageRejectedQuantities",
                "ActualActivityNotes", "tActualActivities", "DeferredActualActivities", "tActualActivities",
                "ArticlesForArticleCodeTypes", "tArticlesFortArticleCodeTypes", "ComponentArticles", "tArticles",
                "ModelArticles", "tArticles", "RootArticles", "tArticles", "SkDocuments", "tDocuments",
                "Documents", "tDocuments", "Users", "tUsers", "OrderStatuses", "tOrders", "UsersId", "tUsers", "TicketTypologyDescriptions", "tTicketTypologyDescriptions",
        };
        // Even positions are keys and odd positions their tables, so the array must keep an even
        // length.
        for (int i = 0; i < pairs.length; i += 2) IN_TABLES.put(pairs[i], pairs[i + 1]);
        // Keys are "table.field", so the same field name can map differently per table, as
        // rejectedCausalId, which becomes CausalId in two tables.
        String[] renamed = {
                "tAccountingDocuments.emissionDate", "EmissionDateString", "tAccountingDocuments.protocolDate", "ProtocolDateString",
                "tAccountingDocumentRows.customerOrderEmissionDate", "CustomerOrderEmissionDateString",
                "tBom.articleId", "ParentArticleId", "tQuizRules.topicQuestionNumber", "TopicQuestionsNumber",
                "tArticleStageRejectedQuantities.rejectedCausalId", "CausalId", "tArticleRejectedQuantities.rejectedCausalId", "CausalId",
                "tTickets.openDate", "OpenDateString", "tTickets.closeDate", "CloseDateString",
                "tTickets.updateTimestamp", "LocalUpdateTimestamp", "tTickets.updateUserId", "LocalUpdateUserId",
        };
        for (int i = 0; i < renamed.length; i += 2) FIELD_COLUMNS.put(renamed[i], renamed[i + 1]);
    }

    /**
     * Holds the last synced db version and the server time between runs; executeSync reads the
     * first to build the range and writes both only after a successful apply.
     */
    private final MainSync status = new MainSync();
    private final Gson gson = new Gson();
    /**
     * Per-run cache of table name to its columns, filled lazily by columns(); each table is asked
     * of SQLite at most once per instance.
     */
    private final Map<String, Map<String, String>> columnTypes = new HashMap<>();
    /**
     * Set at the start of executeSync; every other method here uses it, so they are only valid
     * during a run.
     */
    private SQLiteDatabase db;
    private IridayProvider provider;
    /**
     * Set by any received Stores record and read once after all lists are applied, so the store
     * paths are derived once per run rather than once per store.
     */
    private boolean storesChanged;

    @Override
    public SyncBaseUtils getSyncStatus() {
        // The MainSync instance whose last version and server time this run reads and updates.
        return status;
    }

    @Override
    public SyncResult executeSync() {
        // The provider is reached through a content provider client so that its database helper
        // and its upsert URIs serve both the sync and the app.
        ContentResolver cr = MyApplication.appContext.getContentResolver();
        // The client must be closed whatever the outcome, hence the outer finally below.
        ContentProviderClient client = cr.acquireContentProviderClient(IridayProvider.UriTarget.USERS.getUri());
        try {
            // getLocalContentProvider gives the provider object in this process, whose database
            // helper is used directly for the transaction.
            provider = (IridayProvider) client.getLocalContentProvider();
            db = provider.dbHelper.getWritableDatabase();
            // The upper bound is fixed before reading, so rows written during the sync get a
            // higher version and go out in the next run.
            long toVersion = DatabaseHelper.getActualDbVersion();
            long fromVersion = status.getLastSyncDbVersion() + 1;

            String request;
            Models$AppOutputData out;
            try {
                // Any failure while reading the local rows or serialising them ends the run before
                // anything is sent.
                out = buildRequest(cr, fromVersion, toVersion);
                request = gson.toJson(out);
            } catch (Exception e) {
                ErrorLogger.saveException(e, true);
                return SyncResult.LOCAL_ERROR;
            }

            HttpResult response = null;
            // At most two tries: the second runs only when the first answer is 401; a second 401
            // falls through to getFromStatusCode like any other status.
            for (int attempt = 0; attempt < 2; attempt++) {
                String token;
                try {
                    // Each token failure maps to its own result so the caller can tell an
                    // unregistered device from a missing connection.
                    token = AuthStatics.fetchAuthToken();
                } catch (AuthRejectedException e) {
                    return SyncResult.DISPOSITIVO_NON_REGISTRATO;
                } catch (NoConnectionException e) {
                    return SyncResult.CONNESSIONE_ASSENTE;
                } catch (TokenParseException e) {
                    return SyncResult.PARSE_EXCEPTION;
                } catch (Exception e) {
                    return SyncResult.IO_EXCEPTION;
                }
                // The device clock is set from the server's at least every three hours.
                if (TimeSync.isSyncExpired()) new TimeSyncClient().requestTime(token);
                // response is always assigned here before the loop can end, since every path that
                // skips this line returns.
                response = new SyncQuery().sendSyncRequest(token, request, true);
                // A refused token is dropped and asked again once.
                if (response.statusCode != 401) break;
                AuthStatics.clearTokenIfMatches(token);
            }
            // Any status other than success returns before the transaction, so nothing is marked
            // sent and the same range goes out again next time.
            SyncResult result = SyncResult.getFromStatusCode(response.statusCode);
            if (result != SyncResult.SUCCESSO) return result;

            Models$AppInputData input = (Models$AppInputData) response.content;
            // A success without a parsable body counts as a parse failure, also without touching
            // the database.
            if (input == null) return SyncResult.PARSE_EXCEPTION;
            try {
                // markSent and apply share this transaction: if applying the answer fails, the
                // rows marked as synced are rolled back too and stay pending.
                db.beginTransaction();
                try {
                    // Parents and children come in any order: foreign keys are checked at commit.
                    db.execSQL("PRAGMA defer_foreign_keys = ON");
                    // Marking runs before applying so that rows the server sends back in this same
                    // answer keep the SyncState 2 that applyRecord sets.
                    markSent(fromVersion, toVersion);
                    apply(input, toVersion);
                    // A commit refused by a deferred foreign key leaves SQLite's transaction open: such an apply fails here, rolled back.
                    try (Cursor c = db.rawQuery("PRAGMA foreign_key_check", null)) {
                        if (c.moveToFirst()) throw new SQLiteConstraintException("FOREIGN KEY " + c.getString(0) + " -> " + c.getString(2));
                    }
                    // Reached only when apply finished and no foreign key is broken;
                    // endTransaction in the finally commits only in that case.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } catch (SQLException e) {
                // SQLite errors, the foreign key check above included, report a database error;
                // SQLException is caught before RuntimeException because it extends it.
                ErrorLogger.saveException(e, true);
                return SyncResult.DATABASE_ERROR;
            } catch (ReflectiveOperationException | RuntimeException e) {
                // Reflection failures and other runtime errors from mapping models to rows report
                // a local error.
                ErrorLogger.saveException(e, true);
                return SyncResult.LOCAL_ERROR;
            }
            // Settings, token state and the synced version are written only after a committed
            // transaction, outside it, since they live in shared preferences.
            if (input.settings != null) saveSettings(input.settings);
            // The token included in this request is reported to FcmTokenManager only once the
            // answer has been applied.
            FcmTokenManager.markTokenSentToServer(out.fcmToken);
            // The server asks for a new push token: the next sync sends it.
            if (input.refreshFcmToken) FcmTokenManager.refreshToken();
            // From here the next run starts at toVersion + 1.
            status.setLastSyncDbVersion(toVersion);
            status.setServerTime(input.serverSyncTime);
            DatabaseHelper.markPrimaSyncDone();
            // The change is notified on the provider's root URI so every observer of any of its
            // tables reloads.
            cr.notifyChange(Uri.parse("content://it.mimedex.iriday.mes.contentprovider/"), null);
            return SyncResult.SUCCESSO;
        } finally {
            // Runs on every return above, the early failures included.
            client.close();
        }
    }

    // ---------------------------------------------------------------- request

    Models$AppOutputData buildRequest(ContentResolver cr, long from, long to) throws ReflectiveOperationException {
        // Model fields left unset keep the defaults of Models$AppOutputData; list fields are only
        // set below when they have rows.
        Models$AppOutputData out = new Models$AppOutputData();
        // The device model stored in authPrefs is sent with each request.
        SharedPreferences auth = MyApplication.appContext.getSharedPreferences("authPrefs", Context.MODE_PRIVATE);
        out.apiVersion = API_VERSION;
        out.lastSyncTime = status.getServerTime();
        out.deviceModel = auth.getString("deviceModel", null);
        // The push token the server uses to reach this device, until the server has it; a new
        // token starts a sync of its own (FcmListenerService.onNewToken).
        SharedPreferences fcm = MyApplication.appContext.getSharedPreferences("fcmPrefs", Context.MODE_PRIVATE);
        // The token is sent only while the flag in fcmPrefs says the server does not have it yet.
        if (!fcm.getBoolean("tokenInviatoAlServer", false)) out.fcmToken = fcm.getString("token", null);
        // A first sync (no server time yet) asks for the remote settings again.
        if (out.lastSyncTime == 0) out.resyncRemoteSettings = true;
        // The delivery note part of the request repeats two local settings: whether incoming
        // delivery notes are checked (false by default) and how many days back they are synced (0
        // by default).
        SharedPreferences settings = MyApplication.appContext.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE);
        out.syncDetails = new Models$SyncDetails();
        out.syncDetails.incomingDeliveryNotes = new Models$SyncDetailsForIncomingDeliveryNotes(
                settings.getBoolean("mesEnableIncomingDeliveryNotesCheck", false),
                settings.getInt("mesIncomingDeliveryNotesSyncLimitDays", 0));
        // Shared by every range query below as the two ? of RANGE.
        String[] range = {String.valueOf(from), String.valueOf(to)};

        // Attendances are grouped per user id into a map, each user's list in entry time order.
        try (Cursor c = db.query("tAttendances", null, RANGE, range, null, null, "EntryTimestamp")) {
            while (c.moveToNext()) {
                Models$AttendanceOutput a = fromRow("tAttendances", c, Models$AttendanceOutput.class);
                int userId = c.getInt(c.getColumnIndexOrThrow("UserId"));
                // The first attendance of a user creates that user's list; later ones append to
                // it.
                if (!out.attendances.containsKey(userId)) out.attendances.put(userId, new ArrayList<>());
                out.attendances.get(userId).add(a);
            }
        }
        // Each OUT entry names its output field, so the field's list element type decides which
        // model every row becomes.
        for (String[] o : OUT) {
            Field f = Models$AppOutputData.class.getField(o[0]);
            Class<?> type = elementType(f);
            // Rows with SyncState 3 are deleted locally and go out in the deletion lists below
            // instead; tables without a SyncState column send every row in range.
            String where = o[2] + (columns(o[1]).containsKey("SyncState") ? " AND SyncState <> 3" : "");
            ArrayList<Object> list = new ArrayList<>();
            try (Cursor c = db.query(o[1], null, where, range, null, null, null)) {
                while (c.moveToNext()) list.add(fromRow(o[1], c, type));
            }
            // An empty result leaves the field at its default, which the null checks below rely
            // on.
            if (!list.isEmpty()) f.set(out, list);
        }
        // A picked movement carries its picking list (storeMovementsLeftJoinPickingLists): other devices make the list from it.
        if (out.storeMovements != null) {
            for (Models$StoreMovementOutput m : out.storeMovements) {
                if (m.pickingListSyncKey == null) continue;
                try (Cursor c = db.query("tPickingLists", new String[]{"IsReturn"}, "SyncKey = ?", new String[]{m.pickingListSyncKey}, null, null, null)) {
                    if (c.moveToFirst()) m.pickingListIsReturn = c.getInt(0) != 0;
                }
            }
        }
        // A completed quiz carries its questions, each with its answers.
        if (out.completedUserQuizzes != null) {
            for (Models$UserQuizOutput quiz : out.completedUserQuizzes) {
                quiz.userQuizQuestions = new ArrayList<>();
                // Questions go out in VisualOrder order; their answers are read per question by
                // its sync key.
                try (Cursor c = db.query("tUserQuizQuestions", null, "UserQuizSyncKey = ?", new String[]{quiz.syncKey}, null, null, "VisualOrder")) {
                    while (c.moveToNext()) {
                        Models$UserQuizQuestion q = fromRow("tUserQuizQuestions", c, Models$UserQuizQuestion.class);
                        q.userQuizAnswers = new ArrayList<>();
                        try (Cursor a = db.query("tUserQuizAnswers", null, "UserQuizQuestionSyncKey = ?", new String[]{q.syncKey}, null, null, null)) {
                            while (a.moveToNext()) q.userQuizAnswers.add(fromRow("tUserQuizAnswers", a, Models$UserQuizAnswer.class));
                        }
                        quiz.userQuizQuestions.add(q);
                    }
                }
            }
        }
        // Deleted keys come from two places: the entries DbUtils.getDeletedSyncKeys returns for
        // the table and, when the table has a SyncState column, its rows in range with SyncState
        // 3.
        for (String[] d : OUT_DELETED) {
            ArrayList<Models$DeletedSyncKey> keys = DbUtils.getDeletedSyncKeys(cr, d[1], from, to);
            if (columns(d[1]).containsKey("SyncState")) {
                // The deleting user is taken from DeletedUserId when the table has that column,
                // else from UserId; the timestamp only when the column exists and is not null.
                boolean byUser = columns(d[1]).containsKey("DeletedUserId");
                try (Cursor c = db.query(d[1], null, "SyncState = 3 AND " + RANGE, range, null, null, null)) {
                    while (c.moveToNext()) {
                        Models$DeletedSyncKey k = new Models$DeletedSyncKey();
                        k.syncKey = c.getString(c.getColumnIndexOrThrow("SyncKey"));
                        int u = c.getColumnIndex(byUser ? "DeletedUserId" : "UserId");
                        if (u >= 0) k.userId = c.getInt(u);
                        int t = c.getColumnIndex("DeletedTimestamp");
                        if (t >= 0 && !c.isNull(t)) k.timestamp = c.getLong(t);
                        keys.add(k);
                    }
                }
            }
            // Tables with no deleted keys in range leave their output field at its default.
            if (keys.isEmpty()) continue;
            Field f = Models$AppOutputData.class.getField(d[0]);
            // Some deletion lists are declared as plain sync key lists, so only the keys go out
            // there, without user or timestamp.
            if (elementType(f) == String.class) {
                ArrayList<String> plain = new ArrayList<>();
                for (Models$DeletedSyncKey k : keys) plain.add(k.syncKey);
                f.set(out, plain);
            } else {
                f.set(out, keys);
            }
        }
        return out;
    }

    /** After the server took the range: sent rows become synced (2), rows deleted here go. */
    void markSent(long from, long to) {
        // Uses the same range as buildRequest, so exactly the rows that went out are affected.
        String[] range = {String.valueOf(from), String.valueOf(to)};
        ContentValues synced = new ContentValues();
        synced.put("SyncState", 2);
        for (String[] o : OUT) {
            if (!columns(o[1]).containsKey("SyncState")) continue;
            // Only rows still pending (1) in range become synced; rows changed after toVersion
            // have a higher DbVersion and stay pending.
            db.update(o[1], synced, "SyncState = 1 AND " + RANGE, range);
            // Rows deleted here were sent as deletion keys and the server took them, so they can
            // go from the table.
            db.delete(o[1], "SyncState = 3 AND " + RANGE, range);
        }
        // The deletion entries in range were sent too and are no longer needed.
        db.delete("tDeleted", RANGE, range);
    }

    // ---------------------------------------------------------------- answer

    void apply(Models$AppInputData in, long version) throws ReflectiveOperationException {
        // Every non-empty collection field of the answer is handled by its name prefix; other
        // fields and empty lists are skipped. Foreign keys are deferred, so the order of the lists
        // does not matter.
        for (Field f : allFields(in.getClass())) {
            Object value = f.get(in);
            if (!(value instanceof Collection) || ((Collection<?>) value).isEmpty()) continue;
            String name = f.getName();
            if (name.startsWith("deleted")) {
                // The name gives the table: "deletedStoreMovementsSyncKeys" loses "deleted" and
                // "SyncKeys" to become "StoreMovements", which tableFor turns into
                // "tStoreMovements".
                String base = name.replaceFirst("^deleted", "").replaceFirst("(SyncKeys|Ids|Id)$", "");
                String table = tableFor(base);
                // A list whose table does not exist in the local schema is ignored rather than
                // failing the run.
                if (table == null) continue;
                for (Object key : (Collection<?>) value) {
                    // A string key is a sync key and an integer an _id; any other object is
                    // matched by its own sync key or primary key columns, and skipped when it has
                    // none.
                    if (key instanceof String) db.delete(table, "SyncKey = ?", new String[]{(String) key});
                    else if (key instanceof Integer) db.delete(table, "_id = ?", new String[]{key.toString()});
                    else if (!keyColumns(table, toValues(table, key)).isEmpty()) db.delete(table, keyWhere(table, toValues(table, key)), keyArgs(table, toValues(table, key)));
                }
            } else if (name.startsWith("updated")) {
                // "updatedArticleStages" gives base "ArticleStages" and table "tArticleStages",
                // and each record goes through applyRecord.
                String base = name.substring("updated".length());
                String table = tableFor(base);
                if (table == null) continue;
                for (Object record : (Collection<?>) value) applyRecord(base, table, record, version);
            }
        }
        // The stores denormalization runs once, after every store record of this answer is in.
        if (storesChanged) provider.update(IridayProvider.UriTarget.STORES_DENORMALIZATION.getUri(), new ContentValues(), null, null);
        if (in.attendances != null) {
            for (Models$AttendanceInput a : in.attendances) {
                ContentValues v = new ContentValues();
                v.put("ServerAttendanceId", a.serverAttendanceId);
                String[] args = {String.valueOf(a.userId), String.valueOf(a.entryTimestamp), String.valueOf(a.serverAttendanceId)};
                // An attendance matches a local row of the same user by entry time or by server
                // id; the server id is written on the match so later answers match it by that id.
                if (db.update("tAttendances", v, "UserId = ? AND (EntryTimestamp = ? OR ServerAttendanceId = ?)", args) == 0) {
                    // No matching row: the attendance is inserted through the provider's merge URI
                    // with this sync's version.
                    v.put("UserId", a.userId);
                    v.put("EntryTimestamp", a.entryTimestamp);
                    v.put("DbVersion", version);
                    provider.insert(IridayProvider.UriTarget.ATTENDANCES_MERGE.getUri(), v);
                }
            }
        }
        if (in.photosData != null) {
            for (it.mimedex.iriday.serverquery.Models$ToBeDownloadedUserPhotoData p : in.photosData) {
                // Type 0 refers to a user photo, keyed by user id.
                applyImage(0, p.userId, p.documentId, p.syncKey, p.photoTimestamp, version);
            }
        }
        if (in.articleImagesData != null) {
            for (it.mimedex.iriday.serverquery.Models$ToBeDownloadedImageData p : in.articleImagesData) {
                // Type 1 refers to an article image, keyed by the article it belongs to.
                applyImage(1, p.refId, p.documentId, p.syncKey, p.imageTimestamp, version);
            }
        }
        // Settings the server sets for this device go to the device's remote settings.
        DeviceRemoteSettings.saveDeviceSettings(in.updatedDeviceSettings);
    }

    void applyRecord(String base, String table, Object record, long version) throws ReflectiveOperationException {
        // Only fields with a matching column go into the values; collection fields are skipped
        // here and written as link rows after the upsert.
        ContentValues v = toValues(table, record);
        Map<String, String> cols = columns(table);
        // A record without its own DbVersion gets this sync's version; every received row of a
        // table with SyncState is marked synced (2).
        if (cols.containsKey("DbVersion") && !v.containsKey("DbVersion")) v.put("DbVersion", version);
        if (cols.containsKey("SyncState")) v.put("SyncState", 2);
        switch (base) {
            // Root articles get their own id as root and BomType 0, then fall through to the
            // component case, so they are also stored with IsProduction 1.
            case "RootArticles":
                v.put("RootArticleId", v.getAsInteger("_id"));
                v.put("BomType", 0);
            case "ComponentArticles":
                v.put("IsProduction", 1);
                break;
            case "ModelArticles":
                v.put("IsProduction", 0);
                break;
            case "AdIncomingDeliveryNotes":
                v.put("LocalTypology", AccountingDocumentTypology.DELIVERY_NOTE_INCOMING.id);
                break;
            case "Tickets":
                // A ticket from the server was last changed here when it was stored.
                v.put("LocalUpdateTimestamp", TimeSync.getTime());
                break;
            case "ArticleStageEvents":
                // A reopening event is stored with type 0, any other event with type 1.
                v.put("EventTypeId", (Boolean) fieldValue(record, "isReopening") ? 0 : 1);
                break;
            case "Stores":
                // A hierarchy string "/1/4/" is level 2 under "/1/"; the provider then derives the paths.
                String hierarchy = v.getAsString("HierarchyString");
                // The number of slashes minus one is the level: "/1/4/7/" has four, so level 3,
                // and its parent ends at lastIndexOf('/', 5), index 4, giving "/1/4/"; a level 1
                // store has no parent.
                int level = hierarchy.replaceAll("[^/]", "").length() - 1;
                v.put("Level", level);
                v.put("ParentHierarchyString", level > 1 ? hierarchy.substring(0, hierarchy.lastIndexOf('/', hierarchy.length() - 2) + 1) : null);
                storesChanged = true;
                break;
            case "Units":
                // The factor arrives as a string; IsUnitaryFactor uses compareTo so that "1.000"
                // counts as unitary, which equals on BigDecimal would not, because of the scale.
                String factor = fieldString(record, "factor2");
                v.put("Factor", factor);
                v.put("IsFactorValid", 1);
                v.put("IsUnitaryFactor", new BigDecimal(factor).compareTo(BigDecimal.ONE) == 0 ? 1 : 0);
                break;
            case "Documents":
            case "SkDocuments":
                // The server's document id is kept as ServerDocumentId, and the local _id is left
                // to the provider's upsert, which stores the row itself; the generic upsert below
                // is skipped.
                v.remove("_id");
                v.put("ServerDocumentId", fieldString(record, "_id"));
                provider.insert(IridayProvider.UriTarget.DOCUMENT_UPSERT.getUri(), v);
                return;
            case "ActualActivities":
            case "DeferredActualActivities":
                // Activities go only through the provider's upsert with check, without the generic
                // upsert and link steps below.
                provider.insert(IridayProvider.UriTarget.ACTUAL_ACTIVITY_UPSERT_WITH_CHECK.getUri(), v);
                return;
            case "OrderStatuses":
                ContentValues st = new ContentValues();
                st.put("ServerStatus", fieldString(record, "status"));
                // Order statuses only change the ServerStatus of an order already stored; an
                // unknown order id updates no row.
                db.update("tOrders", st, "_id = ?", new String[]{fieldString(record, "orderId")});
                return;
            case "NotificationTargetUsers":
                provider.insert(IridayProvider.UriTarget.NOTIFICATION_TARGET_USERS_UPSERT.getUri(), v);
                return;
            case "StoreMovements":
                // A picked movement brings its picking list (kept when there: replacing it would delete its movements).
                if (v.getAsString("PickingListSyncKey") != null) {
                    ContentValues list = new ContentValues();
                    list.put("SyncKey", v.getAsString("PickingListSyncKey"));
                    list.put("IsReturn", Boolean.TRUE.equals(fieldValue(record, "pickingListIsReturn")) ? 1 : 0);
                    // CONFLICT_IGNORE leaves an existing picking list untouched, and only adds one
                    // that is missing.
                    db.insertWithOnConflict("tPickingLists", null, list, SQLiteDatabase.CONFLICT_IGNORE);
                }
                break;
        }
        // Notes arrive in the same table as full activities (see IN_TABLES); their upsert passes
        // false as the last argument, every other record true.
        boolean update = base.equals("ActualActivityNotes");
        // With no usable key the record is inserted, and a conflicting row makes insertOrThrow
        // fail the whole transaction.
        if (keyColumns(table, v).isEmpty()) db.insertOrThrow(table, null, v);
        else IridayProvider.upsertRows(db, table, v, keyWhere(table, v), keyArgs(table, v), !update);
        // Id lists of a record are rows of a link table.
        switch (base) {
            case "Users":
                // Each id list of a user replaces that user's rows in its link table; a list
                // missing from the record leaves the old links.
                link("tUserRoles", "UserId", v, "RoleId", fieldValue(record, "jobsId"));
                link("tQualityControlGroupsForUsers", "UserId", v, "QualityControlGroupId", fieldValue(record, "qualityControlGroupsIds"));
                break;
            case "MachineTypes":
                link("tMachineTypesForMachineScopes", "MachineTypeId", v, "MachineScopeId", fieldValue(record, "scopesId"));
                break;
            case "QuizTopics":
                link("tQuizTopicRoles", "QuizTopicId", v, "RoleId", fieldValue(record, "rolesIds"));
                break;
            case "ComponentArticles":
                // The component's places in the bill of materials: one tBom row per parent article.
                Object parents = fieldValue(record, "parents");
                if (parents != null) {
                    // The old places of this component in tBom are removed first, so the received
                    // parents become the complete set.
                    db.delete("tBom", "ChildArticleId = ?", new String[]{v.getAsString("_id")});
                    for (Object p : (Collection<?>) parents) {
                        ContentValues bv = toValues("tBom", p);
                        // Each parent entry becomes one tBom row, its articleId stored as
                        // ParentArticleId through FIELD_COLUMNS, with this component as child.
                        bv.put("ChildArticleId", v.getAsInteger("_id"));
                        db.insertOrThrow("tBom", null, bv);
                    }
                }
                break;
            case "RejectedCausals":
                link("tRejectedCausalsForStages", "RejectedCausalId", v, "StageId", fieldValue(record, "stagesIds"));
                link("tRejectedCausalsForArticleTypes", "RejectedCausalId", v, "ArticleTypeId", fieldValue(record, "articleTypesIds"));
                break;
            case "ArticleStages":
                Object targets = fieldValue(record, "targets");
                if (targets != null) {
                    // Targets are replaced the same way: all rows of this stage go, then one row
                    // per received target.
                    db.delete("tArticleStageTargets", "ArticleStageId = ?", new String[]{v.getAsString("_id")});
                    for (Object t : (Collection<?>) targets) {
                        ContentValues tv = toValues("tArticleStageTargets", t);
                        tv.put("ArticleStageId", v.getAsInteger("_id"));
                        db.insertOrThrow("tArticleStageTargets", null, tv);
                    }
                }
                break;
        }
    }

    void link(String table, String ownerColumn, ContentValues owner, String column, Object ids) {
        // A null list means the record did not carry the ids, so the existing links stay; an empty
        // list removes them all.
        if (ids == null) return;
        String ownerId = owner.getAsString("_id");
        // All existing links of the owner are dropped before inserting, so the table ends up
        // holding exactly the received ids.
        db.delete(table, ownerColumn + " = ?", new String[]{ownerId});
        for (Object id : (Collection<?>) ids) {
            ContentValues v = new ContentValues();
            v.put(ownerColumn, ownerId);
            v.put(column, id.toString());
            // Duplicate ids are ignored: a list [3, 3, 5] leaves two rows, 3 and 5.
            db.insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /**
     * A photo (type 0, user) or article image (type 1) the device has to download: the provider
     * links it to its user or article, or updates the one there when this is newer.
     */
    void applyImage(int typeId, int refId, int documentId, String syncKey, long timestamp, long version) {
        ContentValues v = new ContentValues();
        // The reference id goes under the column the upsert URI expects for its kind, and its text
        // form is also stored as Code.
        v.put(typeId == 0 ? "_userId" : "_articleId", refId);
        v.put("SyncKey", syncKey);
        v.put("Code", String.valueOf(refId));
        v.put("TypeId", typeId);
        // Every image arrives with state 2 and the server's document id; the row stays pending
        // download on the device.
        v.put("StateId", 2);
        v.put("ServerDocumentId", documentId);
        v.put("ImageTimestamp", timestamp);
        v.put("DbVersion", version);
        // Both kinds go through provider.update with an upsert URI, which inserts the image when
        // there is none.
        provider.update((typeId == 0 ? IridayProvider.UriTarget.USER_IMAGE_UPSERT : IridayProvider.UriTarget.ARTICLE_IMAGE_UPSERT).getUri(), v, null, null);
    }

    /** The remote settings are kept in "settingPrefs" under their field names. */
    static void saveSettings(Models$SettingsModel settings) {
        // Every public field of the settings model is written, so a field the server sends as null
        // removes the stored value.
        SharedPreferences.Editor e = MyApplication.appContext.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE).edit();
        try {
            for (Field f : Models$SettingsModel.class.getFields()) {
                Object value = f.get(settings);
                if (value == null) e.remove(f.getName());
                else if (value instanceof Boolean) e.putBoolean(f.getName(), (Boolean) value);
                else if (value instanceof Integer) e.putInt(f.getName(), (Integer) value);
                else e.putString(f.getName(), value.toString());
            }
            // the PIN keypad reads the users' PIN (Badge) length as "pinLenght"
            if (settings.badgeLength != null) e.putInt("pinLenght", settings.badgeLength);
        } catch (IllegalAccessException ex) {
            // On a reflection failure the edits made so far are still committed below.
            ErrorLogger.saveException(ex, true);
        }
        // commit writes synchronously, so the settings are stored before executeSync goes on.
        e.commit();
    }

    // ---------------------------------------------------------------- field <-> column

    String tableFor(String base) {
        // A base with no entry in IN_TABLES becomes "t" + base; a null result tells callers to
        // skip the list.
        String table = IN_TABLES.containsKey(base) ? IN_TABLES.get(base) : "t" + base;
        // columns() is empty for a table SQLite does not know, so unknown lists are detected
        // without a separate query.
        return columns(table).isEmpty() ? null : table;
    }

    /** Column name -> declared type of a table (empty when the table does not exist). */
    Map<String, String> columns(String table) {
        Map<String, String> cols = columnTypes.get(table);
        if (cols == null) {
            cols = new HashMap<>();
            // Each entry stores the upper-cased declared type, with " PK" added for primary key
            // columns; keyColumns and toValues read these suffixes and prefixes.
            try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                while (c.moveToNext()) {
                    cols.put(c.getString(c.getColumnIndexOrThrow("name")),
                            c.getString(c.getColumnIndexOrThrow("type")).toUpperCase() + (c.getInt(c.getColumnIndexOrThrow("pk")) > 0 ? " PK" : ""));
                }
            }
            // Tables that do not exist are cached as empty maps too, so they are looked up only
            // once.
            columnTypes.put(table, cols);
        }
        return cols;
    }

    static String columnName(String table, Field f) {
        String n = f.getName();
        // A renamed column wins; otherwise the first letter is upper-cased ("articleStageId"
        // becomes "ArticleStageId") and names starting with "_", as "_id", stay as they are.
        if (FIELD_COLUMNS.containsKey(table + "." + n)) return FIELD_COLUMNS.get(table + "." + n);
        return n.startsWith("_") ? n : Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }

    ContentValues toValues(String table, Object record) throws ReflectiveOperationException {
        ContentValues v = new ContentValues();
        Map<String, String> cols = columns(table);
        for (Field f : allFields(record.getClass())) {
            String column = columnName(table, f);
            // Fields without a column in the table are dropped, so a model may carry more data
            // than the table keeps.
            if (!cols.containsKey(column)) continue;
            Object value = f.get(record);
            // The declared type decides how a numeric string is stored: in an INTEGER column it
            // goes through DbUtils.parseDbValue, otherwise as text.
            boolean integer = cols.get(column).startsWith("INTEGER");
            if (value == null) v.putNull(column);
            else if (value instanceof Boolean) v.put(column, (Boolean) value ? 1 : 0);
            else if (value instanceof BigDecimal) v.put(column, DbUtils.toDbValue((BigDecimal) value));
            else if (value instanceof Double || value instanceof Float) v.put(column, ((Number) value).doubleValue());
            else if (value instanceof Number) v.put(column, ((Number) value).longValue());
            else if (value instanceof String && integer && isNumber((String) value)) v.put(column, DbUtils.parseDbValue((String) value));
            else if (!(value instanceof Collection)) v.put(column, value.toString());
        }
        return v;
    }

    <T> T fromRow(String table, Cursor c, Class<T> type) throws ReflectiveOperationException {
        // The model type needs a no-argument constructor; fields with no column in the row, or a
        // null value, keep their defaults.
        T record = type.getDeclaredConstructor().newInstance();
        Map<String, String> cols = columns(table);
        for (Field f : allFields(type)) {
            int i = c.getColumnIndex(columnName(table, f));
            if (i < 0 || c.isNull(i)) continue;
            Class<?> t = f.getType();
            if (t == int.class || t == Integer.class) f.set(record, c.getInt(i));
            else if (t == long.class || t == Long.class) f.set(record, c.getLong(i));
            else if (t == double.class || t == Double.class) f.set(record, c.getDouble(i));
            else if (t == float.class || t == Float.class) f.set(record, c.getFloat(i));
            else if (t == boolean.class || t == Boolean.class) f.set(record, c.getInt(i) != 0);
            else if (t == BigDecimal.class) f.set(record, DbUtils.toDecimal(c.getLong(i)));
            else if (t == String.class) f.set(record, cols.get(columnName(table, f)).startsWith("INTEGER") && c.getType(i) == Cursor.FIELD_TYPE_INTEGER
                    ? DbUtils.toDecimal(c.getLong(i)).toPlainString() : c.getString(i));
        }
        return record;
    }

    /** Where a record is the same row: its sync key, else the table's primary key columns. */
    String keyWhere(String table, ContentValues v) {
        // Joins the key columns as "A = ? AND B = ?"; keyArgs walks the same cached map in the
        // same order, so arguments line up with the placeholders.
        StringBuilder where = new StringBuilder();
        for (String column : keyColumns(table, v)) where.append(where.length() == 0 ? "" : " AND ").append(column).append(" = ?");
        return where.toString();
    }

    String[] keyArgs(String table, ContentValues v) {
        ArrayList<String> args = new ArrayList<>();
        // Values are taken as strings from the same values keyWhere was built from.
        for (String column : keyColumns(table, v)) args.add(v.getAsString(column));
        return args.toArray(new String[0]);
    }

    ArrayList<String> keyColumns(String table, ContentValues v) {
        ArrayList<String> keys = new ArrayList<>();
        Map<String, String> cols = columns(table);
        // A table with a SyncKey column and a record carrying a sync key is matched by that key
        // alone, even when it also has a primary key.
        if (cols.containsKey("SyncKey") && v.get("SyncKey") != null) {
            keys.add("SyncKey");
            return keys;
        }
        // Otherwise every primary key column is used, as both columns of a two-column key.
        for (Map.Entry<String, String> e : cols.entrySet()) {
            if (!e.getValue().endsWith(" PK")) continue;
            // A record without its key is only inserted.
            if (v.get(e.getKey()) == null) return new ArrayList<>();
            keys.add(e.getKey());
        }
        return keys;
    }

    static ArrayList<Field> allFields(Class<?> type) {
        ArrayList<Field> fields = new ArrayList<>();
        // Walks from the type up to Object, so inherited fields are included after the type's own.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Static and synthetic fields are left out so that only per-record data is mapped.
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
                // Private fields are made accessible, since the models are read and written by
                // reflection.
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    static boolean isNumber(String s) {
        try {
            // Any string BigDecimal accepts counts, as "12.5", "-3" or "1E3"; "abc" does not.
            new BigDecimal(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    static Class<?> elementType(Field f) {
        // The first generic argument of a list field, as String for ArrayList<String>; this
        // expects the field to be declared with a type argument.
        return (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
    }

    static Object fieldValue(Object record, String name) throws ReflectiveOperationException {
        // A name that no field has gives null, so a missing field is treated like an empty value:
        // link skips it and the null checks in applyRecord skip it too.
        for (Field f : allFields(record.getClass())) if (f.getName().equals(name)) return f.get(record);
        return null;
    }

    static String fieldString(Object record, String name) throws ReflectiveOperationException {
        // Null stays null instead of becoming "null", so fieldString can be used directly as a key
        // or a value.
        Object value = fieldValue(record, name);
        return value == null ? null : value.toString();
    }
}
