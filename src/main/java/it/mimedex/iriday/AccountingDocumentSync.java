/*
 * Writes the check record of an accounting document, and the order of its rows, through the app's
 * content provider. The public save and delete entry points read the current check and record
 * under DatabaseHelper.lock, queue ContentProviderOperations and pass the list to applyOperations,
 * which runs them with one applyBatch call. When that call fails, applyOperations re-reads the
 * document and the record to pick a SaveResult. All rows queued by one call share a single
 * DbVersion from DatabaseHelper.incrementActualDbVersion. A SAVED result starts MainSync.syncNow
 * after the lock has been released.
 */
package it.mimedex.iriday;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;

import java.math.BigDecimal;
import java.math.RoundingMode;

import unnamed.AdjustmentState;
import unnamed.AppSettings;
import unnamed.ArticleUnit;
import unnamed.DocumentState;
import unnamed.StringUtils;
import unnamed.DocumentTotals;
import unnamed.GroupControlSummary;
import unnamed.PriceEntry;
import unnamed.SaveResult;
import unnamed.DatabaseHelper;
import unnamed.TimeSync;

public abstract class AccountingDocumentSync {

    /**
     * Preconditions are tested in order and the first failing one is returned. The lookup, the
     * existence test and the batch run under DatabaseHelper.lock, so other holders of that lock cannot
     * interleave between them.
     */
    public static SaveResult deleteDocumentCheck(DocumentTotals document, int deletedUserId) {
        // These checks run before any query: an unsaved document, a document flagged valid, or a
        // call where hasNote() is false or there is no check each returns at once, and nothing is
        // written.
        if (document.document.isNew) return SaveResult.DOCUMENT_NOT_FOUND;
        if (document.document.valid) return SaveResult.CHECK_COMPLETED;
        if (!document.hasNote() || document.document.check == null) return SaveResult.RECORD_NOT_FOUND;

        ContentResolver resolver = MyApplication.appContext.getContentResolver();
        SaveResult result;
        synchronized (DatabaseHelper.lock) {
            GroupControlSummary check = findCheck(resolver, document.accountingDocumentId);
            // A completed check blocks the delete even when the record exists. The existence test
            // filters SyncState <> 3, so a record that is already marked deleted counts as
            // missing.
            if (check != null && check.completed) result = SaveResult.CHECK_COMPLETED;
            else if (!checkRecordExists(document.accountingDocumentId, resolver, document.recordSyncKey)) result = SaveResult.RECORD_NOT_FOUND;
            else { // Esiste quindi si puo' cancellare

                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                // One DbVersion is drawn for the whole batch, so the deleted record and any
                // allocation rows are written with the same version.
                long now = DatabaseHelper.incrementActualDbVersion();

                // Cancella il record.
                ContentValues values = new ContentValues();
                values.put("DeletedUserId", deletedUserId);
                values.put("DeletedTimestamp", TimeSync.getTime());
                values.put("DbVersion", now);
                // The row is not removed: SyncState 3 marks it deleted and keeps the deleting user
                // and time, and every lookup in this class skips it from then on through its
                // SyncState <> 3 filter.
                values.put("SyncState", 3);
                // withExpectedCount(1) makes applyBatch throw if the record was deleted or
                // vanished after the existence test; applyOperations then turns that failure into
                // DOCUMENT_NOT_FOUND or RECORD_NOT_FOUND. The sync key goes in as a selection
                // argument, while the document id is concatenated into the text.
                ContentProviderOperation operation = ContentProviderOperation
                        .newUpdate(IridayProvider.UriTarget.ACCOUNTING_DOCUMENT_CHECK_RECORDS.getUri())
                        .withValues(values)
                        .withSelection("SyncKey = ? AND AccountingDocumentId = " +
                                document.accountingDocumentId + " AND SyncState <> 3",
                                new String[]{document.recordSyncKey})
                        .withExpectedCount(1)
                        .build();
                operations.add(operation);

                // A reorder the user made is saved in the same batch as the delete;
                // loadAllocations tells addAllocationOps which rows already have an allocation
                // row.
                if (document.hasRowOrderChanged())
                    addAllocationOps(operations, document, loadAllocations(resolver, document.getDocumentRows()), deletedUserId, now);

                result = applyOperations(resolver, operations, document.accountingDocumentId, document.recordSyncKey);
            }
        }

        // Sync starts only when the batch succeeded, and only after the synchronized block has
        // ended.
        if (result == SaveResult.SAVED) {
            new MainSync().syncNow();
        }
        return result;
    }

    /**
     * Queues one operation per document row and numbers the rows from 1 in list order. Rows whose
     * id is a key in allocations are updated by AccountingDocumentRowId; the other rows are
     * inserted with that id. Example: rows [17, 42], where only 42 is allocated, give an insert
     * for 17 with order 1 and an update for 42 with order 2. ArticleId and DisplayUnitId always
     * come from documentTotals; the map is used only as a membership test.
     */
    public static void addAllocationOps(
            ArrayList<ContentProviderOperation> operations,
            DocumentTotals documentTotals,
            HashMap<Integer, ArticleUnit> allocations,
            int updatedUserId, long dbVersion
    ) {
        ArrayList<PriceEntry> documentRows = documentTotals.getDocumentRows();
        for (int t = 0; t < documentRows.size(); t ++) {
            int relativeOrder = t + 1;
            PriceEntry documentRow = documentRows.get(t);

            ContentValues v = new ContentValues();
            v.put("AccountingDocumentId", documentTotals.accountingDocumentId);
            v.put("ArticleId", documentTotals.articleId);
            v.put("DisplayUnitId", documentTotals.displayUnitId);
            v.put("ArticleDisplayUnitRelativeOrder", relativeOrder);
            v.put("UpdatedUserId", updatedUserId);
            v.put("DbVersion", dbVersion);
            v.put("SyncState", 1);
            if (allocations.containsKey(documentRow.id)) {
                ContentProviderOperation update = ContentProviderOperation
                        .newUpdate(IridayProvider.UriTarget.ACCOUNTING_DOCUMENT_CHECK_ALLOCATIONS.getUri())
                        .withValues(v)
                        .withSelection("AccountingDocumentRowId = " + documentRow.id, null)
                        .build();
                operations.add(update);
            } else {
                // Only inserts need the row id among the values, because an update finds its row
                // through the selection.
                v.put("AccountingDocumentRowId", documentRow.id);
                ContentProviderOperation insert = ContentProviderOperation
                        .newInsert(IridayProvider.UriTarget.ACCOUNTING_DOCUMENT_CHECK_ALLOCATIONS.getUri())
                        .withValues(v)
                        .build();
                operations.add(insert);
            }
        }
    }

    /**
     * Returns the stored allocations keyed by document row id, read with one raw query over the
     * ids of the given rows. An empty row list skips the query and returns an empty map. If the
     * table holds two rows for the same id, the one the cursor reads last wins.
     */
    public static HashMap<Integer, ArticleUnit> loadAllocations(
            ContentResolver resolver,
            ArrayList<PriceEntry> documentRows
    ) {
        HashMap<Integer, ArticleUnit> allocations = new HashMap<>();
        if (!documentRows.isEmpty()) {
            ArrayList<Integer> documentRowIds = new ArrayList<>();
            for (PriceEntry documentRow : documentRows) documentRowIds.add(documentRow.id);

            Cursor cursor = null;
            try {
                String query =
                        " SELECT " +
                        " _ada.AccountingDocumentRowId, _ada.ArticleId, _ada.DisplayUnitId" +
                        " FROM tAccountingDocumentCheckAllocations _ada " +
                        " WHERE _ada.AccountingDocumentRowId IN " + DbUtils.formatIntList(documentRowIds);
                cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, query, null, null);
                // A null cursor is handled as if there were no allocations.
                if (cursor != null) while (cursor.moveToNext()) {
                    ArticleUnit info = new ArticleUnit();
                    info.articleId = cursor.getInt(cursor.getColumnIndex("ArticleId"));
                    info.displayUnitId = cursor.getInt(cursor.getColumnIndex("DisplayUnitId"));
                    int documentRowId = cursor.getInt(cursor.getColumnIndex("AccountingDocumentRowId"));
                    allocations.put(documentRowId, info);
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return allocations;
    }

    /**
     * Returns the document's check, or null when the query gives no cursor or finds no row. Only
     * the first row is read, and IsCompleted counts as true only when it equals 1.
     */
    public static GroupControlSummary findCheck(ContentResolver resolver, int documentId) {
        Cursor checkCursor = null;
        try {
            String query =
                    " SELECT " +
                    " _adc.IsCompleted, _adc.Notes" +
                    " FROM tAccountingDocumentChecks _adc " +
                    " WHERE _adc.AccountingDocumentId = " + documentId;
            checkCursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, query, null, null);
            if (checkCursor == null) return null;
            final GroupControlSummary check;
            if (checkCursor.moveToNext()) {
                check = new GroupControlSummary();
                check.completed = checkCursor.getInt(checkCursor.getColumnIndex("IsCompleted")) == 1;
                check.notes = checkCursor.getString(checkCursor.getColumnIndex("Notes"));
            } else check = null;
            return check;
        } finally {
            if (checkCursor != null) checkCursor.close();
        }
    }

    /**
     * True only when a record that is not marked deleted (SyncState <> 3) has this sync key and
     * belongs to this document. The key is put into the raw SQL text through DbUtils.quoteSql. A
     * null cursor counts as not found.
     */
    public static boolean checkRecordExists(int documentId, ContentResolver resolver, String checkRecordCode) {
        Cursor cursor = null;
        try {
            String query =
                    " SELECT 1" +
                    " FROM tAccountingDocumentCheckRecords _adcr " +
                    " WHERE _adcr.SyncKey = " + DbUtils.quoteSql(checkRecordCode) +
                    " AND _adcr.AccountingDocumentId = " + documentId +
                    " AND _adcr.SyncState <> 3";
            cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, query, null, null);
            return cursor != null && cursor.moveToNext();
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * True when a row in tAccountingDocuments has this _id; a null cursor counts as not found.
     */
    public static boolean documentExists(ContentResolver res, int documentId) {
        Cursor cursor = null;
        try {
            String query =
                    " SELECT 1" +
                    " FROM tAccountingDocuments _ad " +
                    " WHERE _ad._id = " + documentId;
            cursor = res.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, query, null, null);
            return cursor != null && cursor.moveToNext();
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Runs the whole list with one applyBatch call against the provider authority. On
     * RemoteException or OperationApplicationException it re-queries to find the cause: a missing
     * document gives DOCUMENT_NOT_FOUND; then, when a key is given, a missing record gives
     * RECORD_NOT_FOUND; only otherwise is the exception logged and ERROR returned. A null
     * accountingRecord skips the record test.
     */
    public static SaveResult applyOperations(
            ContentResolver resolver,
            ArrayList<ContentProviderOperation> operations,
            int documentId, String accountingRecord) {
        SaveResult result;
        try {
            resolver.applyBatch("it.mimedex.iriday.mes.contentprovider", operations);
            result = SaveResult.SAVED;
        } catch (RemoteException | OperationApplicationException e) {
            if (!documentExists(resolver, documentId)) result = SaveResult.DOCUMENT_NOT_FOUND;
            else if (accountingRecord != null && !checkRecordExists(documentId, resolver, accountingRecord))
                result = SaveResult.RECORD_NOT_FOUND;
            else {
                ErrorLogger.saveException(e, true);
                result = SaveResult.ERROR;
            }
        }
        return result;
    }

    /**
     * With no existing check, it queues an insert of a new check that is not completed, started by
     * userId at timestamp; fields is merged last, so its keys override those defaults. With an
     * existing check, it queues an update that must match exactly one row for the document. The
     * update branch writes DbVersion and SyncState into the caller's fields object itself.
     */
    public static void addCheckOps(ArrayList<ContentProviderOperation> operations, int documentId,
                            GroupControlSummary check, ContentValues fields,
                            int userId, long timestamp, long dbVersion) {
        if (check == null) {
            // verbale non trovato, creo il record
            ContentValues insertValues = new ContentValues();
            insertValues.put("AccountingDocumentId", documentId);
            insertValues.put("StartUserId", userId);
            insertValues.put("StartTimestamp", timestamp);
            insertValues.put("IsCompleted", false);
            insertValues.put("DbVersion", dbVersion);
            insertValues.put("SyncState", 1);
            insertValues.putAll(fields);
            operations.add(ContentProviderOperation
                    .newInsert(IridayProvider.UriTarget.ACCOUNTING_DOCUMENT_CHECKS.getUri())
                    .withValues(insertValues)
                    .build());

        } else {
            // aggiorno il record esistente
            fields.put("DbVersion", dbVersion);
            fields.put("SyncState", 1);
            operations.add(ContentProviderOperation
                    .newUpdate(IridayProvider.UriTarget.ACCOUNTING_DOCUMENT_CHECKS.getUri())
                    .withValues(fields)
                    .withSelection("AccountingDocumentId = " + documentId, null)
                    .withExpectedCount(1)
                    .build());
        }
    }

    /**
     * Writes the record (new, or the edited one) with its quantity in the display unit and in the
     * article unit, its causal when rejected and its note; creates the document check when missing
     * and saves the order of the document rows when the user moved them.
     */
    public static SaveResult saveCheckRecord(DocumentTotals totals, Integer userId) {
        DocumentState document = totals.document;
        if (document.isNew) return SaveResult.DOCUMENT_NOT_FOUND;
        // && binds tighter than ||, so this reads userId == null || (!hasChanges() &&
        // !hasNewRecords()).
        if (userId == null || !totals.hasChanges() && !totals.hasNewRecords()) return SaveResult.NOTHING_TO_SAVE;
        // factor converts the display quantity into the article unit; without it Quantity cannot
        // be computed, so the save stops here.
        if (document.factor == null) return SaveResult.CONVERSION_ERROR;
        AdjustmentState adjustment = totals.adjustment;
        BigDecimal displayQuantity = adjustment.amount.value;
        ContentResolver resolver = MyApplication.appContext.getContentResolver();
        SaveResult result;
        synchronized (DatabaseHelper.lock) {
            GroupControlSummary check = findCheck(resolver, totals.accountingDocumentId);
            // A return inside the synchronized block releases the lock. These early exits happen
            // before a DbVersion is drawn, so a refused save does not advance the version.
            if (check != null && check.completed) return SaveResult.CHECK_COMPLETED;
            if (totals.hasNote() && !checkRecordExists(totals.accountingDocumentId, resolver, totals.recordSyncKey))
                return SaveResult.RECORD_NOT_FOUND;
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            long dbVersion = DatabaseHelper.incrementActualDbVersion();
            long now = TimeSync.getTime();
            // A missing check is created in the same batch, queued before the record, with no
            // extra fields.
            if (check == null)
                addCheckOps(operations, totals.accountingDocumentId, null, new ContentValues(), userId, now, dbVersion);
            ContentValues values = new ContentValues();
            // Both quantities are rounded to 4 decimals, half up, and Quantity = display quantity
            // × factor. Example: 2.5 with factor 0.33333 gives DisplayQuantity 2.5000, and
            // 0.833325 rounds to Quantity 0.8333.
            values.put("DisplayQuantity", DbUtils.toDbValue(displayQuantity.setScale(4, RoundingMode.HALF_UP)));
            values.put("Quantity", DbUtils.toDbValue(displayQuantity.multiply(document.factor).setScale(4, RoundingMode.HALF_UP)));
            // The causal is written only while the adjustment is enabled and set to NULL
            // otherwise, so an edit that turns rejection off clears the stored value.
            if (adjustment.enabled) values.put("RejectedCausalId", adjustment.reasonCode);
            else values.putNull("RejectedCausalId");
            // A note that StringUtils.trimOrNull turns into null is stored as NULL.
            String note = StringUtils.trimOrNull(adjustment.noteText);
            if (note == null) values.putNull("Notes");
            else values.put("Notes", note);
            values.put("DbVersion", dbVersion);
            values.put("SyncState", 1);
            // When hasNote() is true, the existing record is updated by sync key and must match
            // exactly one row that is not deleted. Otherwise a record is inserted only when
            // hasPositiveBalance() is true, so there can be no record operation at all and the
            // batch may hold just the check and allocation operations.
            if (totals.hasNote()) {
                values.put("UpdatedUserId", userId);
                operations.add(ContentProviderOperation.newUpdate(IridayProvider.UriTarget.ACCOUNTING_DOCUMENT_CHECK_RECORDS.getUri())
                        .withValues(values)
                        .withSelection("SyncKey = ? AND AccountingDocumentId = " + totals.accountingDocumentId + " AND SyncState <> 3",
                                new String[]{totals.recordSyncKey})
                        .withExpectedCount(1)
                        .build());
            } else if (totals.hasPositiveBalance()) {
                // A new sync key, the document, article, unit, creating user and completion time
                // are set only on insert.
                values.put("SyncKey", AppSettings.newSyncKey());
                values.put("AccountingDocumentId", totals.accountingDocumentId);
                values.put("ArticleId", totals.articleId);
                values.put("DisplayUnitId", totals.displayUnitId);
                values.put("UserId", userId);
                values.put("CompletedTimestamp", now);
                operations.add(ContentProviderOperation.newInsert(IridayProvider.UriTarget.ACCOUNTING_DOCUMENT_CHECK_RECORDS.getUri())
                        .withValues(values)
                        .build());
            }
            if (totals.hasRowOrderChanged())
                addAllocationOps(operations, totals,
                        loadAllocations(resolver, totals.getDocumentRows()), userId, dbVersion);
            result = applyOperations(resolver, operations, totals.accountingDocumentId, totals.recordSyncKey);
        }
        // Sync starts only for a successful batch, after the lock has been released.
        if (result == SaveResult.SAVED) new MainSync().syncNow();
        return result;
    }
}
