package unnamed;

import android.util.SparseBooleanArray;

import java.util.HashSet;

/**
 * State of the maintenance list kept in the activity's headless fragment while the list is
 * shown: the filter, which items and maintenances are expanded, the last load.
 */
public final class MaintenanceData {
    public final MaintenanceFilter filter = new MaintenanceFilter();
    public final SparseBooleanArray expandedItems = new SparseBooleanArray();
    public final HashSet<IntPair> expandedMaintenances = new HashSet<>();
    public MaintenancesResult result;

    public boolean isMaintenanceExpanded(int itemId, int maintenanceId) {
        return expandedMaintenances.contains(new IntPair(itemId, maintenanceId));
    }
}
