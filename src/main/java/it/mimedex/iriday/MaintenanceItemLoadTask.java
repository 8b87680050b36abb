/*
 * Loads, off the UI thread, the header data and the maintenance-type rows for one machine or one
 * equipment lot, then merges them into the request's ItemStateRegistry. doInBackground runs one
 * query for the item's unit and last worked hours and quantity. When a user id exists it runs a
 * second query for the maintenance types that user may record, and puts those rows into
 * result.list and their ids into itemIds. onPostExecute then publishes result as the registry
 * layout, sets primaryRef on the first load only, drops per-row states whose ids were not loaded,
 * marks the request FINALIZED and refreshes its views.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import unnamed.LoadState;
import unnamed.MaintenanceItemDetail;
import unnamed.MaintenanceRecordData;
import unnamed.MaintenanceRecordRow;
import unnamed.MaintenanceRecordRowType;
import unnamed.MaintenanceReport;
import unnamed.MaintenanceSessionInput;
import unnamed.WorkedSnapshot;

public final class MaintenanceItemLoadTask extends AsyncTask<Void, Integer, Void> {
    /**
     * The dialog that started the load. Its maintenanceItemType picks the tables, its
     * recordState.kind is the item id, and its recordState receives the merged data.
     */
    public final MaintenanceNewRecordDialogFragment request;
    /**
     * Filled by doInBackground and handed over as recordState.layout in onPostExecute.
     */
    public final MaintenanceRecordData result;
    public final ContentResolver resolver;
    /**
     * Default locale string, matched against the Locale columns of the description tables to pick
     * translated unit codes and type descriptions.
     */
    public final String locale;
    /**
     * Ids of the link rows read by the second query. It stays empty when there is no user or no
     * matching row, which leads to a NO_MAINTENANCES row and a full clear of the row states.
     */
    public final HashSet<Integer> itemIds;
    public final Integer userId;

    public MaintenanceItemLoadTask(MaintenanceNewRecordDialogFragment request) {
        this.result = new MaintenanceRecordData();
        this.resolver = MyApplication.appContext.getContentResolver();
        this.locale = Locale.getDefault().toString();
        this.itemIds = new HashSet<>();
        // Captured when the task is built, so the background work uses the value from that moment;
        // null skips the maintenance-type query.
        this.userId = request.headless.getUserId();
        this.request = request;
    }

    @Override
    public final Void doInBackground(Void... params) {
        Cursor tempCursor = null;
        try {
            String query;
            // Only MACHINE and EQUIPMENT have queries. Any other type is logged and returns with result
            // still lacking a detail.
            switch (request.maintenanceItemType) {
                case MACHINE:
                    // The subquery _ls keeps, per machine, the session row for which no other
                    // session has a later Timestamp, or the same Timestamp and a higher rowid, so
                    // one latest row survives per machine. For sessions (ts 10, rowid 4) and (ts
                    // 10, rowid 7), only rowid 7 is kept. The unit code falls back from the
                    // company translation to the generic translation to the raw unit code.
                    query = "SELECT " +
                            " _ma._id AS _maintenanceItemId" +
                            ", _ma.Code AS _maintenanceItemCode" +
                            ", _un._id AS _maintenanceItemUnitId" +
                            ", COALESCE(_unde.TranslatedCodeForCompany,_unde.TranslatedCode,_un.Code) AS _maintenanceItemUnitCode" +
                            ", _un.IsInteger AS _MaintenanceItemUnitIsInteger" +
                            ", _de.Timestamp AS _maintenanceItemDenormTimestamp" +
                            ", _de.WorkedHours AS _maintenanceItemDenormWorkedHours" +
                            ", _de.WorkedQuantity AS _maintenanceItemDenormWorkedQuantity" +
                            ", _ls.Timestamp AS _maintenanceLocalLastTimestamp" +
                            ", _ls.TimeWorked AS _maintenanceLocalLastTimeWorked" +
                            ", _ls.ProcessedQuantity AS _maintenanceLocalLastProcessedQuantity" +
                            " FROM tMachines _ma " +
                            " LEFT JOIN tUnits _un" +
                            " ON _ma.ProcessingUnitId = _un._id" +
                            " LEFT JOIN tMaintenanceMachineDenorms _de" +
                            " ON _ma._id = _de.MachineId" +
                            " LEFT JOIN (" +
                            "  SELECT _se1.MachineId, _se1.Timestamp" +
                            ", _se1.TimeWorked, _se1.ProcessedQuantity" +
                            " FROM tMaintenanceMachineSessions _se1 " +
                            " LEFT JOIN tMaintenanceMachineSessions _se2" +
                            " ON _se1.MachineId = _se2.MachineId" +
                            " AND (_se1.Timestamp < _se2.Timestamp" +
                            " OR (_se1.Timestamp = _se2.Timestamp" +
                            " AND _se1.rowid < _se2.rowid)) " +
                            " WHERE _se2.MachineId IS NULL" +
                            " ) _ls" +
                            " ON _ma._id = _ls.MachineId" +
                            " LEFT JOIN tUnitDescriptions _unde ON _un._id = _unde._id" +
                            " AND _unde.Locale = '" + locale + "'" +
                            " WHERE _ma._id = " + request.recordState.kind;
                    break;
                case EQUIPMENT:
                    // Same shape as the machine query, read from the lot, serial-number denorm and
                    // serial-number session tables keyed by SerialNumberId.
                    query = "SELECT " +
                            " _lo._id AS _maintenanceItemId" +
                            ", _lo.Code AS _maintenanceItemCode" +
                            ", _un._id AS _maintenanceItemUnitId" +
                            ", COALESCE(_unde.TranslatedCodeForCompany,_unde.TranslatedCode,_un.Code) AS _maintenanceItemUnitCode" +
                            ", _un.IsInteger AS _MaintenanceItemUnitIsInteger" +
                            ", _de.Timestamp AS _maintenanceItemDenormTimestamp" +
                            ", _de.WorkedHours AS _maintenanceItemDenormWorkedHours" +
                            ", _de.WorkedQuantity AS _maintenanceItemDenormWorkedQuantity" +
                            ", _ls.Timestamp AS _maintenanceLocalLastTimestamp" +
                            ", _ls.TimeWorked AS _maintenanceLocalLastTimeWorked" +
                            ", _ls.ProcessedQuantity AS _maintenanceLocalLastProcessedQuantity" +
                            " FROM tLots _lo " +
                            " LEFT JOIN tUnits _un" +
                            " ON _lo.ProcessingUnitId = _un._id" +
                            " LEFT JOIN tMaintenanceSerialNumberDenorms _de" +
                            " ON _lo._id = _de.SerialNumberId" +
                            " LEFT JOIN (" +
                            "  SELECT _se1.SerialNumberId, _se1.Timestamp" +
                            ", _se1.TimeWorked, _se1.ProcessedQuantity" +
                            " FROM tMaintenanceSerialNumberSessions _se1 " +
                            " LEFT JOIN tMaintenanceSerialNumberSessions _se2" +
                            " ON _se1.SerialNumberId = _se2.SerialNumberId" +
                            " AND (_se1.Timestamp < _se2.Timestamp" +
                            " OR (_se1.Timestamp = _se2.Timestamp" +
                            " AND _se1.rowid < _se2.rowid)) " +
                            " WHERE _se2.SerialNumberId IS NULL" +
                            " ) _ls" +
                            " ON _lo._id = _ls.SerialNumberId" +
                            " LEFT JOIN tUnitDescriptions _unde ON _un._id = _unde._id" +
                            " AND _unde.Locale = '" + locale + "'" +
                            " WHERE _lo._id = " + request.recordState.kind;
                    break;
                default:
                    // Returns with no detail and no header row. onPostExecute still runs: it gives
                    // primaryRef blank values on a first load and clears every row state, because
                    // itemIds is empty.
                    ErrorLogger.reportUnsupported(request.maintenanceItemType, " non supportato", "MaintenanceItemType ");
                    return null;
            }

            Uri uri = IridayProvider.UriTarget.RAW_QUERY.getUri();
            tempCursor = resolver.query(uri, null, query, null, null);

            final String COLUMN_MAINTENANCE_ITEM_CODE = "_maintenanceItemCode";

            MaintenanceRecordData r = result;
            // Only the first row is read, since the query filters on a single id.
            if (tempCursor != null) {
                if (tempCursor.moveToNext()) {
                    MaintenanceItemDetail mds = new MaintenanceItemDetail();
                    r.detail = mds;

                    int maintenanceItemId = request.recordState.kind;
                    @SuppressWarnings("UnusedAssignment")
                    String maintenanceItemCode = tempCursor.getString(tempCursor.getColumnIndex(COLUMN_MAINTENANCE_ITEM_CODE));
                    int unitColumnIndex = tempCursor.getColumnIndex("_maintenanceItemUnitId");
                    // When the LEFT JOIN finds no unit, the unit id column is null and mds.unit
                    // stays unset instead of being built from null columns.
                    if (!tempCursor.isNull(unitColumnIndex)) {
                        mds.unit = CursorRecord.fromCursor(tempCursor,
                                "_maintenanceItemUnitId",
                                "_maintenanceItemUnitCode",
                                "_MaintenanceItemUnitIsInteger");
                    }

                    final String COL_DENORM_TIMESTAMP = "_maintenanceItemDenormTimestamp";
                    final String COL_DENORM_WORKED_HOURS = "_maintenanceItemDenormWorkedHours";
                    final String COL_DENORM_WORKED_QUANTITY = "_maintenanceItemDenormWorkedQuantity";
                    final String COL_LOCAL_LAST_TIMESTAMP = "_maintenanceLocalLastTimestamp";
                    final String COL_LOCAL_LAST_TIME_WORKED = "_maintenanceLocalLastTimeWorked";
                    final String COL_LOCAL_LAST_PROCESSED_QUANTITY = "_maintenanceLocalLastProcessedQuantity";

                    WorkedSnapshot lastFromDenorm = WorkedSnapshot.fromCursor(tempCursor, COL_DENORM_TIMESTAMP, COL_DENORM_WORKED_HOURS, COL_DENORM_WORKED_QUANTITY);
                    Long denormTimestamp = lastFromDenorm != null ? lastFromDenorm.timestamp : null;
                    WorkedSnapshot lastLocal = WorkedSnapshot.fromCursor(tempCursor, COL_LOCAL_LAST_TIMESTAMP, COL_LOCAL_LAST_TIME_WORKED, COL_LOCAL_LAST_PROCESSED_QUANTITY);
                    // The local session wins when there is no denorm timestamp or the local one is
                    // strictly newer. Denorm at 100 and local at 150 gives the local hours and
                    // quantity, while equal timestamps of 150 keep the denorm values. With neither
                    // snapshot, hours and quantity keep their defaults.
                    if (lastLocal != null && (denormTimestamp == null || denormTimestamp < lastLocal.timestamp)) {
                        mds.hours = lastLocal.workedHours;
                        mds.quantity = lastLocal.workedQuantity;
                    } else if (lastFromDenorm != null) {
                        mds.hours = lastFromDenorm.workedHours;
                        mds.quantity = lastFromDenorm.workedQuantity;
                    }
                }
            }

            // Closed and nulled here so the outer finally does not close the same cursor a second
            // time.
            if (tempCursor != null) {
                tempCursor.close();
            }
            tempCursor = null;

            // The header row is TITLE_EDIT when the registry is in multiSelect mode, otherwise
            // TITLE_INSERT.
            MaintenanceRecordRowType headerType = request.recordState.multiSelect ? MaintenanceRecordRowType.TITLE_EDIT : MaintenanceRecordRowType.TITLE_INSERT;
            MaintenanceRecordRow maintenanceItem = new MaintenanceRecordRow(headerType);
            List<MaintenanceRecordRow> items = r.list;
            items.add(maintenanceItem);
            HashSet<Integer> ids = itemIds;
            // Without a user id no type rows are loaded, ids stays empty and the list ends with a
            // NO_MAINTENANCES row.
            if (userId != null) {
                switch (request.maintenanceItemType) {
                    case MACHINE:
                        // Lists the maintenance types linked to this machine whose JobId is null
                        // or among the user's role ids, sorted by type code. The description comes
                        // from the locale's translation and is null when none exists.
                        query = "SELECT " +
                                " _mt._id AS _maintenanceTypeId" +
                                ", _mt.Code AS _maintenanceTypeCode" +
                                ", _mtde.Description AS _maintenanceTypeDescription" +
                                ", _mn._id AS _maintenanceForItemId" +
                                " FROM tMaintenanceForMachines _mn " +
                                " JOIN tMaintenanceTypes _mt" +
                                " ON _mn.MaintenanceTypeId = _mt._id" +
                                " LEFT JOIN tMaintenanceTypeDescriptions _mtde ON " + "_mt._id =  _mtde._id" +
                                " AND _mtde.Locale = '" + locale + "'" +
                                " WHERE _mn.MachineId = " + request.recordState.kind +
                                " AND (_mn.JobId IS NULL OR _mn.JobId" +
                                " IN (SELECT RoleId FROM tUserRoles" +
                                " WHERE UserId = " + userId + "))" +
                                " ORDER BY _mt.Code";
                        break;
                    case EQUIPMENT:
                        // Same filter over the serial-number link table.
                        query = "SELECT " +
                                " _mt._id AS _maintenanceTypeId" +
                                ", _mt.Code AS _maintenanceTypeCode" +
                                ", _mtde.Description AS _maintenanceTypeDescription" +
                                ", _mn._id AS _maintenanceForItemId" +
                                " FROM tMaintenanceForSerialNumbers _mn " +
                                " JOIN tMaintenanceTypes _mt" +
                                " ON _mn.MaintenanceTypeId = _mt._id" +
                                " LEFT JOIN tMaintenanceTypeDescriptions _mtde ON " + "_mt._id =  _mtde._id" +
                                " AND _mtde.Locale = '" + locale + "'" +
                                " WHERE _mn.SerialNumberId = " + request.recordState.kind +
                                " AND (_mn.JobId IS NULL OR _mn.JobId" +
                                " IN (SELECT RoleId FROM tUserRoles" +
                                " WHERE UserId = " + userId + "))" +
                                " ORDER BY _mt.Code";
                        break;
                    default:
                        ErrorLogger.reportUnsupported(request.maintenanceItemType, " non supportato", "MaintenanceItemType ");
                        return null;
                }

                @SuppressWarnings("UnusedAssignment")
                Cursor tempCursor2 = null;
                try {
                    tempCursor2 = resolver.query(uri, null, query, null, null);

                    final String COLUMN_MAINTENANCE_TYPE_DESCRIPTION = "_maintenanceTypeDescription";

                    final String COLUMN_MAINTENANCE_TYPE_ID = "_maintenanceTypeId";
                    int maintenanceTypeId;

                    // An empty cursor adds no rows; the empty check further down then adds the
                    // NO_MAINTENANCES row.
                    if (tempCursor2 != null && tempCursor2.getCount() > 0) {
                        while (tempCursor2.moveToNext()) {
                            int maintenanceItemId = tempCursor2.getInt(tempCursor2.getColumnIndex("_maintenanceForItemId"));
                            // Recorded so onPostExecute keeps only the states of rows present in
                            // this load.
                            ids.add(maintenanceItemId);
                            // The registry state for this id decides whether the row is shown as
                            // MAINTENANCE_ENABLED or MAINTENANCE_DISABLED.
                            MaintenanceRecordRowType rowType = request.recordState
                                    .getOrCreatePrimaryState(maintenanceItemId).selected
                                        ? MaintenanceRecordRowType.MAINTENANCE_ENABLED
                                        : MaintenanceRecordRowType.MAINTENANCE_DISABLED;
                            maintenanceItem = new MaintenanceRecordRow(rowType);
                            items.add(maintenanceItem);

                            // The row id is the link-row id (_maintenanceForItemId), not the
                            // maintenance type id, and primaryStates is keyed by that same id.
                            maintenanceItem.id = maintenanceItemId;
                            maintenanceTypeId = tempCursor2.getInt(tempCursor2.getColumnIndex(COLUMN_MAINTENANCE_TYPE_ID));
                            String maintenanceTypeCode = tempCursor2.getString(tempCursor2.getColumnIndex("_maintenanceTypeCode"));
                            String maintenanceTypeDescription = tempCursor2.getString(tempCursor2.getColumnIndex(COLUMN_MAINTENANCE_TYPE_DESCRIPTION));
                            maintenanceItem.code = maintenanceTypeCode;
                            maintenanceItem.description = maintenanceTypeDescription;
                        }
                    }
                } finally {
                    if (tempCursor2 != null) {
                        tempCursor2.close();
                    }
                }
            }
            if (ids.isEmpty()) {
                items.add(new MaintenanceRecordRow(MaintenanceRecordRowType.NO_MAINTENANCES));
            }
        } finally {
            // Still holds an open cursor only when an exception is thrown between the first query
            // and the close above.
            if (tempCursor != null) {
                tempCursor.close();
            }
        }
        // The outcome travels through result and itemIds, not through the return value.
        return null;
    }


    /**
     * Runs on the UI thread after doInBackground, including after its early returns.
     */
    @Override
    public final void onPostExecute(Void noResults) {
        ItemStateRegistry depo = request.recordState;
        MaintenanceRecordData r = depo.layout = result;
        // primaryRef is set only on the first load, empty when the item was not found. Later reloads keep the original values.
        if (depo.primaryRef == null) {
            MaintenanceItemDetail t = r.detail != null ? r.detail : new MaintenanceItemDetail();
            depo.primaryRef = new MaintenanceSessionInput(t.hours, t.quantity, t.unit);
        }
        @SuppressWarnings("UnnecessaryLocalVariable")
        SparseArray<MaintenanceReport> map = depo.primaryStates;

        HashSet<Integer> set = itemIds;
        ArrayList<Integer> temp;
        // Keys to remove are gathered first and deleted afterwards, because deleting inside the
        // index loop would shift later keys and skip entries. With states keyed 3, 5 and 9 and
        // loaded ids {5}, states 3 and 9 are deleted.
        if (set != null && !set.isEmpty()) {
            temp = new ArrayList<>();
            for (int i = 0, len = map.size(); i < len; i++) {
                int key = map.keyAt(i);
                if (!set.contains(key)) {
                    temp.add(key);
                }
            }

            for (Integer x : temp) {
                map.delete(x);
            }
        } else {
            // No loaded ids means no rows, so every saved state is dropped.
            map.clear();
        }

        // Marks the load finished before asking the dialog to redraw from recordState.
        request.status = LoadState.FINALIZED;
        request.refreshViews();
    }
}
