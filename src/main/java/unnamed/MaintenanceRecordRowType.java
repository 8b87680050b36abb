package unnamed;

/** Rows of the maintenance record dialog. */
public enum MaintenanceRecordRowType {
    TITLE_INSERT, TITLE_EDIT, MAINTENANCE_ENABLED, MAINTENANCE_DISABLED, NO_MAINTENANCES
}
