/*
 * Eight plain constants with no fields or methods; only their identity and order matter.
 */
package unnamed;

public enum ReportItemType {
    TITLE,
    NEW_RECORD,
    INTERVAL,
    SESSION,
    REPORT,
    REPORT_MAINTENANCE_HOURS,
    REPORT_NOTES,
    NO_RECORDS;
}
