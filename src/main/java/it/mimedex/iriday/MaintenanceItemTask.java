/*
 * Builds, on a background thread, the rows of the maintenance dialog for one machine or
 * serial-numbered lot, chosen by item.maintenanceItemType and identified by item.formData.maxSize.
 * A first query reads the item's unit and its worked hours and quantity from two sources, the
 * stored denorm row and the latest local session. It keeps the newer of the two in a
 * WorkRequestBuilder. A second query, run only when a user id is known, lists the maintenances
 * allowed for that user's roles, each as an enabled or disabled row after a header row.
 * onPostExecute publishes resultHolder to formData, records the summary on first load, drops
 * stored states of maintenances no longer listed, and marks loading FINALIZED.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.SparseArray;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import unnamed.AlertBuilder;
import unnamed.DenormValue;
import unnamed.DialogRow;
import unnamed.ErrorLogger;
import unnamed.MaintenanceDialogMode;
import unnamed.MaintenanceSummary;
import unnamed.ObserverSet;
import unnamed.TaskState;
import unnamed.ValuePair;
import unnamed.WorkRequestBuilder;

/** AsyncTask per costruire la lista dei dati da visualizzare per l'item in manutenzione */
public final class MaintenanceItemTask extends AsyncTask<Void, Void, Void> {

    public final MaintenanceRecordDialog item;
    /**
     * Filled in doInBackground and handed to formData in onPostExecute: result holds the item's
     * WorkRequestBuilder, and rows holds the DialogRow list in display order.
     */
    public final ObserverSet resultHolder = new ObserverSet(11);
    public final ContentResolver resolver = MyApplication.appContext.getContentResolver();
    public final String locale = Locale.getDefault().toString();
    /**
     * Read once in the constructor, before the task runs; null makes doInBackground skip the
     * maintenance query.
     */
    public final Integer userId;
    /**
     * Ids of the maintenance link rows listed in this load. When empty, a NO_MAINTENANCES row is
     * added and all stored states are cleared in onPostExecute; otherwise only the states keyed by
     * these ids are kept.
     */
    public final HashSet<Integer> maintenanceIds = new HashSet<>();

    public MaintenanceItemTask(MaintenanceRecordDialog item) {
        this.item = item;
        userId = item.activityState.getUserId();
    }

    @Override
    public final Void doInBackground(Void... params) {
        String sql;
        // Both branches select the same column aliases, so the reading code below serves either
        // item type. Any other type is reported and the task returns with no header or rows added,
        // and onPostExecute still publishes that holder.
        switch (item.maintenanceItemType) {
            case MACHINE:
                // The LEFT JOINs keep the machine row when unit, denorm or session data are
                // missing, leaving those columns null. The _ls subquery keeps, per machine, only
                // the session with no later one: a session survives only if no other has a greater
                // Timestamp, or the same Timestamp and a greater rowid. For example, sessions
                // (t=10, rowid 1), (t=20, rowid 2) and (t=20, rowid 3) leave only rowid 3.
                sql = new StringBuilder("SELECT " +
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
                        ", _ls.ProcessedQuantity AS _maintenanceLocalLastProcessedQuantity")
                        .append(" FROM tMachines _ma ")
                        .append(" LEFT JOIN tUnits _un ON _ma.ProcessingUnitId = _un._id")
                        .append(" LEFT JOIN tMaintenanceMachineDenorms _de ON _ma._id = _de.MachineId")
                        .append(" LEFT JOIN ( ")
                        .append(" SELECT _se1.MachineId, _se1.Timestamp, _se1.TimeWorked, _se1.ProcessedQuantity" +
                                " FROM tMaintenanceMachineSessions _se1 " +
                                " LEFT JOIN tMaintenanceMachineSessions _se2 ON _se1.MachineId = _se2.MachineId AND (_se1.Timestamp < _se2.Timestamp " +
                                "OR (_se1.Timestamp = _se2.Timestamp AND _se1.rowid < _se2.rowid)) " +
                                " WHERE _se2.MachineId IS NULL" +
                                " ) _ls ON _ma._id = _ls.MachineId" +
                        " LEFT JOIN tUnitDescriptions _unde ON _un._id = _unde._id AND _unde.Locale = '").append(locale).append('\'')
                        .append(" WHERE _ma._id = ").append(item.formData.maxSize).toString();
                break;
            case SERIAL_NUMBER:
                // Same shape as the machine query, over lots with the serial-number denorm and
                // session tables, so the aliases read below match.
                sql = new StringBuilder("SELECT " +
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
                        ", _ls.ProcessedQuantity AS _maintenanceLocalLastProcessedQuantity")
                        .append(" FROM tLots _lo ")
                        .append(" LEFT JOIN tUnits _un ON _lo.ProcessingUnitId = _un._id")
                        .append(" LEFT JOIN tMaintenanceSerialNumberDenorms _de ON _lo._id = _de.SerialNumberId")
                        .append(" LEFT JOIN ( ")
                        .append(" SELECT _se1.SerialNumberId, _se1.Timestamp, _se1.TimeWorked, _se1.ProcessedQuantity" +
                                " FROM tMaintenanceSerialNumberSessions _se1 " +
                                " LEFT JOIN tMaintenanceSerialNumberSessions _se2 ON _se1.SerialNumberId = _se2.SerialNumberId AND (_se1.Timestamp < _se2.Timestamp " +
                                "OR (_se1.Timestamp = _se2.Timestamp AND _se1.rowid < _se2.rowid)) " +
                                " WHERE _se2.SerialNumberId IS NULL" +
                                " ) _ls ON _lo._id = _ls.SerialNumberId")
                        .append(" LEFT JOIN tUnitDescriptions _unde ON _un._id = _unde._id AND _unde.Locale = '").append(locale).append('\'' )
                        .append(" WHERE _lo._id = ").append(item.formData.maxSize).toString();
                break;
            default:
                ErrorLogger.reportUnsupported(item.maintenanceItemType, " non supportato", "MaintenanceItemType ");
                return null;
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sql, null, null);
            // leggo la select con i dati dell'item
            if (cursor != null) {
                // The WHERE on a single id means one item row is expected, and only the first is
                // read; with no row, resultHolder.result stays unset, and onPostExecute handles
                // that case.
                if (cursor.moveToNext())  {
                    // inizializzo l'oggetto con i dati da restituire a PostExecute
                    WorkRequestBuilder result = new WorkRequestBuilder('\0', 0x12);
                    resultHolder.result = result;
                    // recupero i dati relativi all'item
                    cursor.getString(cursor.getColumnIndex("_maintenanceItemCode"));
                    // The unit is built only when the LEFT JOIN found a unit row; otherwise
                    // result.unit is left unassigned.
                    if (!cursor.isNull(cursor.getColumnIndex("_maintenanceItemUnitId")))
                        result.unit = CursorRowMapper.fromCursor(cursor, "_maintenanceItemUnitId", "_maintenanceItemUnitCode", "_MaintenanceItemUnitIsInteger");
                    // Either value may be null, as the checks below handle; the denorm timestamp
                    // is pulled out so it can be compared with the local session's.
                    DenormValue denormLastSessionTimeValue = DenormValue.fromCursor(cursor, "_maintenanceItemDenormTimestamp"
                            , "_maintenanceItemDenormWorkedHours", "_maintenanceItemDenormWorkedQuantity");
                    Long oldestTimestamp = denormLastSessionTimeValue == null ? null : denormLastSessionTimeValue.timestamp;
                    DenormValue lastLocalSessionTimeValue = DenormValue.fromCursor(cursor, "_maintenanceLocalLastTimestamp"
                            , "_maintenanceLocalLastTimeWorked", "_maintenanceLocalLastProcessedQuantity");
                    // assegno i valori più recenti tra le sessioni cloud e il denorm o solo il denorm se le sessioni in locale non sono presenti
                    if (lastLocalSessionTimeValue != null && ((oldestTimestamp == null) || oldestTimestamp < lastLocalSessionTimeValue.timestamp)) {
                        result.workedHours = lastLocalSessionTimeValue.workedHours;
                        result.workedQuantity = lastLocalSessionTimeValue.workedQuantity;
                    }
                    else if (denormLastSessionTimeValue != null) {
                        result.workedHours = denormLastSessionTimeValue.workedHours;
                        result.workedQuantity = denormLastSessionTimeValue.workedQuantity;
                    }
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        // Added after the item query and before any maintenance row, so the header is first in
        // rows; an enabled formData selects the edit title, otherwise the insert title.
        MaintenanceDialogMode headerMode = item.formData.enabled ? MaintenanceDialogMode.TITLE_EDIT : MaintenanceDialogMode.TITLE_INSERT;
        DialogRow header = new DialogRow(headerMode);
        ((ArrayList<DialogRow>) resultHolder.rows).add(header);
        // carico l'elenco manutenzioni
        if (userId != null) {
            switch (item.maintenanceItemType) {
                case MACHINE:
                    // Lists this machine's maintenance links whose JobId is null or one of the
                    // user's roles, ordered by type code; the description is null when no row
                    // exists for the locale.
                    sql = new StringBuilder(
                            "SELECT " +
                                    " _mt._id AS _maintenanceTypeId" +
                                    ", _mt.Code AS _maintenanceTypeCode" +
                                    ", _mtde.Description AS _maintenanceTypeDescription" +
                                    ", _mn._id AS _maintenanceForItemId")
                            .append(" FROM tMaintenanceForMachines _mn ")
                            .append(" JOIN tMaintenanceTypes _mt ON _mn.MaintenanceTypeId = _mt._id")
                            .append(" LEFT JOIN tMaintenanceTypeDescriptions _mtde ON _mt._id =  _mtde._id AND _mtde.Locale = '").append(locale).append('\'')
                            .append(" WHERE _mn.MachineId = ").append(item.formData.maxSize)
                            .append(" AND (_mn.JobId IS NULL OR _mn.JobId IN (SELECT RoleId FROM tUserRoles WHERE UserId = ").append(userId).append("))")
                            .append(" ORDER BY _mt.Code").toString();
                    break;
                case SERIAL_NUMBER:
                    // Same query over the serial-number maintenance links, so the same aliases are
                    // read below.
                    sql = new StringBuilder(
                            "SELECT " +
                                    " _mt._id AS _maintenanceTypeId" +
                                    ", _mt.Code AS _maintenanceTypeCode" +
                                    ", _mtde.Description AS _maintenanceTypeDescription" +
                                    ", _mn._id AS _maintenanceForItemId")
                            .append(" FROM tMaintenanceForSerialNumbers _mn ")
                            .append(" JOIN tMaintenanceTypes _mt ON _mn.MaintenanceTypeId = _mt._id")
                            .append(" LEFT JOIN tMaintenanceTypeDescriptions _mtde ON _mt._id =  _mtde._id AND _mtde.Locale = '").append(locale).append('\'')
                            .append(" WHERE _mn.SerialNumberId = ").append(item.formData.maxSize)
                            .append(" AND (_mn.JobId IS NULL OR _mn.JobId IN (SELECT RoleId FROM tUserRoles WHERE UserId = ").append(userId).append("))")
                            .append(" ORDER BY _mt.Code").toString();
                    break;
                default:
                    ErrorLogger.reportUnsupported(item.maintenanceItemType, " non supportato", "MaintenanceItemType ");
                    return null;
            }
            try {
                // The first cursor was already closed by the finally above; this reassignment is
                // closed by the finally below.
                cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sql, null, null);
                // itero sulle manutenzioni dell'item
                if (cursor != null && cursor.getCount() > 0)  {
                    while (cursor.moveToNext()) {
                        int maintenanceForItemId = cursor.getInt(cursor.getColumnIndex("_maintenanceForItemId"));
                        maintenanceIds.add(maintenanceForItemId);
                        // The row mode follows the enabled flag of the formData entry for this
                        // maintenance id, obtained through getOrCreateEntry.
                        MaintenanceDialogMode mode = item.formData.getOrCreateEntry(maintenanceForItemId).enabled ? MaintenanceDialogMode.MAINTENANCE_ENABLED : MaintenanceDialogMode.MAINTENANCE_DISABLED;
                        DialogRow rowItem = new DialogRow(mode);
                        AlertBuilder alert = new AlertBuilder(7, false);
                        rowItem.payload = alert;
                        // The link row id, not the maintenance type id, is what identifies the
                        // row; it is the same key kept in maintenanceIds and used when pruning
                        // states.
                        alert.maintenanceForItemId = maintenanceForItemId;
                        cursor.getInt(cursor.getColumnIndex("_maintenanceTypeId"));
                        ((ValuePair) alert.texts).primary = cursor.getString(cursor.getColumnIndex("_maintenanceTypeCode"));
                        ((ValuePair) alert.texts).secondary = cursor.getString(cursor.getColumnIndex("_maintenanceTypeDescription"));
                        ((ArrayList<DialogRow>) resultHolder.rows).add(rowItem);
                    }
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        // Empty when the user is unknown or no maintenance matched; the dialog then shows one
        // NO_MAINTENANCES row after the header.
        if (maintenanceIds.isEmpty()) {
            MaintenanceDialogMode mode = MaintenanceDialogMode.NO_MAINTENANCES;
            DialogRow rowItem = new DialogRow(mode);
            ((ArrayList<DialogRow>) resultHolder.rows).add(rowItem);
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        // Runs on the UI thread after doInBackground has finished filling resultHolder, so the
        // dialog sees the complete list.
        item.formData.buffer = resultHolder;
        // The summary is built only on the first load, so later reloads keep the original values.
        // If the item query found no row, resultHolder.result is unset and the summary is empty.
        if (item.formData.firstList == null) {
            WorkRequestBuilder thisResult = (WorkRequestBuilder) resultHolder.result;
            // The typed nulls select the MaintenanceSummary constructor that takes Double,
            // BigDecimal and CursorRowMapper, the same overload used with real values.
            item.formData.firstList = thisResult == null ? new MaintenanceSummary((Double) null, (BigDecimal) null, (CursorRowMapper) null)
                : new MaintenanceSummary((Double) thisResult.workedHours, (BigDecimal) thisResult.workedQuantity, (CursorRowMapper) thisResult.unit);
        }
        // cancellare stati se serve
        SparseArray<?> statesMap = item.formData.secondaryFlags;
        if (maintenanceIds.isEmpty()) {
            statesMap.clear();
        }
        else {
            // Keys are collected first and deleted in a second loop, because deleting while
            // indexing with keyAt could shift entries and skip some. For example, keys {3, 8, 12}
            // with maintenanceIds {8} delete 3 and 12.
            ArrayList<Integer> idsToDelete = new ArrayList<>();
            for (int i = 0; i < statesMap.size(); i++) {
                int itemId = statesMap.keyAt(i);
                if (!maintenanceIds.contains(itemId)) idsToDelete.add(itemId);
            }
            for (int i : idsToDelete) statesMap.delete(i);
        }
        // The status is set before refreshLoadingState, so the refresh sees the load as finished.
        item.loadStatus = TaskState.FINALIZED;
        item.refreshLoadingState();
    }
}
