/*
 * Loads the maintenance history of one machine or equipment item off the main thread and turns it
 * into a flat list of rows for the history screen. doInBackground runs its steps in a fixed order:
 * it builds the user session, checks whether the user has a maintenance role for that item kind,
 * reads the item's processing unit, then reads sessions with their reports and builds the row
 * list. Rows of the last query are grouped into sessions by sync key, and the expansion state kept
 * on the selected item decides which report and detail rows join the list. onPostExecute, on the
 * main thread, hands the session and result to the fragments and refreshes the views.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import android.text.TextUtils;

import unnamed.LoadState;
import unnamed.MaintenanceHistory;
import unnamed.MaintenanceHistoryReport;
import unnamed.MaintenanceHistoryResult;
import unnamed.MaintenanceHistoryRow;
import unnamed.MaintenanceHistoryRowType;
import unnamed.MaintenanceSession;
import unnamed.NodeUtils;

public final class MaintenanceItemLoadTask2 extends AsyncTask<Void, Void, Void> {

    /**
     * Owning fragment: it supplies the item type, the selected item and its expansion state, and
     * it receives the result when the task ends.
     */
    public final MaintenanceHistoryFragment params;
    public final ContentResolver contentResolver;
    /**
     * Locale string such as it_IT, embedded in the queries to pick translated unit codes and
     * maintenance type descriptions.
     */
    public final String locale;
    /**
     * Read once in the constructor on the calling thread, so all background queries use the user
     * that was current when the task was created.
     */
    public final Integer userId;

    /**
     * Set in the background; true when at least one maintenance row of the item kind either has no
     * job or has a job that is one of the user's roles.
     */
    public boolean hasRoleMaintenance;
    /**
     * Replaced in doInBackground and published to the headless fragment in onPostExecute.
     */
    public Session item = new Session();
    /**
     * Filled only in doInBackground and read in onPostExecute; AsyncTask runs the two in that
     * order, so the result is complete when it is published.
     */
    public final MaintenanceHistoryResult result;

    public MaintenanceItemLoadTask2(MaintenanceHistoryFragment params) {
        this.result = new MaintenanceHistoryResult();
        this.contentResolver = MyApplication.appContext.getContentResolver();
        this.locale = Locale.getDefault().toString();
        this.params = params;
        this.userId = params.maintenanceState.getUserId();
    }

    // Passi background
    @Override
    public final Void doInBackground(Void... params) {
        String query;
        Cursor cursor = null;

        // Dettagli utente
        Integer userId = this.userId;
        // Built before any query, so a session is available to publish even when an unsupported
        // item type makes the method return early; onPostExecute runs in that case too.
        item = Session.create(userId);

        // Ruolo di manutenzione presente?
        final MaintenanceHistoryFragment params2 = this.params;
        // Only MACHINE and EQUIPMENT are handled; any other type is reported and the task returns
        // with an empty result, which onPostExecute still publishes as FINALIZED.
        switch (params2.itemType) {
            case MACHINE:
                query = "SELECT 1 FROM tMaintenanceForMachines WHERE JobId IS NULL OR JobId IN  (SELECT RoleId FROM tUserRoles WHERE UserId = "
                        + userId + ") LIMIT 1";
                break;
            case EQUIPMENT:
                query = "SELECT 1 FROM tMaintenanceForSerialNumbers WHERE JobId IS NULL OR JobId IN  (SELECT RoleId FROM tUserRoles WHERE UserId = "
                        + userId + ") LIMIT 1";
                break;
            default:
                ErrorLogger.reportUnsupported(params2.itemType, " non supportato", "MaintenanceItemType ");
                return null;
        }
        // The cursor is closed in finally so a failing query does not leave it open; the LIMIT 1
        // query only needs to tell whether any row exists, which moveToNext answers.
        try {
            cursor = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null,
                    query, null, null);
            this.hasRoleMaintenance = cursor != null && cursor.moveToNext();
        } finally {
            if (cursor != null) cursor.close();
        }

        // Valori di default dell'elemento
        {
            // Reads the item code and its processing unit; the LEFT JOINs keep the item row when
            // it has no unit, and the unit code falls back from the company translation to the
            // generic translation to the raw code.
            switch (params2.itemType) {
                case MACHINE:
                    query = "SELECT  _ma.Code AS _maintenanceItemCode, _un._id AS _maintenanceItemUnitId, COALESCE(_unde.TranslatedCodeForCompany,_unde.TranslatedCode,_un.Code) AS _maintenanceItemUnitCode, _un.IsInteger AS _MaintenanceItemUnitIsInteger FROM tMachines _ma LEFT JOIN tUnits _un ON _ma.ProcessingUnitId = _un._id LEFT JOIN tUnitDescriptions _unde ON _un._id = _unde._id AND _unde.Locale = '"
                            + locale + "' WHERE _ma._id = " + params2.selectedItem.itemId;
                    break;
                case EQUIPMENT:
                    query = "SELECT  _lo.Code AS _maintenanceItemCode, _un._id AS _maintenanceItemUnitId, COALESCE(_unde.TranslatedCodeForCompany,_unde.TranslatedCode,_un.Code) AS _maintenanceItemUnitCode, _un.IsInteger AS _MaintenanceItemUnitIsInteger FROM tLots _lo LEFT JOIN tUnits _un ON _lo.ProcessingUnitId = _un._id LEFT JOIN tUnitDescriptions _unde ON _un._id = _unde._id AND _unde.Locale = '"
                            + locale + "' WHERE _lo._id = " + params2.selectedItem.itemId;
                    break;
                default:
                    ErrorLogger.reportUnsupported(params2.itemType, " non supportato", "MaintenanceItemType ");
                    return null;
            }
        }
        try {
            cursor = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null,
                    query, null, null);

            MaintenanceHistoryResult result = this.result;
            // A missing item row or a NULL unit id leaves result.unit unset.
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    // Riga dettaglio
                    {
                        cursor.getString(cursor.getColumnIndex("_maintenanceItemCode"));
                        int maintenanceItemUnitIdColumn = cursor.getColumnIndex("_maintenanceItemUnitId");
                        if (!cursor.isNull(maintenanceItemUnitIdColumn)) {
                            result.unit = CursorRecord.fromCursor(cursor, "_maintenanceItemUnitId",
                                    "_maintenanceItemUnitCode", "_MaintenanceItemUnitIsInteger");
                        }
                    }
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        // Manutenzioni
        switch (params2.itemType) {
            case MACHINE:
                // One row per report joined with its session, limited to sessions at or after
                // sessionExpiryTimestamp, newest first and then by type code; the LEFT JOINs keep
                // reports that lack a translated description or a matching user.
                query = "SELECT  _se.SyncKey AS _SessionSyncKey, _se.Timestamp AS _Timestamp, _se.TimeWorked AS _TimeWorked, _se.ProcessedQuantity AS _ProcessedQuantity, _re.SyncKey AS _ReportSyncKey, _re.MaintenanceHours AS _MaintenanceHours, _re.Notes AS _Notes, _re.IsExtraordinary AS _IsExtraordinary, _mt._id AS _maintenanceTypeId, _mt.Code AS _maintenanceTypeCode, _mtde.Description AS _maintenanceTypeDescription, _mn._id AS _maintenanceForItemId, _se.UserId AS _UserId, _us.FirstName AS  _FirstName, _us.LastName AS  _LastName FROM tMaintenanceMachineSessions _se  JOIN tMaintenanceMachineReports _re ON _se.SyncKey = _re.MaintenanceMachineSessionSyncKey JOIN tMaintenanceForMachines _mn ON _re.MaintenanceForMachineId = _mn._id JOIN tMaintenanceTypes _mt ON _mn.MaintenanceTypeId = _mt._id LEFT JOIN tMaintenanceTypeDescriptions _mtde ON _mt._id =  _mtde._id AND _mtde.Locale = '"
                        + locale + "' LEFT JOIN tUsers _us on _se.UserId = _us._id WHERE _se.MachineId = "
                        + params2.selectedItem.itemId
                        + " AND _se.Timestamp >= " + NodeUtils.sessionExpiryTimestamp()
                        + " ORDER BY _se.Timestamp DESC, _mt.Code";
                break;
            case EQUIPMENT:
                query = "SELECT  _se.SyncKey AS _SessionSyncKey, _se.Timestamp AS _Timestamp, _se.TimeWorked AS _TimeWorked, _se.ProcessedQuantity AS _ProcessedQuantity, _re.SyncKey AS _ReportSyncKey, _re.MaintenanceHours AS _MaintenanceHours, _re.Notes AS _Notes, _re.IsExtraordinary AS _IsExtraordinary, _mt._id AS _maintenanceTypeId, _mt.Code AS _maintenanceTypeCode, _mtde.Description AS _maintenanceTypeDescription, _mn._id AS _maintenanceForItemId, _se.UserId AS _UserId, _us.FirstName AS  _FirstName, _us.LastName AS  _LastName FROM tMaintenanceSerialNumberSessions _se  JOIN tMaintenanceSerialNumberReports _re ON _se.SyncKey = _re.MaintenanceSerialNumberSessionSyncKey JOIN tMaintenanceForSerialNumbers _mn ON _re.MaintenanceForSerialNumberId = _mn._id JOIN tMaintenanceTypes _mt ON _mn.MaintenanceTypeId = _mt._id LEFT JOIN tMaintenanceTypeDescriptions _mtde ON _mt._id =  _mtde._id AND _mtde.Locale = '"
                        + locale + "' LEFT JOIN tUsers _us on _se.UserId = _us._id WHERE _se.SerialNumberId = "
                        + params2.selectedItem.itemId
                        + " AND _se.Timestamp >= " + NodeUtils.sessionExpiryTimestamp()
                        + " ORDER BY _se.Timestamp DESC, _mt.Code";
                break;
            default:
                ErrorLogger.reportUnsupported(params2.itemType, " non supportato", "MaintenanceItemType ");
                return null;
        }

        // Sessions in first-seen order, which follows the query's newest-first ordering;
        // result.sessionsByKey is used to recognise rows of a session already created.
        ArrayList<MaintenanceSession> sessions = new ArrayList<MaintenanceSession>();
        try {
            cursor = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, query, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Sessione
                    MaintenanceSession session = null;
                    {
                        // Several rows can share a session sync key: the first creates the session
                        // and sets its fields, later ones only add reports. For example, rows with
                        // keys A, A, B give two sessions, A with two reports and B with one.
                        String sessionSyncKey = cursor.getString(cursor.getColumnIndex("_SessionSyncKey"));
                        HashMap<String, MaintenanceSession> sessions2 = this.result.sessionsByKey;
                        session = sessions2.get(sessionSyncKey);
                        if (session == null) {
                            session = new MaintenanceSession();
                            session.reports = new ArrayList<MaintenanceHistoryReport>();
                            sessions2.put(sessionSyncKey, session);
                            sessions.add(session);
                            session.syncKey = sessionSyncKey;
                            session.timestamp = cursor.getLong(cursor.getColumnIndex("_Timestamp"));
                            session.userId = cursor.getInt(cursor.getColumnIndex("_UserId"));
                            session.firstName = cursor.getString(cursor.getColumnIndex("_FirstName"));
                            session.lastName = cursor.getString(cursor.getColumnIndex("_LastName"));
                            // TimeWorked and ProcessedQuantity stay unset when NULL; the quantity
                            // is stored as a long and converted through DbUtils.toDecimal.
                            if (!cursor.isNull(cursor.getColumnIndex("_TimeWorked")))
                                session.timeWorked = cursor.getDouble(cursor.getColumnIndex("_TimeWorked"));
                            if (!cursor.isNull(cursor.getColumnIndex("_ProcessedQuantity")))
                                session.processedQuantity = DbUtils.toDecimal(cursor.getLong(cursor.getColumnIndex("_ProcessedQuantity")));
                        }
                    }
                    // Report
                    MaintenanceHistoryReport report = null;
                    {
                        // Each cursor row becomes one report, appended to its session and indexed
                        // by report sync key; a repeated report key would replace the map entry
                        // while both reports stay in the session list.
                        report = new MaintenanceHistoryReport();
                        report.childItems = new ArrayList<MaintenanceHistoryRow>();
                        session.reports.add(report);
                        String reportSyncKey = cursor.getString(cursor.getColumnIndex("_ReportSyncKey"));
                        report.syncKey = reportSyncKey;
                        HashMap<String, MaintenanceHistoryReport> reports = this.result.reportsByKey;
                        reports.put(reportSyncKey, report);
                        report.maintenanceForItemId = cursor.getInt(cursor.getColumnIndex("_maintenanceForItemId"));
                        cursor.getInt(cursor.getColumnIndex("_maintenanceTypeId"));
                        report.typeCode = cursor.getString(cursor.getColumnIndex("_maintenanceTypeCode"));
                        report.typeDescription = cursor.getString(cursor.getColumnIndex("_maintenanceTypeDescription"));
                        // Only the value 1 counts as extraordinary; any other value, including
                        // NULL read as 0, gives false.
                        report.extraordinary = cursor.getInt(cursor.getColumnIndex("_IsExtraordinary")) == 1;
                        if (!cursor.isNull(cursor.getColumnIndex("_MaintenanceHours")))
                            report.maintenanceHours = cursor.getDouble(cursor.getColumnIndex("_MaintenanceHours"));
                        report.notes = cursor.getString(cursor.getColumnIndex("_Notes"));
                        // The session is flagged as soon as any one of its reports has non-empty
                        // notes.
                        if (!TextUtils.isEmpty(report.notes)) session.hasNotes = true;
                    }
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        // Elementi
        {
            // Row order: TITLE, then NEW_RECORD when the user has a maintenance role, then either
            // NO_RECORDS or INTERVAL followed by each session with its visible children.
            ArrayList<MaintenanceHistoryRow> items = this.result.items;
            MaintenanceHistoryRow item;
            {
                item = new MaintenanceHistoryRow(MaintenanceHistoryRowType.TITLE);
                items.add(item);
            }
            if (this.hasRoleMaintenance) {
                item = new MaintenanceHistoryRow(MaintenanceHistoryRowType.NEW_RECORD);
                items.add(item);
            }
            // Almeno una sessione
            if (sessions.size() == 0) {
                item = new MaintenanceHistoryRow(MaintenanceHistoryRowType.NO_RECORDS);
                items.add(item);
            } else {
                item = new MaintenanceHistoryRow(MaintenanceHistoryRowType.INTERVAL);
                items.add(item);
                for (MaintenanceSession group : sessions) {
                    // Sessione
                    item = new MaintenanceHistoryRow(MaintenanceHistoryRowType.SESSION);
                    item.session = group;
                    items.add(item);
                    // Righe
                    {
                        final MaintenanceHistory stageInfo = this.params.selectedItem;
                        // A session counts as expanded only when its sync key maps to
                        // Boolean.TRUE; a missing key or a null value means collapsed.
                        boolean stageVisible = Boolean.TRUE.equals(((HashMap) stageInfo.expandedSessions).get(group.syncKey));
                        for (Object reportObject : group.reports) {
                            MaintenanceHistoryReport report = (MaintenanceHistoryReport) reportObject;
                            // Report rows and their detail rows are always created and linked to
                            // the report through listItem and childItems, but they are added to
                            // items only when expanded, so childItems stays complete even for
                            // collapsed entries.
                            item = new MaintenanceHistoryRow(MaintenanceHistoryRowType.REPORT);
                            item.report = report;
                            report.listItem = item;
                            ArrayList<MaintenanceHistoryRow> reportOperations = report.childItems;
                            boolean reportVisible = false;
                            // Details of a report appear only when both its session and the report
                            // itself are expanded; for a collapsed session reportVisible stays
                            // false whatever expandedReports holds.
                            if (stageVisible) {
                                items.add(item);
                                reportVisible = Boolean.TRUE.equals(((HashMap) stageInfo.expandedReports).get(report.syncKey));
                            }

                            // Ore di manutenzione
                            if (report.maintenanceHours != null) {
                                // The hours row exists only when MaintenanceHours was not NULL in
                                // the query.
                                item = new MaintenanceHistoryRow(MaintenanceHistoryRowType.REPORT_MAINTENANCE_HOURS);
                                item.report = report;
                                reportOperations.add(item);
                                if (reportVisible) items.add(item);
                            }

                            // Note
                            if (!TextUtils.isEmpty(report.notes)) {
                                // The notes row exists only for non-empty notes, the same test
                                // that set the session's hasNotes flag.
                                item = new MaintenanceHistoryRow(MaintenanceHistoryRowType.REPORT_NOTES);
                                item.report = report;
                                reportOperations.add(item);
                                if (reportVisible) items.add(item);
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        final MaintenanceHistoryFragment params = this.params;
        // Dettagli utente
        {
            MaintenancesActivity.MaintenancesHeadlessFragment headlessFragment = params.maintenanceState;
            headlessFragment.userSession = this.item;
            // dataReady makes scheduleExpiry run only on the first completed load, not again on
            // every reload.
            if (!headlessFragment.dataReady) {
                headlessFragment.dataReady = true;
                headlessFragment.scheduleExpiry();
            }
        }
        // Sessione
        MaintenanceHistory stageInfo = params.selectedItem;
        {
            // The result is stored on the selected item before the state becomes FINALIZED and
            // updateViews runs, so the refreshed views read the new rows.
            stageInfo.result = this.result;
            params.maybe = LoadState.FINALIZED;
            params.updateViews();
        }
    }


}
