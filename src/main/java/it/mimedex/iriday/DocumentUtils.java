/*
 * Reads document rows from the app's content provider and composes signature text. loadDocuments
 * turns each cursor row into a DocumentItem. It merges each item into a caller-owned map keyed by
 * SyncKey, so repeated loads update existing items and keep icons already built, and it appends
 * every row, in timestamp order, to a caller-owned list. queryDocumentsByReference narrows that
 * load to documents attached to one table row. hasArticleStageDocuments only checks whether a
 * match exists, and buildSignature composes a length-capped label, signer name and timestamp.
 */
package it.mimedex.iriday;

import unnamed.BitmapLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import it.mimedex.iriday.mes.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import unnamed.DebugLog;
import unnamed.DocumentItem;
import unnamed.ImageFiles;
import unnamed.StringUtils;

public abstract class DocumentUtils {

    /**
     * Always 0, since the static block is its only assignment.
     */
    public static final int defaultTypologyId;

    static {
        defaultTypologyId = 0;
        DebugLog.makeLogTag("DocStatics");
    }

    public static void queryDocumentsByReference(
            ContentResolver contentResolver,
            String tableName,
            int referenceRowId,
            ArrayList<DocumentItem> collection,
            HashMap<String, DocumentItem> map) {
        // The table name is quoted with sqlEscapeString, while the row id is an int and is
        // appended as a plain number.
        String selection = "TableName = " + DatabaseUtils.sqlEscapeString(tableName)
                + " AND ReferenceTableRowId = " + referenceRowId;
        loadDocuments(
                contentResolver,
                selection,
                collection,
                map,
                R.dimen.dettagli_lavoro_fragment_document_icon_width,
                R.dimen.dettagli_lavoro_fragment_document_icon_height );
    }

    /**
     * Neither collection nor map is cleared, so rows are appended after any entries the caller's
     * list already holds.
     */
    public static void loadDocuments(
            ContentResolver contentResolver,
            String selection,
            ArrayList<DocumentItem> collection,
            HashMap<String, DocumentItem> map,
            int widthId,
            int heightId ) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(
                    IridayProvider.UriTarget.DOCUMENTS.getUri(),
                    null,
                    selection,
                    null,
                    "DocumentTimestamp" );
            // A null cursor leaves both collections unchanged.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String syncKey = cursor.getString(cursor.getColumnIndex("SyncKey"));
                    // An item already in the map under this SyncKey is updated in place, so its
                    // icon survives; a SyncKey repeated within one query updates the same object
                    // and adds it to the list twice.
                    DocumentItem dataHolder = map.get(syncKey);
                    if (dataHolder == null) {
                        dataHolder = new DocumentItem();
                        dataHolder.syncKey = syncKey;
                        map.put(syncKey, dataHolder);
                    }
                    dataHolder.typology = SignatureType.get(cursor.getInt(cursor.getColumnIndex("DocumentTypologyId")));
                    dataHolder.fileTitle = cursor.getString(cursor.getColumnIndex("FileTitle"));
                    dataHolder.isLink = cursor.getInt(cursor.getColumnIndex("IsLink")) == 1;
                    if (dataHolder.isLink) {
                        dataHolder.urlLink = cursor.getString(cursor.getColumnIndex("UrlLink"));
                    } else {
                        // For files, the stored extension is appended to the title, so "Report"
                        // plus ".pdf" becomes "Report.pdf"; a null extension leaves the title
                        // unchanged.
                        String fileSuffix = cursor.getString(cursor.getColumnIndex("FileExtension"));
                        if (fileSuffix != null) {
                            dataHolder.fileTitle += fileSuffix;
                        }
                        dataHolder.mime = cursor.getString(cursor.getColumnIndex("FileMime"));
                        String path = cursor.getString(cursor.getColumnIndex("Path"));
                        dataHolder.path = path;
                        // se l'icona del documento è già stata precedentemente preparata, non occorre eseguire nuovamente tale operazione
                        if (dataHolder.icon == null && path != null && ImageFiles.isImage(dataHolder.mime)) {
                            dataHolder.icon = BitmapLoader.load(
                                    path,
                                    widthId,
                                    heightId );
                        }
                    }
                    dataHolder.stateId = cursor.getInt(cursor.getColumnIndex("StateId"));
                    dataHolder.timestamp = cursor.getLong(cursor.getColumnIndex("DocumentTimestamp"));
                    // Holds the item's index in collection, read before the add.
                    dataHolder.position = collection.size();
                    collection.add(dataHolder);
                }
            }
        } finally {
            // Closing in finally releases the cursor even when a column lookup or icon load
            // throws.
            if (cursor != null) cursor.close();
        }
    }

    /**
     * A null signatureType drops the typology filter so any typology matches, and LIMIT 1 suffices
     * because only existence is asked of DbUtils.rawQueryExists.
     */
    public static boolean hasArticleStageDocuments(ContentResolver contentResolver, int articleStageId, SignatureType signatureType) {
        String query = "SELECT 1 FROM tDocuments WHERE TableName = 'tArticleStages' AND ReferenceTableRowId = " + articleStageId;
        if (signatureType != null) {
            query += (" AND DocumentTypologyId = " + signatureType.id);
        }
        query += (" LIMIT 1");
        return DbUtils.rawQueryExists(contentResolver, query);
    }

    /**
     * Builds "<label> <name> <timestamp>" capped at 250 characters; the timestamp is always 19
     * characters, so with a label of 10 characters including its space the name may keep 249 − 10
     * − 19 = 220 characters, and a 230-character name is cut to its first 220, giving 10 + 220 + 1
     * + 19 = 250.
     */
    public static String buildSignature(long signTimestamp, String signerName) {
        Context app = MyApplication.appContext;
        StringBuilder builder = new StringBuilder();
        builder.append(app.getString(R.string.signature)).append(" ");
        // Uses the default locale and, through Calendar.getInstance, the default time zone.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(signTimestamp);
        String timestamp = format.format(calendar.getTime());
        boolean signerNameExists = !StringUtils.isBlank(signerName);
        if (signerNameExists) {
            signerName = signerName.trim();
            int signatureLength = builder.length();
            int signatureAndTimestampLength = signatureLength + timestamp.length();
            int signerNameMaxLength = 249 - signatureAndTimestampLength;
            int spaceLeft = signerNameMaxLength - signerName.length();
            if (spaceLeft < 0) {
                // accorcio il nome dell'autore in modo da rientrare nella lunghezza massima
                int charactersNotFitting = -spaceLeft;
                // If not even one character of the name fits, the name is dropped, leaving just
                // label and timestamp.
                if (charactersNotFitting >= signerName.length()) {
                    signerNameExists = false;
                } else {
                    signerName = signerName.substring(0, signerName.length() - charactersNotFitting);
                }
            }
        }
        if (signerNameExists) {
            builder.append(signerName).append(" ");
        }
        builder.append(timestamp);
        return builder.toString();
    }

}
