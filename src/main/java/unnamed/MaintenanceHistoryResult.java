package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

import it.mimedex.iriday.CursorRecord;

/**
 * One load of a maintenance history (MaintenanceItemLoadTask2): the item's unit of worked
 * quantity, its sessions and reports by sync key and the rows the list shows.
 */
public final class MaintenanceHistoryResult {
    public CursorRecord unit;
    public final HashMap<String, MaintenanceSession> sessionsByKey = new HashMap<>();
    public final HashMap<String, MaintenanceHistoryReport> reportsByKey = new HashMap<>();
    public final ArrayList<MaintenanceHistoryRow> items = new ArrayList<>();
}
