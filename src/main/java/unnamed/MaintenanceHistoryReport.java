package unnamed;

import java.util.ArrayList;

/**
 * A report of a maintenance session: the maintenance done (type code/description), hours, notes,
 * its own row and the detail rows (hours, notes) shown when it is expanded.
 */
public final class MaintenanceHistoryReport {
    public String syncKey;
    public int maintenanceForItemId;
    public String typeCode;
    public String typeDescription;
    public boolean extraordinary;
    public Double maintenanceHours;
    public String notes;
    public MaintenanceHistoryRow listItem;
    public ArrayList<MaintenanceHistoryRow> childItems;
}
