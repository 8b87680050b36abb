package unnamed;

/** A row of the maintenance history list: its kind and the session or report it shows. */
public final class MaintenanceHistoryRow {
    public final MaintenanceHistoryRowType type;
    public MaintenanceSession session;
    public MaintenanceHistoryReport report;

    public MaintenanceHistoryRow(MaintenanceHistoryRowType type) {
        this.type = type;
    }
}
