package unnamed;

/** Kinds of rows of the maintenance history list (MaintenanceAdapter type 0). */
public enum MaintenanceHistoryRowType {
    TITLE, NEW_RECORD, NO_RECORDS, INTERVAL, SESSION, REPORT, REPORT_MAINTENANCE_HOURS, REPORT_NOTES
}
