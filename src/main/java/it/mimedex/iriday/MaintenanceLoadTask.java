/*
 * Loads, in the background, the maintenance history of one machine or serial number for the user,
 * using raw queries through the app's content provider. Three queries run in order. The first
 * decides whether the user may add a record, the second reads the item's processing unit, and the
 * third reads every session with its reports, which are grouped by session sync key. The results
 * are flattened into a list of display rows inside a ChildrenSelection, whose visibility follows
 * the expansion flags stored on the item. onPostExecute, on the UI thread, hands the holder and
 * the user session to the history fragment and its headless fragment.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import unnamed.AlertBuilder;
import unnamed.ChildrenSelection;
import unnamed.ErrorLogger;
import unnamed.MaintenanceItem;
import unnamed.MaintenanceReport;
import unnamed.MaintenanceTypeInfo;
import unnamed.PreferenceChangeListener;
import unnamed.ReportItemType;
import unnamed.ReportRow;
import unnamed.TimeSync;
import unnamed.SessionGroup;
import unnamed.StringUtils;
import unnamed.TaskState;

public final class MaintenanceLoadTask extends AsyncTask<Void, Void, Void> {

    /**
     * Read once in the constructor, so every query in doInBackground uses the user the view model
     * had when the task was created.
     */
    public final Integer userId;
    /**
     * Holder filled in the background (primary, sessionsByKey, reportsByKey and rows) and assigned
     * to the item in onPostExecute.
     */
    public final ChildrenSelection resultHolder = new ChildrenSelection(4);
    public final ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
    /**
     * Locale.toString form such as it_IT; it is matched against the Locale column of the
     * description tables, and a row with no match leaves the description null.
     */
    public final String localeTag = Locale.getDefault().toString();
    public final MaintenanceHistoryFragment request;

    /**
     * Replaced in doInBackground by the session opened for userId, then handed to the headless
     * fragment.
     */
    public UserSession maintenanceItems = new UserSession();
    /**
     * True when at least one maintenance definition is open to this user.
     */
    public boolean newRecordAllowed;

    public MaintenanceLoadTask(MaintenanceHistoryFragment request) {
        super();
        this.request = request;
        this.userId = request.viewModel.getUserId();
    }

    @Override
    public final Void doInBackground(Void... voids) {
        ReportRow parent2;
        String query;

        UserSession session = UserSession.openForUser(userId);
        maintenanceItems = session;

        // Definitions with a null JobId count for everyone; others count only if JobId is one of
        // the user's roles. LIMIT 1 is used because only existence matters. An unsupported type
        // returns with no rows, yet onPostExecute still hands over the empty holder.
        switch (request.maintenanceType) {
            case MACHINE:
                query = "SELECT 1 FROM tMaintenanceForMachines WHERE JobId IS NULL OR JobId IN  (" +
                        "SELECT RoleId FROM tUserRoles WHERE UserId = " + userId + ") LIMIT 1";
                break;
            case SERIAL_NUMBER:
                query = "SELECT 1 FROM tMaintenanceForSerialNumbers WHERE JobId IS NULL OR JobId IN  (" +
                        "SELECT RoleId FROM tUserRoles WHERE UserId = " + userId + ") LIMIT 1";
                break;
            default:
                ErrorLogger.reportUnsupported(request.maintenanceType, " non supportato", "MaintenanceItemType ");
                return null;
        }
        Cursor mmCursor = null;

        try {
            mmCursor = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(),
                    null, query, null, null);

            newRecordAllowed = (mmCursor != null && mmCursor.moveToNext());
        } finally {
            if (mmCursor != null) {
                mmCursor.close();
                mmCursor = null;
            }
        }

        final ChildrenSelection selectedData = resultHolder;
        HashMap<String, SessionGroup> sessionsMap = (HashMap<String, SessionGroup>) selectedData.sessionsByKey;

        // The unit code falls back from the company translation to the generic translation to the
        // raw unit code. The LEFT JOINs keep the item row when it has no unit or no translation.
        switch (request.maintenanceType) {
            case MACHINE:
                query = "SELECT " +
                        " _ma.Code AS _maintenanceItemCode, _un._id AS _maintenanceItemUnitId, " +
                        "COALESCE(_unde.TranslatedCodeForCompany,_unde.TranslatedCode,_un.Code) AS _maintenanceItemUnitCode, " +
                        "_un.IsInteger AS _MaintenanceItemUnitIsInteger " +
                        "FROM tMachines _ma " +
                        "LEFT JOIN tUnits _un ON _ma.ProcessingUnitId = _un._id " +
                        "LEFT JOIN tUnitDescriptions _unde ON _un._id = _unde._id " +
                        "AND _unde.Locale = '" + localeTag + "' " +
                        "WHERE _ma._id = " + request.item.id;
                break;
            case SERIAL_NUMBER:
                query = "SELECT " +
                        " _lo.Code AS _maintenanceItemCode, _un._id AS _maintenanceItemUnitId, " +
                        "COALESCE(_unde.TranslatedCodeForCompany,_unde.TranslatedCode,_un.Code) AS _maintenanceItemUnitCode, " +
                        "_un.IsInteger AS _MaintenanceItemUnitIsInteger " +
                        "FROM tLots _lo " +
                        "LEFT JOIN tUnits _un ON _lo.ProcessingUnitId = _un._id " +
                        "LEFT JOIN tUnitDescriptions _unde ON _un._id = _unde._id " +
                        "AND _unde.Locale = '" + localeTag + "' " +
                        "WHERE _lo._id = " + request.item.id;
                break;
            default:
                ErrorLogger.reportUnsupported(request.maintenanceType, " non supportato", "MaintenanceItemType ");
                return null;
        }

        try {
            mmCursor = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(),
                    null, query, null, null);

            // Only the first row is read; primary stays unset when the item id matches nothing.
            if (mmCursor != null && mmCursor.moveToNext()) {
                selectedData.primary = new PreferenceChangeListener(6 * 4 + 1);
                mmCursor.getString(mmCursor.getColumnIndex("_maintenanceItemCode"));
                // The unit is mapped only when the item has a processing unit; otherwise value
                // keeps its default.
                if (!mmCursor.isNull(mmCursor.getColumnIndex("_maintenanceItemUnitId"))) {
                    ((PreferenceChangeListener) selectedData.primary).value = CursorRowMapper.fromCursor(mmCursor, "_maintenanceItemUnitId",
                            "_maintenanceItemUnitCode", "_MaintenanceItemUnitIsInteger");
                }
            }
        } finally {
            if (mmCursor != null) {
                mmCursor.close();
                mmCursor = null;
            }
        }

        // One result row per report: a session with three reports gives three rows with the same
        // session key. Only sessions at or after TimeSync.getTime() are included, newest first,
        // and within a session the reports are ordered by type code.
        switch (request.maintenanceType) {
            case MACHINE:
                query = "SELECT " +
                        " _se.SyncKey AS _SessionSyncKey, _se.Timestamp AS _Timestamp, _se.TimeWorked AS _TimeWorked, _se.ProcessedQuantity AS _ProcessedQuantity, " +
                        "_re.SyncKey AS _ReportSyncKey, _re.MaintenanceHours AS _MaintenanceHours, _re.Notes AS _Notes, _re.IsExtraordinary AS _IsExtraordinary, " +
                        "_mt.Code AS _maintenanceTypeId, _mt.Code AS _maintenanceTypeCode, _mtde.Description AS _maintenanceTypeDescription, " +
                        "_mn._id AS _maintenanceForItemId, _se.UserId AS _UserId, _us.FirstName AS  _FirstName, _us.LastName AS  _LastName " +
                        "FROM tMaintenanceMachineSessions _se " +
                        " JOIN tMaintenanceMachineReports _re ON _se.SyncKey = _re.MaintenanceMachineSessionSyncKey " +
                        "JOIN tMaintenanceForMachines _mn ON _re.MaintenanceForMachineId = _mn._id " +
                        "JOIN tMaintenanceTypes _mt ON _mn.MaintenanceTypeId = _mt._id " +
                        "LEFT JOIN tMaintenanceTypeDescriptions _mtde ON _mt._id =  _mtde._id AND _mtde.Locale = '" + localeTag + "' " +
                        "LEFT JOIN tUsers _us on _se.UserId = _us._id " +
                        "WHERE _se.MachineId = " + request.item.id + " " +
                        "AND _se.Timestamp >= " + TimeSync.getTime() + " " +
                        "ORDER BY _se.Timestamp DESC, _mt.Code";
                break;
            case SERIAL_NUMBER:
                query = "SELECT " +
                        " _se.SyncKey AS _SessionSyncKey, _se.Timestamp AS _Timestamp, _se.TimeWorked AS _TimeWorked, _se.ProcessedQuantity AS _ProcessedQuantity, " +
                        "_re.SyncKey AS _ReportSyncKey, _re.MaintenanceHours AS _MaintenanceHours, _re.Notes AS _Notes, _re.IsExtraordinary AS _IsExtraordinary, " +
                        "_mt.Code AS _maintenanceTypeId, _mt.Code AS _maintenanceTypeCode, _mtde.Description AS _maintenanceTypeDescription, " +
                        "_mn._id AS _maintenanceForItemId, _se.UserId AS _UserId, _us.FirstName AS  _FirstName, _us.LastName AS  _LastName " +
                        "FROM tMaintenanceSerialNumberSessions _se " +
                        " JOIN tMaintenanceSerialNumberReports _re ON _se.SyncKey = _re.MaintenanceSerialNumberSessionSyncKey " +
                        "JOIN tMaintenanceForSerialNumbers _mn ON _re.MaintenanceForSerialNumberId = _mn._id " +
                        "JOIN tMaintenanceTypes _mt ON _mn.MaintenanceTypeId = _mt._id " +
                        "LEFT JOIN tMaintenanceTypeDescriptions _mtde ON _mt._id =  _mtde._id AND _mtde.Locale = '" + localeTag + "' " +
                        "LEFT JOIN tUsers _us on _se.UserId = _us._id " +
                        "WHERE _se.SerialNumberId = " + request.item.id + " " +
                        "AND _se.Timestamp >= " + TimeSync.getTime() + " " +
                        "ORDER BY _se.Timestamp DESC, _mt.Code";
                break;
            default:
                ErrorLogger.reportUnsupported(request.maintenanceType, " non supportato", "MaintenanceItemType ");
                return null;
        }

        // The list keeps query order, which is newest session first, while sessionsMap makes sure
        // each key gets one group.
        final ArrayList<SessionGroup> sessions = new ArrayList<>();

        try {
            mmCursor = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(),
                    null, query, null, null);

            if (mmCursor != null) {
                while (mmCursor.moveToNext()) {
                    final SessionGroup s;
                    final String sessionId = mmCursor.getString(mmCursor.getColumnIndex("_SessionSyncKey"));

                    // Example: rows (S1,R1), (S1,R2), (S2,R3) give two groups, S1 holding R1 and
                    // R2 and S2 holding R3. Session fields are read only from the first row of
                    // each group.
                    SessionGroup session2 = sessionsMap.get(sessionId);
                    if (session2 == null) {
                        session2 = new SessionGroup();
                        sessionsMap.put(sessionId, session2);
                        sessions.add(session2);
                        s = session2;
                        session2.sessionKey = sessionId;
                        s.timestamp = mmCursor.getLong(mmCursor.getColumnIndex("_Timestamp"));
                        s.userId = mmCursor.getInt(mmCursor.getColumnIndex("_UserId"));
                        s.firstName = mmCursor.getString(mmCursor.getColumnIndex("_FirstName"));
                        s.lastName = mmCursor.getString(mmCursor.getColumnIndex("_LastName"));
                        // A NULL time worked or quantity leaves the field at its default instead
                        // of reading 0.
                        if (!mmCursor.isNull(mmCursor.getColumnIndex("_TimeWorked"))) {
                            s.timeWorked = mmCursor.getDouble(mmCursor.getColumnIndex("_TimeWorked"));
                        }
                        if (!mmCursor.isNull(mmCursor.getColumnIndex("_ProcessedQuantity"))) {
                            s.processedQuantity = DbUtils.toDecimal(mmCursor.getLong(mmCursor.getColumnIndex("_ProcessedQuantity")));
                        }
                    } else {
                        s = session2;
                    }
                    MaintenanceReport report = new MaintenanceReport();
                    final AlertBuilder alertBuilder = report.typeBuilder;
                    s.reports.add(report);
                    report.reportSyncKey = mmCursor.getString(mmCursor.getColumnIndex("_ReportSyncKey"));
                    ((HashMap<String, MaintenanceReport>) selectedData.reportsByKey).put(report.reportSyncKey, report);
                    alertBuilder.maintenanceItemId = mmCursor.getInt(mmCursor.getColumnIndex("_maintenanceForItemId"));
                    mmCursor.getInt(mmCursor.getColumnIndex("_maintenanceTypeId"));
                    ((MaintenanceTypeInfo) alertBuilder.typeDetails).code = mmCursor.getString(
                            mmCursor.getColumnIndex("_maintenanceTypeCode"));
                    ((MaintenanceTypeInfo) alertBuilder.typeDetails).description =  mmCursor.getString(
                            mmCursor.getColumnIndex("_maintenanceTypeDescription"));
                    // Only a stored value of exactly 1 counts as extraordinary.
                    report.extraordinary = mmCursor.getInt(mmCursor.getColumnIndex("_IsExtraordinary")) == 1;
                    if (!mmCursor.isNull(mmCursor.getColumnIndex("_MaintenanceHours"))) {
                        report.maintenanceHours = mmCursor.getDouble(mmCursor.getColumnIndex("_MaintenanceHours"));
                    }

                    report.notes = mmCursor.getString(mmCursor.getColumnIndex("_Notes"));
                    // A session is marked as having notes if any of its reports has non-blank
                    // notes.
                    if (!StringUtils.isBlank(report.notes)) {
                        s.hasNotes = true;
                    }
                }
            }

        } finally {
            if (mmCursor != null) {
                mmCursor.close();
                mmCursor = null;
            }
        }

        final ReportRow r = new ReportRow(ReportItemType.TITLE);
        final ArrayList<ReportRow> rows = (ArrayList<ReportRow>) selectedData.rows;

        // The title row always comes first, followed by the new-record row when the user may add
        // one.
        rows.add(r);
        if (newRecordAllowed) {
            rows.add(new ReportRow(ReportItemType.NEW_RECORD));
        }

        // With no sessions the list ends with a single no-records row; otherwise an interval row
        // comes before the sessions.
        if (sessions.size() == 0)
        {
            rows.add(new ReportRow(ReportItemType.NO_RECORDS));
            return null;
        }
        else
        {
            rows.add(new ReportRow(ReportItemType.INTERVAL));
        }

        for(SessionGroup next : sessions) {
            final ReportRow sessionRow = new ReportRow(ReportItemType.SESSION);
            sessionRow.session = next;
            rows.add(sessionRow);
            final MaintenanceItem requestItem = request.item;
            final String sessionKey = next.sessionKey;
            // A session is expanded only if sessionFlags maps its key to TRUE; a missing key or a
            // null value leaves it collapsed and hides its report rows.
            boolean showReport = Boolean.TRUE.equals(((HashMap) requestItem.sessionFlags).get(sessionKey));
            ArrayList<MaintenanceReport> reports = next.reports;
            for (MaintenanceReport next2 : reports) {
                final ReportRow reportRow = new ReportRow(ReportItemType.REPORT);
                reportRow.report = next2;
                // Each report keeps a link to its own row, and its hours and notes rows go into
                // children whether or not they are shown.
                next2.row = reportRow;
                ArrayList<ReportRow> children = next2.children;
                if (showReport) {
                    rows.add(reportRow);
                }
                // Hours and notes rows are shown only when both the session and this report are
                // expanded.
                boolean b = showReport && Boolean.TRUE.equals(((HashMap) request.item.reportFlags).get(next2.reportSyncKey));

                // Example: an expanded report with hours set and blank notes adds one hours row;
                // with notes too it adds two, hours first.
                if (next2.maintenanceHours != null) {
                    parent2 = new ReportRow(ReportItemType.REPORT_MAINTENANCE_HOURS);
                    parent2.report = next2;
                    children.add(parent2);
                    if (b) {
                        rows.add(parent2);
                    }
                }

                if (!StringUtils.isBlank(next2.notes)) {
                    parent2 = new ReportRow(ReportItemType.REPORT_NOTES);
                    parent2.report = next2;
                    children.add(parent2);
                    if (b) {
                        rows.add(parent2);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void sessions) {
        final MaintenancesActivity.MaintenancesHeadlessFragment headlessFragment = request.viewModel;
        headlessFragment.session = maintenanceItems;

        if (!headlessFragment.historyRequested) {
            headlessFragment.historyRequested = true;
            headlessFragment.requestHistory();
        }

        request.item.selection = resultHolder;
        request.loadState = TaskState.FINALIZED;
        request.updateViews();
    }
}
