package unnamed;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;


/**
 * One load of the maintenance list (MaintenancesListTask): items by id, maintenances by (item id,
 * maintenance id), the rows shown, the overall state and whether all items share their update
 * time (then the title shows it once).
 */
public final class MaintenancesResult {
    public final SparseArray<MaintainedItem> itemsById = new SparseArray<>();
    public final HashMap<IntPair, MaintenanceForItem> maintenancesByKey = new HashMap<>();
    public final ArrayList<MaintenanceRow> rows = new ArrayList<>();
    public MaintenanceStatus status = MaintenanceStatus.OK;
    public Boolean sameExpertiseArea;
    public Integer expertiseArea;
    public boolean sharedUpdate;
    public Long dataUpdatedTo;

    /** Works out sharedUpdate/dataUpdatedTo from the items. */
    public void summarize(ArrayList<MaintainedItem> items) {
        sharedUpdate = !items.isEmpty();
        dataUpdatedTo = items.isEmpty() ? null : items.get(0).getDataUpdatedTo();
        for (MaintainedItem item : items) {
            if (!Objects.equals(dataUpdatedTo, item.getDataUpdatedTo())) {
                sharedUpdate = false;
                break;
            }
        }
    }
}
