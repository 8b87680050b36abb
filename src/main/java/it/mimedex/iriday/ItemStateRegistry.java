package it.mimedex.iriday;

import android.util.SparseArray;

import unnamed.MaintenanceRecordData;
import unnamed.MaintenanceReport;
import unnamed.MaintenanceSession;
import unnamed.MaintenanceSessionInput;

/**
 * State of the maintenance record dialog, kept in the activity's headless fragment: per-item
 * states keyed by item (maintenanceForItemId) id in two parallel sparse arrays, primary (as being
 * written) and secondary (as saved, when editing the session `selection`); the same for the
 * session values (primaryRef, secondaryRef); the loaded rows (layout).
 */
public final class ItemStateRegistry {
    public final SparseArray<MaintenanceReport> primaryStates = new SparseArray<>();
    public final SparseArray<MaintenanceReport> secondaryStates = new SparseArray<>();
    public final String label;
    public final int kind;
    public final boolean multiSelect;
    public MaintenanceRecordData layout = new MaintenanceRecordData();
    public MaintenanceSessionInput primaryRef, secondaryRef;
    public MaintenanceSession selection;
    public ItemStateRegistry(String label, int kind, boolean multiSelect) {
        this.kind = kind;
        this.label = label;
        this.multiSelect = multiSelect;
    }

    /**
     * Created on first access, so callers never get null and later calls return the same object.
     */
    public final MaintenanceReport getOrCreatePrimaryState(int idx) {
        MaintenanceReport state = primaryStates.get(idx);
        if (state == null) {
            state = new MaintenanceReport();
            primaryStates.put(idx, state);
        }
        return state;
    }

    public final MaintenanceReport getStateForPosition(int layoutIndex) {
        // Maps a layout row position to its item id; the index must be within layout.list.
        MaintenanceReport state = getOrCreatePrimaryState(layout.list.get(layoutIndex).id);
        return state;
    }

    //vero se l'elemento è selezionato solo nello stato secondario
    public final boolean isSecondaryOnly(int idx) {
        MaintenanceReport secondaryState = secondaryStates.get(idx);
        MaintenanceReport primaryState = primaryStates.get(idx);
        // A missing primary state counts as not selected.
        return secondaryState != null && secondaryState.selected && (primaryState == null || !primaryState.selected);
    }
}
