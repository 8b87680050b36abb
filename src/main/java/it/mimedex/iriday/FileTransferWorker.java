/*
 * Runs as a WorkManager worker that takes one pending file row from the app's content provider and
 * moves it over HTTP, either downloading it into local storage or uploading it as a multipart
 * POST. doWork reads the direction from the "transferType" input, then walks an ordered category
 * list. It starts at a static cursor shared by every worker and queries one eligible row at a
 * time, skipping keys already in flight. The chosen item is added to activeDownloads or
 * activeUploads and more workers are enqueued through scheduleWork before the transfer runs.
 * handleDownload and handleUpload call download or upload, then record the outcome under
 * transferLock. They raise TransferAttempt or mark the row, rewind the shared cursor when a retry
 * is still allowed, and drop the item from the active set. DbSchema.stageLock is held while a
 * finished transfer checks its record and writes the new state.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import it.mimedex.iriday.serverquery.Models$Document;
import it.mimedex.iriday.serverquery.Models$DocumentBase;
import it.mimedex.iriday.serverquery.Models$ToBeUploadedArticleImageData;
import it.mimedex.iriday.serverquery.Models$ToBeUploadedUserPhotoData;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.gson.Gson;

import unnamed.ApiEndpoint;
import unnamed.AuthRejectedException;
import unnamed.AuthStatics;
import unnamed.DebugLog;
import unnamed.DeviceInfo;
import unnamed.FileNameUtil;
import unnamed.ImageFiles;
import unnamed.NoConnectionException;
import unnamed.StorageDir;
import unnamed.SyncResult;
import unnamed.TokenParseException;
import unnamed.TokenUnavailableException;

public class FileTransferWorker extends Worker {

    /**
     * Static, so every worker instance shares it; it guards cursors, both active sets and the
     * outcome bookkeeping in handleDownload and handleUpload, so selecting a row and marking it
     * active happen as one step.
     */
    public static final Object transferLock = new Object();
    /**
     * Serializes scheduleWork, so the check of each unique work name and the enqueue that follows
     * are not interleaved between concurrent callers.
     */
    public static final Object enqueueLock = new Object();

    /**
     * Scratch directory, created in the static block; each transfer writes to a file here named by
     * a random UUID and deletes it in its finally block.
     */
    public static final String tempDirectory;

    /**
     * One connection per worker instance; a retry disconnects the previous one before opening a
     * new one, and the finally blocks of download and upload disconnect it.
     */
    public HttpURLConnection connection = null;

    /**
     * Holds downloadIndex and uploadIndex, positions into the categories array of the matching
     * direction; doWork moves them forward past empty categories, and in this class only the
     * handle methods move them back.
     */
    public static final FileTransferState cursors = new FileTransferState();

    public enum TransferType {
        DOWNLOAD, UPLOAD
    }
    /**
     * Set at the start of doWork from the input data and read again by the handle methods to
     * choose which shared cursor to rewind.
     */
    public TransferType transferType;

    /**
     * Built fresh in doWork for the current direction; the shared cursor values index into this
     * array, so they mean different categories for downloads and uploads.
     */
    public FileCategory[] categories;

    public final ContentResolver resolver;

    /**
     * Hold the keys returned by FileTransferItem.key() for items currently being transferred;
     * buildExcludedKeys reads their category and path fields to keep doWork from picking the same
     * row twice.
     */
    public static final HashSet activeDownloads = new HashSet<>();
    public static final HashSet activeUploads = new HashSet<>();

    /**
     * Declaration order matches the download order built in doWork; a category decides which
     * provider URI, selection and projection doWork uses.
     */
    public enum FileCategory {
        PIN_COVER, QUIZ_IMAGES, USER_IMAGES, ARTICLE_IMAGES, DOCUMENTS
    }

    /**
     * Outcomes of download and upload; the handle methods map each one to a database update, so
     * SUCCESSO needs no update there because download and upload write the final state themselves.
     */
    public enum TransferResult {
        NULL, SUCCESSO, BROKEN, CANCELLED, CONNESSIONE_ASSENTE, DISPOSITIVO_NON_REGISTRATO, SOFT_ERROR, HARD_ERROR, UPLOAD_FAIL, PARSE_EXCEPTION
    }

    static {
        // Runs once when the class loads, so the temp directory exists before any worker writes
        // into it.
        DebugLog.makeLogTag("FileTransfWork");
        tempDirectory = StorageDir.FILE_TRANSFER_TEMP.getPath();
        new File(FileTransferWorker.tempDirectory).mkdirs();
    }

    public FileTransferWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        // Uses the application context's resolver, not the worker's context, for every query and
        // update in this class.
        resolver = MyApplication.appContext.getContentResolver();
    }

    @Override
    public final Result doWork() {
        FileTransferItem item = null;
        // Enum.valueOf throws a NullPointerException when the input key is missing and an
        // IllegalArgumentException for an unknown name, so every request must carry "transferType"
        // set to DOWNLOAD or UPLOAD, as scheduleWork does.
        transferType = TransferType.valueOf(getInputData().getString("transferType"));
        if(transferType == TransferType.DOWNLOAD) {
            // Downloads drain categories in this order: pin covers, quiz images, user images,
            // article images, then all other documents.
            categories = new FileCategory[] {
                    FileCategory.PIN_COVER,
                    FileCategory.QUIZ_IMAGES,
                    FileCategory.USER_IMAGES,
                    FileCategory.ARTICLE_IMAGES,
                    FileCategory.DOCUMENTS
            };
        } else {
            // Uploads use only three categories, so uploadIndex 0 means USER_IMAGES, 1 means
            // ARTICLE_IMAGES and 2 means DOCUMENTS.
            categories = new FileCategory[] {
                    FileCategory.USER_IMAGES,
                    FileCategory.ARTICLE_IMAGES,
                    FileCategory.DOCUMENTS
            };
        }
        // The query, the cursor move and the insert into the active set all happen under one lock;
        // a second worker arriving later therefore sees the first worker's key in the active set
        // and excludes that row.
        synchronized (transferLock) {
            int cursor;
            if(transferType == TransferType.DOWNLOAD) {
                cursor = cursors.downloadIndex;
            } else {
                cursor = cursors.uploadIndex;
            }
            // When the shared cursor has reached the end, no query runs and the worker ends
            // without a transfer until a failed item rewinds the cursor.
            if (cursor < categories.length) {
                FileCategory category;
                do {
                    category = categories[cursor];
                    Cursor dbCursor = null;
                    String selection = null;
                    String[] projection = null;
                    Uri uri = null;
                    String sortBy = null;
                    // Only keys of the same direction are excluded, so the same row could be
                    // downloaded and uploaded by different workers.
                    HashSet currentlyActiveTransfer = transferType == TransferType.DOWNLOAD ? activeDownloads : activeUploads;
                    // Null when no in-flight key belongs to this category, in which case no NOT IN
                    // clause is added.
                    String excludedKeys = buildExcludedKeys(currentlyActiveTransfer, category);
                    try {
                        switch (category) {
                            case PIN_COVER:
                            case QUIZ_IMAGES:
                            case DOCUMENTS: {
                                // All three categories read the documents provider and split rows
                                // by TableName: PinCover rows, the two quiz tables, and every
                                // other table.
                                if (category == FileCategory.PIN_COVER) {
                                    selection = "TableName = 'PinCover'";
                                } else if (category == FileCategory.QUIZ_IMAGES) {
                                    selection = "(TableName = 'tQuizQuestions' OR TableName = 'tQuizTopics')";
                                } else {
                                    selection = "TableName <> 'PinCover' AND TableName <> 'tQuizQuestions' AND TableName <> 'tQuizTopics'";
                                }
                                // Rows whose attempt count reached 2 are no longer picked; a row
                                // that failed softly once (0 to 1) is still eligible, after a
                                // second failure (1 to 2) it drops out.
                                selection += " AND TransferAttempt < 2";
                                // An upload needs a reference row id, because upload sends it to
                                // the server as referenceTableRowId.
                                if (transferType == TransferType.UPLOAD) {
                                    selection += " AND ReferenceTableRowId IS NOT NULL ";
                                }
                                // Downloads pick StateId 2 or 4 that are not links; uploads pick
                                // StateId 5. A download marked BROKEN gets StateId 4 with
                                // TransferAttempt 2, so the attempt filter keeps it out.
                                selection += transferType == TransferType.DOWNLOAD ?
                                        " AND (StateId = 2 OR StateId = 4) AND IsLink = 0" :
                                        " AND StateId = 5";
                                if (excludedKeys != null) {
                                    selection += " AND SyncKey NOT IN " + excludedKeys;
                                }

                                // Aliases map the document columns onto the same names the image
                                // query uses, so one block of reading code serves both; the
                                // constant 3 AS TypeId marks every document row with type 3.
                                projection = new String[]{
                                        "ReferenceTableRowId AS RefId",
                                        "ReferenceTableRowSyncKey AS RefSyncKey",
                                        "StateId AS StateId",
                                        "3 AS TypeId",
                                        "Path AS Path",
                                        "Path AS UploadPath",
                                        "TransferAttempt AS TransferAttempt",
                                        "DocumentTimestamp AS Timestamp",
                                        "ServerDocumentId AS ServerDocumentId",
                                        "FileMime AS MimeType",
                                        "SyncKey AS SyncKey",
                                        "CreatedUserId AS CREATED_USER_ID",
                                        "FileTitle AS FileTitle",
                                        "FileExtension AS FileExtension",
                                        "TableName AS TableName",
                                        "UploadToModel AS _uploadToModel",
                                        "DocumentTypologyId AS DocumentTypologyId"
                                };
                                // Orders StateId 5 first, then 2, then 4, then by insertion order;
                                // since the query is limited to one row, older rows are served
                                // first within a state.
                                sortBy = "CASE StateId WHEN 5 THEN 0  WHEN 2 THEN 1  WHEN 4 THEN 2 END , rowid";
                                // The limit query parameter asks the provider for a single row;
                                // only the first row is read in any case.
                                uri = IridayProvider.UriTarget.DOCUMENTS.getUri().buildUpon().appendQueryParameter("limit", "1").build();
                            }
                            break;
                            case USER_IMAGES:
                            case ARTICLE_IMAGES: {
                                // Same state and attempt rules as documents, but without the link
                                // or reference id conditions.
                                String condition = transferType == TransferType.DOWNLOAD ? "(StateId = 2 OR StateId = 4)" : "StateId = 5";
                                selection = condition + " AND TransferAttempt < 2";
                                if (excludedKeys != null) {
                                    selection += " AND SyncKey NOT IN " + excludedKeys;
                                }

                                // RefId comes from the users or articles table depending on
                                // category, and the document-only columns are returned as NULL so
                                // the cursor has the same shape as the document query.
                                projection = new String[]{
                                        category == FileCategory.USER_IMAGES ? "tUsers._id AS RefId" : "tArticles._id AS RefId",
                                        " NULL AS RefSyncKey",
                                        "tImages.StateId AS StateId",
                                        "tImages.TypeId AS TypeId",
                                        "tImages.Path AS Path",
                                        "tImages.FullSizeImagePath AS UploadPath",
                                        "tImages.TransferAttempt AS TransferAttempt",
                                        "tImages.ImageTimestamp AS Timestamp",
                                        "tImages.ServerDocumentId AS ServerDocumentId",
                                        "tImages.MimeType AS MimeType",
                                        "tImages.SyncKey AS SyncKey",
                                        "tImages.UpdateUserId AS CREATED_USER_ID",
                                        " NULL AS FileTitle",
                                        " NULL AS FileExtension",
                                        " NULL AS TableName",
                                        "tImages.UploadToModel AS _uploadToModel",
                                        " NULL AS DocumentTypologyId"
                                };
                                // Rows with StateId 4 sort after all other eligible rows, then by
                                // insertion order.
                                sortBy = "CASE tImages.StateId WHEN 4 THEN 1 ELSE 0 END, tImages.rowid";
                                uri = (category == FileCategory.USER_IMAGES ? IridayProvider.UriTarget.FOTO_UTENTI : IridayProvider.UriTarget.IMMAGINI_ARTICOLI).getUri().buildUpon().appendQueryParameter("limit", "1").build();
                            }
                            break;
                        }

                        // The selection is a complete SQL string built above, so no selection
                        // arguments are passed; excluded keys are escaped by buildExcludedKeys.
                        dbCursor = resolver.query(
                                uri, //table to query
                                projection, //columns to return
                                selection, //columns for the "where" clause
                                null, //values for the "where" clause
                                sortBy //sort order
                        );

                        // A missing cursor or an empty result leaves item null, which moves the
                        // cursor to the next category below.
                        if (dbCursor != null && dbCursor.moveToNext()) {
                            item = new FileTransferItem();
                            item.category = category;
                            // Saved so a failed transfer can move the shared cursor back to this
                            // category.
                            item.categoryIndex = cursor;

                            item.transferAttempt = dbCursor.getInt(dbCursor.getColumnIndex("TransferAttempt"));
                            item.syncKey = dbCursor.getString(dbCursor.getColumnIndex("SyncKey"));
                            dbCursor.getInt(dbCursor.getColumnIndex("StateId"));
                            // Image queries return NULL here, so the field keeps its default for
                            // images.
                            if(!dbCursor.isNull(dbCursor.getColumnIndex("DocumentTypologyId"))) {
                                item.documentTypologyId = dbCursor.getInt(dbCursor.getColumnIndex("DocumentTypologyId"));
                            }
                            item.documentTypeId = dbCursor.getInt(dbCursor.getColumnIndex("TypeId"));
                            if(!dbCursor.isNull(dbCursor.getColumnIndex("RefId"))) {
                                item.referenceTableRowId = dbCursor.getInt(dbCursor.getColumnIndex("RefId"));
                            }
                            dbCursor.getString(dbCursor.getColumnIndex("RefSyncKey"));
                            item.path = dbCursor.getString(dbCursor.getColumnIndex("Path"));
                            dbCursor.getString(dbCursor.getColumnIndex("UploadPath"));
                            item.fileTitle = dbCursor.getString(dbCursor.getColumnIndex("FileTitle"));
                            item.fileExtension = dbCursor.getString(dbCursor.getColumnIndex("FileExtension"));
                            item.tableName = dbCursor.getString(dbCursor.getColumnIndex("TableName"));
                            // UploadToModel is stored as an integer, and only the value 1 counts
                            // as true.
                            item.uploadToModel = dbCursor.getInt(dbCursor.getColumnIndex("_uploadToModel")) == 1;
                            item.timestamp = dbCursor.getLong(dbCursor.getColumnIndex("Timestamp"));

                            if(!dbCursor.isNull(dbCursor.getColumnIndex("CREATED_USER_ID"))) {
                                item.createdUserId = dbCursor.getInt(dbCursor.getColumnIndex("CREATED_USER_ID"));
                            }
                            item.serverDocumentId = dbCursor.getInt(dbCursor.getColumnIndex("ServerDocumentId"));
                            item.mimeType = dbCursor.getString(dbCursor.getColumnIndex("MimeType"));
                        }
                    } finally {
                        if(dbCursor != null) {
                            dbCursor.close();
                        }
                    }
                    // Before the lock is released, more workers are enqueued so other slots keep
                    // draining, and the key is marked active so concurrent workers skip this row.
                    if (item != null) {
                        scheduleWork(transferType);
                        if(transferType == TransferType.DOWNLOAD) {
                            activeDownloads.add(item.key());
                        } else {
                            activeUploads.add(item.key());
                        }
                    } else {
                        // Nothing eligible in this category: the shared cursor advances and the
                        // loop tries the next one. For example, a download cursor at 0 with no pin
                        // covers moves to 1, quiz images, in the same pass.
                        if(transferType == TransferType.DOWNLOAD) {
                            cursor = ++cursors.downloadIndex;
                        } else {
                            cursor = ++cursors.uploadIndex;
                        }
                    }
                } while (item == null && cursor < categories.length);
            }
        }
        // The transfer runs outside transferLock, so other workers can select and transfer
        // different rows at the same time.
        if (item != null) {
            if (transferType == TransferType.DOWNLOAD) {
                handleDownload(item);
            } else {
                handleUpload(item);
            }
        }
        // Success is returned even when nothing was found or the transfer failed; retries come
        // from the TransferAttempt count, the rewound cursor and the scheduleWork calls, not from
        // WorkManager's retry.
        return Result.success();
    }

    /**
     * Builds a parenthesized SQL list of escaped key paths for one category, used by doWork as
     * SyncKey NOT IN. For keys (DOCUMENTS, "k1") and (USER_IMAGES, "k2") with category DOCUMENTS
     * it returns ('k1'). It returns null for a null or empty set or when no key matches, so the
     * caller never builds an empty "IN ()". The cast assumes every element is a FileTransferKey;
     * any other element type throws ClassCastException.
     */
    public static String buildExcludedKeys(HashSet keys, FileCategory category) {
        if(keys != null && !keys.isEmpty()) {
            StringBuilder excludedKeys = new StringBuilder();
            excludedKeys.append("(");
            boolean needsComma = false;
            boolean found = false;
            for (FileTransferKey key : (HashSet<FileTransferKey>) keys) {
                if (key.category == category) {
                    // sqlEscapeString wraps the value in single quotes and doubles any inner
                    // quote; String.valueOf turns a null path into the text "null".
                    excludedKeys.append(needsComma ? "," : "").append(DatabaseUtils.sqlEscapeString(String.valueOf(key.path)));
                    needsComma = true;
                    found = true;
                }
            }
            excludedKeys.append(")");
            return found ? excludedKeys.toString() : null;
        }
        return null;
    }

    /**
     * Keeps a fixed number of unique work names per direction: three for downloads (fileDownload_0
     * to fileDownload_2) and one for uploads (upload_0). For each name it enqueues a new request
     * unless work under that name is already enqueued or blocked. The download limit therefore
     * caps how many download workers can be waiting at once.
     */
    public static void scheduleWork(TransferType type) {
        String uniquePrefix;
        int transfersLimit;
        if(type == TransferType.DOWNLOAD) {
            uniquePrefix = "fileDownload_";
            transfersLimit = 3;
        } else {
            uniquePrefix = "upload_";
            transfersLimit = 1;
        }
        WorkManager workManager = WorkManager.getInstance(MyApplication.appContext);
            synchronized (enqueueLock) {
                for (int n = 0; n < transfersLimit; n++) {
                    String uniqueWorkName = uniquePrefix + n;
                    try {
                        // get() blocks until WorkManager answers; it runs while holding
                        // enqueueLock, and when called from doWork also while holding
                        // transferLock.
                        List<WorkInfo> statuses = workManager.getWorkInfosForUniqueWork(uniqueWorkName).get();
                        // RUNNING is not checked. A slot whose only worker is running counts as
                        // free and gets another request.
                        boolean pending = false;
                        for (WorkInfo info : statuses) {
                            pending |= info.getState() == WorkInfo.State.ENQUEUED || info.getState() == WorkInfo.State.BLOCKED;
                        }
                        // work with this name is already pending
                        if (pending) {
                            continue;
                        }
                    } catch (Exception e) {
                        // If the lookup fails, the error is logged and the request is still
                        // enqueued below.
                        ErrorLogger.saveException(e, true);
                    }
                    // Each request carries only the direction name, which doWork parses back with
                    // TransferType.valueOf.
                    OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(FileTransferWorker.class)
                            .setInputData(new Data.Builder().putString("transferType", type.name()).build())
                            .build();
                    // APPEND_OR_REPLACE chains the request after unfinished work under the same
                    // name, or starts a new chain when the previous work failed or was cancelled.
                    workManager.enqueueUniqueWork(uniqueWorkName, ExistingWorkPolicy.APPEND_OR_REPLACE, workRequest);
                }
            }
    }

    /**
     * Runs one download, then records the outcome under transferLock: a permanent failure marks
     * the row broken and broadcasts it, a transient failure raises TransferAttempt and may start a
     * sync, and any other outcome writes nothing here. Whatever the result, the item's key is
     * removed from activeDownloads, on both the normal and the exception path.
     */
    public final void handleDownload(FileTransferItem item) {
        try {
            TransferResult result = null;
            // Without a network the download is not tried, and the outcome is handled like any
            // other transient failure.
            if(!DeviceInfo.isNetworkConnected()) {
                result = TransferResult.CONNESSIONE_ASSENTE;
            } else {
                result = download(item);
            }

            ContentValues values = new ContentValues();

            synchronized (transferLock) {

                switch(result) {
                    case NULL: {
                        // NULL means download left its initial value without setting a result; it
                        // is only logged, and the row is left unchanged.
                        ErrorLogger.logError("Situazione non prevista", "DownloadRunnable transferEsitoEnum NULL", "it.mimedex.iriday.FileTransferWorker", "handleDownload");

                    }
                    break;

                    // Permanent failures set StateId 4 and TransferAttempt 2, which removes the
                    // row from doWork's query because of the TransferAttempt < 2 filter.
                    case BROKEN:
                    case PARSE_EXCEPTION: {
                        values.clear();
                        // documentTypeId 0 and 1 are image rows, which doWork reads from
                        // tImages.TypeId, and 3 is a document row; any other value throws.
                        switch(item.documentTypeId) {
                            case 0:
                            case 1: {
                                values.put("StateId", 4);
                                values.put("TransferAttempt", 2);
                                resolver.update(IridayProvider.UriTarget.IMAGES.getUri(), values, "SyncKey = ?", new String[]{item.syncKey});

                            }
                            break;
                            case 3: {
                                values.put("StateId", 4);
                                values.put("TransferAttempt", 2);
                                resolver.update(IridayProvider.UriTarget.DOCUMENTS.getUri(), values, "SyncKey = ?", new String[]{item.syncKey});
                            }
                            break;
                            default: {
                                throw new RuntimeException("documentTypeId " + item.documentTypeId + " non supportato");
                            }
                        }
                        // Listeners in the app get the new state 4 with the table name and the
                        // image reference id or the document sync key.
                        Intent intent = new Intent("it.mimedex.iriday.action.fileUpdated");
                        intent.putExtra("TYPE", toTypeCode(item.documentTypeId));
                        intent.putExtra("TABLE_NAME", item.tableName);
                        intent.putExtra("STATE_ID", 4);
                        switch(item.documentTypeId) {
                            case 0:
                            case 1: {
                                intent.putExtra("IMAGE_REF_ID", item.referenceTableRowId);
                            }
                            break;
                            case 3: {
                                intent.putExtra("DOCUMENT_SYNK_KEY", item.syncKey);
                            }
                            break;
                            default: {
                                throw new RuntimeException("documentTypeId " + item.documentTypeId + " non supportato");
                            }
                        }

                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(MyApplication.appContext);
                        localBroadcastManager.sendBroadcast(intent);

                    }
                    break;

                    // Transient failures raise the attempt count by one; the second such failure
                    // brings it to 2 and the row leaves the queue.
                    case CONNESSIONE_ASSENTE:
                    case DISPOSITIVO_NON_REGISTRATO:
                    case SOFT_ERROR: {
                        values.clear();
                        switch(item.documentTypeId) {
                            case 0:
                            case 1: {
                                values.put("TransferAttempt", ++item.transferAttempt);
                                resolver.update(IridayProvider.UriTarget.IMAGES.getUri(), values, "SyncKey = ?", new String[]{item.syncKey});
                            }
                            break;
                            case 3: {
                                values.put("TransferAttempt", ++item.transferAttempt);
                                resolver.update(IridayProvider.UriTarget.DOCUMENTS.getUri(), values, "SyncKey = ?", new String[]{item.syncKey});
                            }
                            break;
                            default: {
                                throw new RuntimeException("documentTypeId " + item.documentTypeId + " non supportato");
                            }
                        }
                        // A new sync is enqueued only when none is running and the last sync ended
                        // in SUCCESSO.
                        if(!MainSync.syncInProgress.isRunning()) {
                            if(new MainSync().getSyncResult() == SyncResult.SUCCESSO) {
                                new MainSync().enqueueSync(null, true);
                            }
                        }

                    }
                    break;

                    // SUCCESSO, CANCELLED and HARD_ERROR change no rows here; download already
                    // wrote the success state, and the other two leave TransferAttempt unchanged,
                    // so the row stays eligible.
                    default:
                        break;

                }
                // While the in-memory attempt count is below 2, the shared cursor moves back to
                // the item's category, never forward, so a later doWork looks there again. For
                // example, an item from category 1 failing from attempt 0 to 1 while downloadIndex
                // is 4 sets downloadIndex to 1. The BROKEN branch does not change
                // item.transferAttempt.
                if(result != TransferResult.SUCCESSO) {
                    if(item.transferAttempt < 2) {
                        if(transferType == TransferType.DOWNLOAD) {
                            if(cursors.downloadIndex > item.categoryIndex) {
                                cursors.downloadIndex = item.categoryIndex;
                            }
                        } else if(cursors.uploadIndex > item.categoryIndex) {
                            cursors.uploadIndex = item.categoryIndex;
                        }
                    }
                }
                // Removing an absent element from a HashSet does nothing, so the removals after
                // this block repeat it without effect.
                activeDownloads.remove(item.key());
            } //end synchronized
        } catch (Throwable th) {
            synchronized (transferLock) {
                activeDownloads.remove(item.key());
            }
            throw th;
        }
        synchronized (transferLock) {
            activeDownloads.remove(item.key());
        }
    }

    /**
     * Downloads one file into a fresh temp file and moves it to its final path. It then sets the
     * row to StateId 1 and broadcasts the change. The GET is retried once only after a 401, with a
     * token fetched again. Every exit closes the streams, disconnects and deletes the temp file in
     * finally, and each exception type maps to a TransferResult.
     */
    public final TransferResult download(FileTransferItem item) {
        TransferResult result = TransferResult.NULL;

        File temp;
        // Draws random UUID names until one does not exist yet in the temp directory.
        do {
            String uuid = UUID.randomUUID().toString();
            temp = new File(tempDirectory + File.separator + uuid);
        } while(temp.exists());

        OutputStream out = null;
        InputStream downloadStream = null;

        try {
            int downloadAttempt = 0;
            int responseCode = 0;

            // Runs at most twice: the only continue is after a first 401, and a second 401 returns
            // BROKEN from the switch below.
            while(true) {
                downloadAttempt++;

                // Token failures surface as TokenUnavailableException, AuthRejectedException or
                // TokenParseException and are mapped in the catch blocks.
                String token = AuthStatics.fetchAuthToken();

                String baseLink = "";
                // For an unknown type baseLink stays empty, so the URL becomes "/" plus the id,
                // which has no protocol; new URL then throws MalformedURLException, giving
                // HARD_ERROR.
                switch(item.documentTypeId) {
                    case 0: {
                        baseLink =  ApiEndpoint.PHOTO_DOWNLOAD_API_BASE.getUrl();
                    }
                    break;
                    case 1: {
                        baseLink =  ApiEndpoint.ARTICLE_IMAGE_DOWNLOAD_API_BASE.getUrl();
                    }
                    break;
                    case 3: {
                        baseLink =  ApiEndpoint.DOCUMENT_DOWNLOAD_API_BASE.getUrl();
                    }
                    break;
                    default: {

                    }
                    break;
                }
                String urlString = baseLink + "/" + item.serverDocumentId;
                URL connectUrl = new URL(urlString);
                // Closes the connection from the previous attempt before replacing it.
                if(connection != null) {
                    connection.disconnect();
                }
                connection = (HttpURLConnection) connectUrl.openConnection();
                // Both timeouts are 300000 ms, which is five minutes.
                connection.setReadTimeout(300000);
                connection.setConnectTimeout(300000);
                connection.setUseCaches(false);
                String bearerToken = AuthStatics.bearerHeader(token);
                connection.setRequestProperty("Authorization", bearerToken);
                connection.setDoInput(true);
                connection.setRequestMethod("GET");

                try {
                    // If reading the code throws, it is read again; a 401 is kept so the token
                    // refresh below can run, and any other code rethrows the IOException, which
                    // becomes SOFT_ERROR.
                    responseCode = connection.getResponseCode();
                } catch (IOException e) {
                    responseCode = connection.getResponseCode();
                    if(responseCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                        throw e;
                    }
                }

                try {
                    // Header fields are read only for their side effect; a failure here is logged
                    // and does not stop the download.
                    connection.getHeaderFields();
                } catch (Exception exception) {
                    ErrorLogger.log(exception);
                }

                // a redirect to another host or any 3xx answer is handled as code 1005
                if(!TextUtils.isEmpty(connectUrl.getHost()) && !TextUtils.isEmpty(connection.getURL().getHost()) && !connectUrl.getHost().equals(connection.getURL().getHost())) {
                    // After connecting, getURL() returns the address the connection ended on, so
                    // it differs from connectUrl only when a redirect was followed.
                    responseCode = 1005;
                }

                if(responseCode >= 300 && responseCode < 400) {
                    responseCode = 1005;
                }

                boolean needRetransfer = false;

                // 200 continues to the copy; 500 and the 1005 redirect marker are soft errors; 401
                // clears the cached token if it is still the one used and retries once; any other
                // code, such as 404, is BROKEN.
                switch(responseCode) {
                    case HttpURLConnection.HTTP_OK: {
                        break;
                    }
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    case 1005: {
                        result = TransferResult.SOFT_ERROR;
                        return result;
                    }
                    case HttpURLConnection.HTTP_UNAUTHORIZED: {
                        AuthStatics.clearTokenIfMatches(token);
                        if(downloadAttempt > 1) {
                            result = TransferResult.BROKEN;
                            return result;
                        }
                        needRetransfer = true;
                    }
                    break;
                    default: {
                        result = TransferResult.BROKEN;
                        return result;
                    }
                }

                if(responseCode == HttpURLConnection.HTTP_OK) {
                    String mimeType = connection.getContentType();

                    // Only image types are checked against the accepted image MIME types;
                    // documents are saved whatever their content type.
                    if((item.documentTypeId == 0 || item.documentTypeId == 1) && !ImageFiles.isAcceptedImageMimeType(mimeType)) {
                        result = TransferResult.BROKEN;
                        return result;
                    }

                    downloadStream = connection.getInputStream();

                    out = new FileOutputStream(temp);

                    byte[] buffer = new byte[8192];
                    int count;

                    // isStopped is checked before every read, so a cancelled worker stops within
                    // one 8192-byte buffer.
                    while((!isStopped()) && (count = downloadStream.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }

                    // Closed here so the file is complete before the rename; the second close in
                    // finally has no effect on a closed FileOutputStream.
                    out.flush();
                    out.close();

                    if(isStopped()) {
                        result = TransferResult.CANCELLED;
                        return result;
                    }

                    // The previous local file is deleted as soon as the copy finishes, before the
                    // record check and the rename below.
                    if(item.path != null) {
                        File oldFile = new File(item.path);
                        oldFile.delete();
                    }
                    String path = null;
                    // Images get a path built from the reference row id, the type code and the
                    // MIME type; documents get one built from the sync key.
                    switch(item.documentTypeId) {
                        case 0:
                        case 1: {
                            path = FileNameUtil.buildImagePath(Integer.toString(item.referenceTableRowId), toTypeCode(item.documentTypeId), mimeType);
                        }
                        break;
                        case 3: {
                            path = FileNameUtil.getDocumentPath(item.syncKey);
                        }
                        break;
                        default: {
                        }
                    }

                    // Holding stageLock keeps the record check, the rename and the update
                    // together, against any code that takes the same lock to change these tables.
                    synchronized (DbSchema.stageLock) {
                        // the record was removed meanwhile: nothing left to update
                        if(!existsInDatabase(item.documentTypeId, resolver, item.syncKey)) {
                            // Reporting SUCCESSO makes handleDownload write nothing and not rewind
                            // the cursor; the temp file is still deleted in finally.
                            result = TransferResult.SUCCESSO;
                            return result;
                        }
                        File inDestination = new File(path);
                        // Any existing destination is deleted first, because whether File.renameTo
                        // replaces an existing file depends on the platform.
                        inDestination.delete();
                        boolean renamed = temp.renameTo(inDestination);

                        // A failed rename is a HARD_ERROR; the temp file is removed in finally,
                        // and the row keeps its state and attempt count.
                        if(!renamed) {
                            ErrorLogger.logError("ERRORE", "Rename file temporaneo fallita", "it.mimedex.iriday.FileTransferWorker", "download");

                            result = TransferResult.HARD_ERROR;
                            return result;
                        }

                        // A stop request arriving after the rename leaves the file in place but
                        // the row unchanged, and CANCELLED is returned.
                        if(!isStopped()) {
                            ContentValues values = new ContentValues();
                            switch(item.documentTypeId) {
                                case 0:
                                case 1: {
                                    // Images also store the MIME type the server reported;
                                    // documents store only the state and the new path.
                                    values.put("StateId", 1);
                                    values.put("MimeType", mimeType);
                                    values.put("Path", path);
                                    resolver.update(IridayProvider.UriTarget.IMAGES.getUri(), values, "SyncKey = ?", new String[]{item.syncKey});
                                }
                                break;
                                case 3: {
                                    values.put("StateId", 1);
                                    values.put("Path", path);
                                    resolver.update(IridayProvider.UriTarget.DOCUMENTS.getUri(), values, "SyncKey = ?", new String[]{item.syncKey});
                                }
                                break;
                                default: {
                                    throw new RuntimeException("documentTypeId " + item.documentTypeId + " non supportato");
                                }
                            }
                            // The success broadcast carries the new path, state 1 and the record
                            // timestamp, plus the image reference id or the document sync key.
                            Intent intent = new Intent("it.mimedex.iriday.action.fileUpdated");
                            intent.putExtra("TYPE", toTypeCode(item.documentTypeId));
                            intent.putExtra("TABLE_NAME", item.tableName);
                            intent.putExtra("PATH", path);
                            intent.putExtra("STATE_ID", 1);
                            intent.putExtra("TIMESTAMP", item.timestamp);
                            switch(item.documentTypeId) {
                                case 0:
                                case 1: {
                                    intent.putExtra("IMAGE_REF_ID", item.referenceTableRowId);
                                }
                                break;
                                case 3: {
                                    intent.putExtra("DOCUMENT_SYNK_KEY", item.syncKey);
                                }
                                break;
                                default: {
                                    throw new RuntimeException("documentTypeId " + item.documentTypeId + " non supportato");
                                }
                            }

                            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(MyApplication.appContext);
                            localBroadcastManager.sendBroadcast(intent);

                            result = TransferResult.SUCCESSO;
                        } else {
                            result = TransferResult.CANCELLED;
                        }
                        return result;
                    }
                }

                // Only reached after a first 401, when needRetransfer is set, so the loop runs
                // again with a token fetched again.
                if(needRetransfer) {
                    if(downloadAttempt < 2) {
                        continue;
                    }

                    result = TransferResult.BROKEN;
                }
                return result;
            }
        } catch(MalformedURLException e) {
            result = TransferResult.HARD_ERROR;
            ErrorLogger.log(e);
        } catch(ProtocolException e) {
            result = TransferResult.HARD_ERROR;
            ErrorLogger.log(e);
        } catch(IOException e) {
            result = TransferResult.SOFT_ERROR;
        } catch(TokenUnavailableException e) {
            result = TransferResult.SOFT_ERROR;
        } catch(NoConnectionException e) {
            result = TransferResult.SOFT_ERROR;
        } catch(AuthRejectedException unauthorizedException) {
            result = TransferResult.DISPOSITIVO_NON_REGISTRATO;
        } catch(TokenParseException unparsableAuthRequest) {
            result = TransferResult.PARSE_EXCEPTION;
            ErrorLogger.log(unparsableAuthRequest);
        } finally {
            // Runs on every exit; after a successful rename the temp file no longer exists, so the
            // final delete does nothing.
            if(downloadStream != null) {
                try {
                    downloadStream.close();
                } catch(IOException e) {
                    ErrorLogger.log(e);
                }
            }
            if(out != null) {
                try {
                    out.close();
                } catch(IOException e) {
                    ErrorLogger.log(e);
                }
            }
            if(connection != null) {
                connection.disconnect();
            }
            temp.delete();
        }
        return result;
    }

    /**
     * Checks with a raw SELECT 1 by SyncKey whether the record still exists: tImages for types 0
     * and 1, tDocuments for type 3. An unknown type is logged and counts as absent. The key is
     * escaped, and a null key becomes the literal 'null', which matches no real key only if no row
     * stores that text.
     */
    public static boolean existsInDatabase(int documentTypeId, ContentResolver resolver, String syncKey) {

        String selectStatement = null;
        switch(documentTypeId) {
            case 0:
            case 1: {
                selectStatement = "SELECT 1 FROM tImages WHERE SyncKey = " + DatabaseUtils.sqlEscapeString(String.valueOf(syncKey));
            }
            break;
            case 3: {
                selectStatement = "SELECT 1 FROM tDocuments WHERE SyncKey = " + DatabaseUtils.sqlEscapeString(String.valueOf(syncKey));
            }
            break;
            default: {
                ErrorLogger.logError("documentTypeId " + documentTypeId + " non supportato");
                return false;
            }
        }

        return DbUtils.rawQueryExists(resolver, selectStatement);
    }

    /**
     * Runs one upload and records the outcome under transferLock. Only transient failures raise
     * TransferAttempt and may start a sync; UPLOAD_FAIL, PARSE_EXCEPTION, HARD_ERROR and CANCELLED
     * write nothing here, so such rows stay at StateId 5 with an unchanged count. The key is
     * removed from activeUploads on both the normal and the exception path.
     */
    public final void handleUpload(FileTransferItem item) {
        try {
            TransferResult result = null;
            if(!DeviceInfo.isNetworkConnected()) {
                result = TransferResult.CONNESSIONE_ASSENTE;
            } else {
                result = upload(item);
            }

            synchronized (transferLock) {

                // Unlike downloads, no outcome marks the row broken, so an upload the server keeps
                // rejecting is picked again while its count stays below 2.
                switch(result) {
                    case CONNESSIONE_ASSENTE:
                    case DISPOSITIVO_NON_REGISTRATO:
                    case SOFT_ERROR: {
                        ContentValues values = new ContentValues();
                        switch(item.documentTypeId) {
                            case 0:
                            case 1: {
                                values.put("TransferAttempt", ++item.transferAttempt);
                                resolver.update(IridayProvider.UriTarget.IMAGES.getUri(), values, "SyncKey = ?", new String[]{item.syncKey});
                            }
                            break;
                            case 3: {
                                values.put("TransferAttempt", ++item.transferAttempt);
                                resolver.update(IridayProvider.UriTarget.DOCUMENTS.getUri(), values, "SyncKey = ?", new String[]{item.syncKey});
                            }
                            break;
                            default: {
                                throw new RuntimeException("documentTypeId " + item.documentTypeId + " non supportato");
                            }
                        }
                        if(!MainSync.syncInProgress.isRunning()) {
                            if(new MainSync().getSyncResult() == SyncResult.SUCCESSO) {
                                new MainSync().enqueueSync(null, true);
                            }
                        }
                    }
                    break;

                    case NULL: {
                        ErrorLogger.logError("Situazione non prevista", "UploadRunnable transferEsitoEnum NULL", "it.mimedex.iriday.FileTransferWorker", "handleUpload");
                    }
                    break;

                    default: {

                    }
                    break;
                }
                // Same cursor rule as downloads: while the in-memory count is below 2, uploadIndex
                // moves back to the item's category.
                if(result != TransferResult.SUCCESSO) {
                    if(item.transferAttempt < 2) {
                        if(transferType == TransferType.DOWNLOAD) {
                            if(cursors.downloadIndex > item.categoryIndex) {
                                cursors.downloadIndex = item.categoryIndex;
                            }
                        } else if(cursors.uploadIndex > item.categoryIndex) {
                            cursors.uploadIndex = item.categoryIndex;
                        }
                    }
                }
                activeUploads.remove(item.key());
            } //end synchronized
        } catch (Throwable th) {
            synchronized (transferLock) {
                activeUploads.remove(item.key());
            }
            throw th;
        }
        synchronized (transferLock) {
            activeUploads.remove(item.key());
        }
    }

    /**
     * Uploads one file as multipart/form-data with a JSON "data" part describing the record and a
     * "file" part holding the bytes of item.path. After a 200 answer it sets the row to StateId 1
     * if the row still exists and broadcasts the change. The POST is retried once only after a
     * 401. Every exit closes the streams, disconnects and deletes the temp file.
     */
    public final TransferResult upload(FileTransferItem item) {
        TransferResult result = TransferResult.NULL;
        File temp;
        do {
            String uuid = UUID.randomUUID().toString();
            temp = new File(tempDirectory + File.separator + uuid);
        } while(temp.exists());
        int responseCode = 0;
        File uploadFile = new File(item.path);
        DataOutputStream out = null;
        FileInputStream fis = null;
        int uploadAttempt = 0;

        try {
            while(true) {
                uploadAttempt++;
                // Each attempt fetches the token again, so a retry after 401 uses the token left
                // after clearTokenIfMatches.
                String token = AuthStatics.fetchAuthToken();

                FileNameUtil.copyFile(uploadFile, temp);

                String urlString = null;
                String jsonParam = null;
                // Builds the JSON for the type: user photo (0), article image (1) or document (3),
                // each with the sync key, timestamp and reference id, and the matching endpoint.
                switch(item.documentTypeId) {
                    case 0: {
                        Models$ToBeUploadedUserPhotoData parameters = new Models$ToBeUploadedUserPhotoData();
                        parameters.userId = item.referenceTableRowId;
                        parameters.photoTimestamp = item.timestamp;
                        parameters.syncKey = item.syncKey;
                        jsonParam = new Gson().toJson(parameters);
                        urlString = ApiEndpoint.PHOTO_UPLOAD_API.getUrl();
                    }
                    break;
                    case 1: {
                        Models$ToBeUploadedArticleImageData parameters = new Models$ToBeUploadedArticleImageData();
                        parameters.articleId = item.referenceTableRowId;
                        parameters.photoTimestamp = item.timestamp;
                        parameters.updateUserId = item.createdUserId;
                        parameters.syncKey = item.syncKey;
                        parameters.toModel = item.uploadToModel;
                        jsonParam = new Gson().toJson(parameters);
                        urlString = ApiEndpoint.ARTICLE_IMAGE_UPLOAD_API.getUrl();
                    }
                    break;
                    case 3: {
                        Models$DocumentBase parameters = new Models$Document();
                        parameters.syncKey = item.syncKey;
                        parameters.documentTypologyId = item.documentTypologyId;
                        parameters.fileTitle = item.fileTitle;
                        parameters.fileExtension = item.fileExtension;
                        parameters.fileMime = item.mimeType;
                        parameters.referenceTableRowId = item.referenceTableRowId;
                        parameters.tableName = item.tableName;
                        parameters.documentTimestamp = item.timestamp;
                        parameters.createdUserId = item.createdUserId;
                        parameters.toModel = item.uploadToModel;
                        jsonParam = new Gson().toJson(parameters);
                        urlString = ApiEndpoint.DOCUMENT_UPLOAD_API.getUrl();
                    }
                    break;
                    default: {

                    }
                    break;
                }
                URL connectUrl = new URL(urlString);
                if(connection != null) {
                    connection.disconnect();
                }
                connection = (HttpURLConnection) connectUrl.openConnection();
                connection.setReadTimeout(300000);
                connection.setConnectTimeout(300000);
                connection.setUseCaches(false);

                String bearerToken = AuthStatics.bearerHeader(token);
                connection.setRequestProperty("Authorization", bearerToken);

                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                // The body is a boundary line, the JSON part, a second boundary line with part
                // headers, the raw file bytes, and the closing boundary "--*****--".
                String twoHyphens = "--";
                String boundary = "*****";
                String lineEnd = "\r\n";
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

                // getOutputStream opens the connection; the request headers must all be set before
                // this point.
                out = new DataOutputStream(connection.getOutputStream());

                out.writeBytes(twoHyphens + boundary + lineEnd);
                out.writeBytes("Content-Disposition: form-data; name=\"data\"" + lineEnd);
                out.writeBytes(lineEnd);
                out.write(jsonParam.getBytes("UTF-8"));
                out.writeBytes(lineEnd);

                out.writeBytes(twoHyphens + boundary + lineEnd);
                String extension = ImageFiles.getEstensioneFromMimeType(item.mimeType);
                // The file name sent is always "x." plus the extension derived from the MIME type.
                String fileName = "x." + extension;
                out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=" + fileName + lineEnd);
                out.writeBytes("Content-Type: " + item.mimeType + lineEnd);
                out.writeBytes(lineEnd);

                byte[] buffer = new byte[8192];
                int count = 0;
                // On a retry, the stream from the previous attempt is closed before the file is
                // opened again from the start.
                if (fis != null) {
                    fis.close();
                }
                // A missing file at item.path throws FileNotFoundException, which is mapped to
                // CANCELLED.
                fis = new FileInputStream(uploadFile);

                while ((count = fis.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }

                out.writeBytes(lineEnd);
                out.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                out.flush();
                out.close();

                // Same handling as in download: a 401 that surfaces as an exception is kept for
                // the token retry, and any other code rethrows.
                try {
                    responseCode = connection.getResponseCode();
                } catch(IOException e) {
                    responseCode = connection.getResponseCode();
                    if(responseCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                        throw e;
                    }
                }

                try {
                    connection.getHeaderFields();
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                // a redirect to another host or any 3xx answer is handled as code 1005
                if(!TextUtils.isEmpty(connectUrl.getHost()) && !TextUtils.isEmpty(connection.getURL().getHost()) && !connectUrl.getHost().equals(connection.getURL().getHost())) {
                    responseCode = 1005;
                }
                if(responseCode >= 300 && responseCode < 400) {
                    responseCode = 1005;
                }

                boolean needRetransfer = false;
                // 200 continues; 500 and the 1005 redirect marker are SOFT_ERROR; 401 clears the
                // matching token and retries once, then UPLOAD_FAIL; any other code is
                // UPLOAD_FAIL.
                switch(responseCode) {
                    case HttpURLConnection.HTTP_OK: {

                    }
                    break;
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    case 1005: {
                        result = TransferResult.SOFT_ERROR;
                    }
                    return result;
                    case HttpURLConnection.HTTP_UNAUTHORIZED: {
                        AuthStatics.clearTokenIfMatches(token);
                        if(uploadAttempt > 1) {
                            result = TransferResult.UPLOAD_FAIL;
                            return result;
                        }
                        needRetransfer = true;
                    }
                    break;
                    default: {
                        result = TransferResult.UPLOAD_FAIL;
                    }
                    return result;
                }
                if(responseCode == HttpURLConnection.HTTP_OK) {

                    // A stop request after the server answered 200 returns CANCELLED without
                    // updating the row, so it stays at StateId 5.
                    if(isStopped()) {
                        result = TransferResult.CANCELLED;
                        return result;
                    }

                    // The row is marked uploaded only if it still exists; the broadcast below is
                    // sent either way.
                    synchronized (DbSchema.stageLock) {
                        if(existsInDatabase(item.documentTypeId, resolver, item.syncKey)) {
                            switch (item.documentTypeId) {

                                case 0:
                                case 1: {
                                    ContentValues values = new ContentValues();
                                    // Images become StateId 1 and lose their FullSizeImagePath;
                                    // documents only change StateId.
                                    values.put("StateId", 1);
                                    values.putNull("FullSizeImagePath");
                                    temp.delete();
                                    resolver.update(IridayProvider.UriTarget.IMAGES.getUri(), values, "SyncKey = ?", new String[]{item.syncKey});
                                }
                                break;

                                case 3: {
                                    ContentValues values = new ContentValues();
                                    values.put("StateId", 1);
                                    resolver.update(IridayProvider.UriTarget.DOCUMENTS.getUri(), values, "SyncKey = ?", new String[]{item.syncKey});
                                }
                                break;

                                default: {
                                }
                                break;
                            }
                        }

                        // The broadcast carries the local path that was sent and state 1.
                        Intent intent = new Intent("it.mimedex.iriday.action.fileUpdated");
                        intent.putExtra("TYPE", toTypeCode(item.documentTypeId));
                        intent.putExtra("TABLE_NAME", item.tableName);
                        intent.putExtra("PATH", item.path);
                        intent.putExtra("STATE_ID", 1);
                        switch(item.documentTypeId) {

                            case 0:
                            case 1: {
                                intent.putExtra("IMAGE_REF_ID", item.referenceTableRowId);
                            }
                            break;
                            case 3: {
                                intent.putExtra("DOCUMENT_SYNK_KEY", item.syncKey);
                            }
                            break;
                            default: {
                                throw new RuntimeException("documentTypeId " + item.documentTypeId + " non supportato");
                            }
                        }

                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(MyApplication.appContext);
                        localBroadcastManager.sendBroadcast(intent);
                    }

                    // SUCCESSO is returned whether or not the record still existed.
                    result = TransferResult.SUCCESSO;
                    return result;
                }
                if(needRetransfer) {

                    if(uploadAttempt < 2) {
                        continue;
                    }
                    result = TransferResult.UPLOAD_FAIL;
                }
                return result;
            }
        } catch(TokenParseException unparsableAuthRequest) {
            result = TransferResult.PARSE_EXCEPTION;
            ErrorLogger.log(unparsableAuthRequest);
        } catch(AuthRejectedException unauthorizedException) {
            result = TransferResult.DISPOSITIVO_NON_REGISTRATO;
        } catch(MalformedURLException e) {
            result = TransferResult.HARD_ERROR;
            ErrorLogger.log(e);
        } catch(ProtocolException e) {
            result = TransferResult.HARD_ERROR;
            ErrorLogger.log(e);
        } catch(FileNotFoundException e) {
            result = TransferResult.CANCELLED;
        } catch(SocketTimeoutException e) {
            result = TransferResult.SOFT_ERROR;
        } catch(NoConnectionException e) {
            result = TransferResult.SOFT_ERROR;
        } catch(TokenUnavailableException e) {
            result = TransferResult.SOFT_ERROR;
        } catch(IOException e) {
            result = TransferResult.SOFT_ERROR;
        } finally {
            // Closes both streams, disconnects and deletes the temp file on every exit, including
            // early returns from inside the loop.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    ErrorLogger.log(e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    ErrorLogger.log(e);
                }
            }
            if(connection!= null) {
                connection.disconnect();
            }

            temp.delete();
        }
        return result;
    }

    /**
     * Maps document type ids 0, 1 and 3 to themselves and any other value to -1. The result is
     * sent as the broadcast "TYPE" extra and passed to FileNameUtil.buildImagePath for images.
     */
    public static int toTypeCode(int documentTypeId) {
        int typeCode = -1;
        switch(documentTypeId) {
            case 0: {
                typeCode = 0;
            }
            break;
            case 1: {
                typeCode = 1;
            }
            break;
            case 3: {
                typeCode = 3;
            }
            break;
            default: {

            }
            break;
        }
        return typeCode;
    }
}
