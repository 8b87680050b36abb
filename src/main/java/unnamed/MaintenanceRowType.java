/*
 * Kinds of rows in a maintenance list, including placeholder rows for no maintenances and no
 * filtered maintenances.
 */
package unnamed;

public enum MaintenanceRowType {
    TITLE,
    ITEM,
    MAINTENANCE_TYPE,
    MAINTENANCE_LAST_EXECUTION,
    MAINTENANCE_PERIOD,
    MAINTENANCE_WORKED_TIME,
    MAINTENANCE_WORKED_QUANTITY,
    NO_MAINTENANCES,
    NO_FILTERED_MAINTENANCES
}
