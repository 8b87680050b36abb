package unnamed;

import java.util.HashMap;

/**
 * The maintenance history of one item (machine or serial number) that MaintenanceHistoryFragment
 * shows, kept in the activity's headless fragment: the item, which sessions and reports are
 * expanded (by sync key, so it survives a reload) and the last load.
 */
public final class MaintenanceHistory {
    public int itemId;
    public String label;
    public HashMap<String, Boolean> expandedSessions = new HashMap<>();
    public HashMap<String, Boolean> expandedReports = new HashMap<>();
    public MaintenanceHistoryResult result = new MaintenanceHistoryResult();
}
