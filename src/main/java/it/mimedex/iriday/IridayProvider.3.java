package it.mimedex.iriday;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import java.util.HashMap;

import unnamed.IridayDatabaseHelper;
import unnamed.KeyDispatcher;

public class IridayProvider extends ContentProvider
{

    public enum DbCommand {
        FLUSH_DB, CLOSE_DB, RESET_DB, CLEAN_DB_EXCEPT_ERRORS, PING, ANALYZE_DB, OPTIMIZE_DB
    }

    public static final SparseArray<UriTarget> targetsByCode;
    public static final UriMatcher uriMatcher;

    public IridayDatabaseHelper dbHelper;

    public enum WriteMode {NONE, UPDATE, INSERT}

    @Override
    public final Uri insert(Uri uri, ContentValues values)
    {
        int uriCode = uriMatcher.match(uri);

        if (uriCode == -1)
        {
            KeyDispatcher.reject(uri, "Uri sconosciuto: ");
            return null;
        }

        UriTarget destTable = targetsByCode.get(uriCode);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        long rowId = -1L;

        // the cases are UriTarget ordinals
        switch (destTable.ordinal())
        {
            case 263:
            {
                long userId = values.getAsLong("UserId");
                long dbVersion = values.getAsLong("DbVersion");
                Long entryTimestamp = values.getAsLong("EntryTimestamp");
                long entryTimestampValue = entryTimestamp;

                String[] attendanceCols = {"_id", "EntryTimestamp", "ExitTimestamp"};
                String attendanceSelection = "UserId = " + userId + " AND DbVersion > " + dbVersion
                        + " AND EntryTimestamp > " + entryTimestampValue;

                Cursor cursor = null;
                WriteMode attendanceWriteMode;
                String updSelection;
                try
                {
                    // the first later attendance of the user with a newer db version takes over this entry time
                    cursor = database.query("tAttendances", attendanceCols, attendanceSelection, null, null, null, "EntryTimestamp", "1");
                    if (cursor != null && cursor.moveToNext())
                    {
                        updSelection = "_id = " + cursor.getInt(cursor.getColumnIndex("_id"));
                        attendanceWriteMode = WriteMode.UPDATE;
                    }
                    else
                    {
                        attendanceWriteMode = WriteMode.INSERT;
                        updSelection = null;
                    }
                }
                finally
                {
                    if (cursor != null) cursor.close();
                }
                switch (attendanceWriteMode) {
                    case INSERT:
                        rowId = insertOrReplace(database, "tAttendances", values, false);
                        break;

                    case UPDATE:
                        ContentValues cvs = new ContentValues();
                        cvs.put("EntryTimestamp", entryTimestamp);
                        rowId = upsertRows(database, "tAttendances", cvs, updSelection, null, false);
                        break;
                }
                break;
            }

            case 266:
            {
                Long storedTimestamp = null;
                Long documentTimestamp = values.getAsLong("DocumentTimestamp");
                String syncKey = values.getAsString("SyncKey");
                String[] documentCols = {"DocumentTimestamp"};
                String documentSelection = "SyncKey = ?";
                String[] documentSelectionArgs = {String.valueOf(syncKey)};

                Cursor cursor = null;
                try
                {
                    cursor = database.query("tDocuments", documentCols, documentSelection, documentSelectionArgs, null, null, null, "1");
                    if (cursor != null && cursor.moveToNext())
                    {
                        storedTimestamp = cursor.getLong(cursor.getColumnIndex("DocumentTimestamp"));
                    }
                }
                finally
                {
                    if (cursor != null) cursor.close();
                }
                if (storedTimestamp != null)
                {
                    if (documentTimestamp > storedTimestamp)
                    {
                        values.put("StateId", 2);
                    }
                    else
                    {
                        values.remove("DocumentTimestamp");
                    }
                    rowId = upsertRows(database, "tDocuments", values, documentSelection, documentSelectionArgs, false);
                    break;
                }
                rowId = insertOrReplace(database, "tDocuments", values, false);
                break;
            }

            case 267:
            {
                Long endTimestamp = values.getAsLong("EndTimestamp");
                String activitySelection = "SyncKey = ?";
                String[] activitySelectionArgs = {String.valueOf(values.getAsString("SyncKey"))};
                if (endTimestamp != null)
                {
                    rowId = upsertRows(database, "tActualActivities", values, activitySelection, activitySelectionArgs, true);
                    break;
                }

                long dbVersion = values.getAsLong("DbVersion");
                String[] activityCols = {"DbVersion"};
                Cursor cursor = null;
                WriteMode activityWriteMode;
                try
                {
                    cursor = database.query("tActualActivities", activityCols, activitySelection, activitySelectionArgs, null, null, null, "1");
                    if (cursor != null && cursor.moveToNext())
                    {
                        activityWriteMode = cursor.getLong(cursor.getColumnIndex("DbVersion")) <= dbVersion
                                ? WriteMode.UPDATE : WriteMode.NONE;
                    }
                    else
                    {
                        activityWriteMode = WriteMode.INSERT;
                    }
                }
                finally
                {
                    if (cursor != null) cursor.close();
                }
                switch (activityWriteMode) {
                    case INSERT:
                        rowId = insertOrReplace(database, "tActualActivities", values, false);
                        break;

                    case UPDATE:
                        rowId = upsertRows(database, "tActualActivities", values, activitySelection, activitySelectionArgs, false);
                        break;
                }
                break;
            }

            case 268:
                rowId = upsertAttributeValue(database, values, false);
                break;

            case 269:
                rowId = upsertAttributeValue(database, values, true);
                break;

            case 270:
            {
                long notificationId = values.getAsLong("NotificationId");
                long userId = values.getAsLong("UserId");
                Long readTimestamp = values.getAsLong("ReadTimestamp");

                String notificationTables = "tNotifications _no LEFT JOIN tNotificationTargetUsers _ta ON _no._id = _ta.NotificationId AND _ta.UserId = "
                        + userId;
                String notificationSelection = "_no._id = " + notificationId;
                Long storedReadTimestamp = null;
                String[] notificationCols = {"_ta.NotificationId", "_ta.ReadTimestamp"};

                Cursor cursor = null;
                boolean targetExists;
                boolean notificationExists;
                try
                {
                    cursor = database.query(notificationTables, notificationCols, notificationSelection, null, null, null, null, "1");
                    if (cursor != null && cursor.moveToNext())
                    {
                        targetExists = !cursor.isNull(cursor.getColumnIndex("NotificationId"));
                        if (!cursor.isNull(cursor.getColumnIndex("ReadTimestamp")))
                        {
                            storedReadTimestamp = cursor.getLong(cursor.getColumnIndex("ReadTimestamp"));
                        }
                        notificationExists = true;
                    }
                    else
                    {
                        notificationExists = false;
                        targetExists = false;
                    }
                }
                finally
                {
                    if (cursor != null) cursor.close();
                }
                if (notificationExists)
                {
                    if (!targetExists)
                    {
                        rowId = insertOrReplace(database, "tNotificationTargetUsers", values, false);
                    }
                    else if (readTimestamp != null && (storedReadTimestamp == null || readTimestamp >= storedReadTimestamp))
                    {
                        rowId = upsertRows(database, "tNotificationTargetUsers", values,
                                "NotificationId = " + notificationId + " AND UserId = " + userId, null, false);
                    }
                    else
                    {
                        rowId = 0L;
                    }
                }
                break;
            }

            default:
            {
                String paramReplace = uri.getQueryParameter("replace");
                boolean replace = paramReplace != null && paramReplace.toLowerCase().equals("true");
                rowId = insertOrReplace(database, destTable.target, values, replace);
                break;
            }
        }
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public final boolean onCreate()
    {
        dbHelper = new IridayDatabaseHelper(getContext(), "db.sqlite", null, 79);
        dbHelper.setWriteAheadLoggingEnabled(true);
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Cursor c = null;
        int uriCode;

        uriCode = uriMatcher.match(uri);

        if (uriCode == -1)
        {
            KeyDispatcher.reject(uri, "Uri sconosciuto: ");
        }
        else
        {
            boolean distinct = false;

            String distinctParam = uri.getQueryParameter("distinct");
            if (distinctParam != null && distinctParam.toLowerCase().equals("true"))
                distinct = true;

            String limitParam = uri.getQueryParameter("limit");
            String offsetParam = uri.getQueryParameter("offset");

            String limit = "";

            if (!TextUtils.isEmpty(limitParam)) {
                limit = limitParam;
                if (!TextUtils.isEmpty(offsetParam)) limit += " ";
            }
            if (!TextUtils.isEmpty(offsetParam)) {
                limit += "OFFSET " + offsetParam;
            }
            if (TextUtils.isEmpty(limit)) limit = null;

            SQLiteDatabase database = dbHelper.getWritableDatabase();

            UriTarget destTable = (targetsByCode.get(uriMatcher.match(uri)));

            String table = destTable.target;

            String param_locale = uri.getQueryParameter("locale");
            if (param_locale != null) table = String.format(table, param_locale);

            // the cases are UriTarget ordinals
            switch (destTable.ordinal())
            {
                case 0:
                    KeyDispatcher.reject(uri, "Operazione non consentita per questo uri: ");
                    break;

                case 1:
                    c = database.rawQuery(selection, null);
                    break;

                // these only tell whether a matching row exists
                case 192:
                case 193:
                case 194:
                case 199:
                case 221:
                case 223:
                case 224:
                case 232:
                case 238:
                case 244:
                case 254:
                case 255:
                    String finalSelect = "SELECT EXISTS (SELECT 1 FROM " + table + (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection) + ") AS _exists";
                    c = database.rawQuery(finalSelect, null);
                    break;

                default:
                    c = database.query(distinct, table, projection, selection, selectionArgs, null, null, sortOrder, limit);
                    break;
            }
        }
        return c;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int result = 0;
        int uriCode;

        uriCode = uriMatcher.match(uri);

        if (uriCode == -1)
        {
            KeyDispatcher.reject(uri, "Uri sconosciuto: ");
        }
        else
        {
            UriTarget destTable = targetsByCode.get(uriCode);

            String paramUpsert = uri.getQueryParameter("upsert");
            boolean upsert = paramUpsert != null && paramUpsert.toLowerCase().equals("true");

            SQLiteDatabase database = dbHelper.getWritableDatabase();

            // the cases are UriTarget ordinals
            switch (destTable.ordinal())
            {
                case 0:
                case 270:
                    KeyDispatcher.reject(uri, "Operazione non consentita per questo uri: ");
                    break;

                case 264:
                {
                    long userId = values.getAsLong("_userId");
                    long userPhotoTimestamp = values.getAsLong("ImageTimestamp");

                    String userSelection = "tUsers._id = " + userId;
                    String[] userCols = new String[] {
                            "tImages._id AS _imageId",
                            "tImages.ImageTimestamp",
                    };
                    Cursor cPhoto = null;
                    String updSelection = null;
                    WriteMode userPhotoWriteMode = WriteMode.NONE;

                    try
                    {
                        cPhoto = database.query("tUsers LEFT JOIN tImages ON tUsers.PhotoId = tImages._id", userCols, userSelection, null, null, null, null);
                        if (cPhoto != null) {
                            if (cPhoto.moveToNext())
                            {
                                //se esiste ma non c'è lo foto, inserisco, altrimenti, se è più recente, aggiorno
                                if (cPhoto.isNull(cPhoto.getColumnIndex("_imageId"))) {

                                    userPhotoWriteMode = WriteMode.INSERT;
                                } else {
                                    long timestamp = cPhoto.getLong(cPhoto.getColumnIndex("ImageTimestamp"));
                                    if (userPhotoTimestamp > timestamp)
                                    {
                                        int imageId = cPhoto.getInt(cPhoto.getColumnIndex("_imageId"));
                                        updSelection = "_id = " + imageId;
                                        userPhotoWriteMode = WriteMode.UPDATE;
                                    }
                                }
                            }
                        }
                    }
                    finally
                    {
                        if (cPhoto != null) cPhoto.close();
                    }
                    switch (userPhotoWriteMode) {
                        case INSERT:
                            String syncKeyToDelete = values.getAsString("SyncKey");
                            if (!TextUtils.isEmpty(syncKeyToDelete))
                            {
                                database.delete("tImages", "SyncKey = ?", new String[] {syncKeyToDelete});
                            }

                            database.beginTransaction();
                            try
                            {
                                insertUserImage(database, values);
                                database.setTransactionSuccessful();
                            }
                            finally
                            {
                                database.endTransaction();
                            }
                            result = 1;
                            break;

                        case UPDATE:

                            try
                            {
                                values.remove("_userId");
                                result = database.update("tImages", values, updSelection, null);
                            }
                            catch (SQLException e1)
                            {
                                throw new SQLException(e1.getMessage() + " - " + ErrorInfo.buildUpdateSql("tImages", values, updSelection, null));
                            }
                            break;
                    }
                    break;
                }

                case 265:
                {
                    long articleId = values.getAsLong("_articleId");
                    long articlePhotoTimestamp = values.getAsLong("ImageTimestamp");

                    String articleSelection = "tArticles._id = " + articleId;
                    String[] articleCols = new String[] {
                            "tImages._id AS _imageId",
                            "tImages.ImageTimestamp",
                    };
                    Cursor cPhotoArt = null;
                    String updSelectionArt = null;
                    WriteMode articlePhotoWriteMode = WriteMode.NONE;

                    try {
                        cPhotoArt = database.query("tArticles LEFT JOIN tImages ON tArticles.ImageId = tImages._id", articleCols, articleSelection, null, null, null, null);
                        if (cPhotoArt != null) {
                            if (cPhotoArt.moveToNext())
                            {
                                //se esiste ma non c'è lo foto, inserisco, altrimenti, se è più recente, aggiorno
                                if (cPhotoArt.isNull(cPhotoArt.getColumnIndex("_imageId"))) {

                                    articlePhotoWriteMode = WriteMode.INSERT;
                                } else {
                                    long timestamp = cPhotoArt.getLong(cPhotoArt.getColumnIndex("ImageTimestamp"));
                                    if (articlePhotoTimestamp > timestamp)
                                    {
                                        int imageId = cPhotoArt.getInt(cPhotoArt.getColumnIndex("_imageId"));
                                        updSelectionArt = "_id = " + imageId;
                                        articlePhotoWriteMode = WriteMode.UPDATE;
                                    }
                                }
                            }
                        }
                    }
                    finally
                    {
                        if (cPhotoArt != null) cPhotoArt.close();
                    }
                    switch (articlePhotoWriteMode) {
                        case INSERT:
                            String syncKeyToDelete = values.getAsString("SyncKey");
                            if (!TextUtils.isEmpty(syncKeyToDelete))
                            {
                                database.delete("tImages", "SyncKey = ?", new String[] {syncKeyToDelete});
                            }

                            database.beginTransaction();
                            try
                            {
                                insertArticleImage(database, values);
                                database.setTransactionSuccessful();
                            }
                            finally
                            {
                                database.endTransaction();
                            }
                            result = 1;
                            break;

                        case UPDATE:

                            try
                            {
                                values.remove("_articleId");
                                result = database.update("tImages", values, updSelectionArt, null);
                            }
                            catch (SQLException e1)
                            {
                                throw new SQLException(e1.getMessage() + " - " + ErrorInfo.buildUpdateSql("tImages", values, updSelectionArt, null));
                            }
                            break;
                    }

                    break;
                }

                case 234:
                {
                    HashMap<String, String> storesPathPrefixs = new HashMap<String, String>();
                    HashMap<String, Integer> storesIds = new HashMap<String, Integer>();
                    SparseArray<ContentValues> contentValuesById = new SparseArray<ContentValues>();

                    String[] storeColumns = {
                            "_id",
                            "Code",
                            "HierarchyString",
                            "ParentHierarchyString",
                    };

                    Cursor cursor = null;
                    try
                    {
                        // ordered by level, so every parent comes before its children
                        cursor = database.query("tStores", storeColumns, null, null, null, null, "Level");
                        if (cursor != null)
                        {
                            while (cursor.moveToNext())
                            {
                                int id = cursor.getInt(cursor.getColumnIndex("_id"));

                                ContentValues cvs = new ContentValues();
                                contentValuesById.put(id, cvs);

                                String code = cursor.getString(cursor.getColumnIndex("Code")).replaceAll("%", "%%");
                                String currentHierarchyString = cursor.getString(cursor.getColumnIndex("HierarchyString"));
                                storesIds.put(currentHierarchyString, id);

                                String formattedPathPrefix;
                                String parentHierarchyString = cursor.getString(cursor.getColumnIndex("ParentHierarchyString"));
                                Integer parentIdNullable;
                                if (parentHierarchyString != null) {

                                    parentIdNullable = storesIds.get(parentHierarchyString);

                                    ContentValues parentContentValues = contentValuesById.get(parentIdNullable.intValue());
                                    parentContentValues.put("HasDescendants", true);

                                    String parentPathPrefix = storesPathPrefixs.get(parentHierarchyString);
                                    if (parentPathPrefix == null)
                                    {
                                        ErrorLogger.logError("Dati incoerenti", "Parent mancante per lo store " + id, "DbStatics", "storesDenormalization");
                                    }
                                    else
                                    {
                                        parentPathPrefix.replaceAll("%", "%%");
                                    }

                                    formattedPathPrefix = parentPathPrefix + "%1$s";
                                }
                                else
                                {
                                    formattedPathPrefix = "";
                                    parentIdNullable = null;
                                }

                                cvs.put("PathPrefixFormatted", formattedPathPrefix);

                                String pathPrefix = formattedPathPrefix + code;
                                storesPathPrefixs.put(currentHierarchyString, pathPrefix);
                                cvs.put("Path", String.format(pathPrefix, " > "));

                                cvs.put("ParentId", parentIdNullable);
                                cvs.put("HasDescendants", false);
                            }
                        }
                    }
                    finally
                    {
                        if (cursor != null) cursor.close();
                    }

                    for (int x = 0; x < contentValuesById.size(); x++)
                    {
                        int id = contentValuesById.keyAt(x);
                        ContentValues v = contentValuesById.valueAt(x);
                        database.update("tStores", v, "_id = " + id, null);
                    }

                    result = -1;
                    break;
                }

                case 262:
                {
                    String sqlInitial =
                        "UPDATE tNotificationTargetUsers SET IsServerLastNotification = 1 " +
                        " WHERE EXISTS ("+
                           "SELECT * FROM "+
                           " ("+
                           " SELECT "+
                              " _ta.NotificationId AS NotificationId"+
                              " , _ta.UserId AS UserId"+
                              " , _no.ShowingTimestamp AS ShowingTimestamp "+
                           " FROM tNotificationTargetUsers _ta "+
                           " JOIN tNotifications _no ON _ta.NotificationId = _no._id"+
                           ") AS _t1 "+
                           " JOIN ("+
                           " SELECT UserId AS UserId"+
                              " , COUNT(*) AS Count"+
                           " FROM tNotificationTargetUsers"+
                           " GROUP BY UserId"+
                           " ) AS _co ON _t1.UserId = _co.UserId"+
                           " LEFT OUTER JOIN  ("+
                           " SELECT "+
                              " _ta.NotificationId AS NotificationId"+
                              " , _ta.UserId AS UserId"+
                              " , _no.ShowingTimestamp AS ShowingTimestamp "+
                           " FROM tNotificationTargetUsers _ta "+
                           " JOIN tNotifications _no ON _ta.NotificationId = _no._id"+
                           ") AS _t2 ON _t1.UserId = _t2.UserId "+
                           " AND (_t1.ShowingTimestamp > _t2.ShowingTimestamp OR (_t1.ShowingTimestamp = _t2.ShowingTimestamp AND _t1.NotificationId > _t2.NotificationId))"+
                           " WHERE _t2.UserId IS NULL AND _co.Count < ?"
                           + " AND _t1.UserId = tNotificationTargetUsers.UserId"+
                           " AND _t1.Notificationid = tNotificationTargetUsers.NotificationId)"

                        ;
                    String countLimit = uri.getQueryParameter("int1");
                    database.execSQL(sqlInitial, new Object[] {countLimit == null ? null : Double.valueOf(countLimit)});
                    result = -1;
                    break;
                }

                default:
                    result = upsertRows(database, destTable.target, values, selection, selectionArgs, upsert);
                    break;
            }
        }
        return result;
    }

    @Override
    public final String getType(Uri uri)
    {
        return null;
    }
}
