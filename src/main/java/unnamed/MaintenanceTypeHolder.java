/*
 * Toggles one maintenance's detail rows in the row list that MaintenanceItemHolder also edits. The
 * IntPair tag finds the maintenance in the loaded result and its flag in expandedMaintenances, the
 * flag that expanding an item also reads.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import it.mimedex.iriday.MaintenancesListFragment;

/**
 * Maintenance row of the maintenance list (tag: IntPair of item id and maintenance id). A tap
 * expands or collapses its detail rows.
 */
public final class MaintenanceTypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public MaintenanceAdapter callback;
    public ImageView stateView;
    public TextView mainLabelView;
    public TextView secondaryLabelView;
    public ImageView arrowView;

    public MaintenanceTypeHolder(View view) {
        super(view);
    }

    @Override
    public void onClick(View view) {
        IntPair key = (IntPair) view.getTag();
        MaintenanceData state = (MaintenanceData) callback.expandedState;
        boolean expanded = state.expandedMaintenances.contains(key);
        MaintenanceForItem maintenance = state.result.maintenancesByKey.get(key);
        ArrayList<MaintenanceRow> rows = state.result.rows;
        // indexOf finds the maintenance row by identity and gives -1 when the row is not in the
        // list, for example while its item is collapsed. Then only the flag flips, and expanding
        // the item later brings the details with it.
        int position = maintenance != null ? rows.indexOf(maintenance.row) : -1;
        if (position >= 0) {
            if (expanded) {
                // Removes the detail rows wherever they sit; expanding inserts them right after
                // the maintenance row.
                rows.removeAll(maintenance.detailRows);
            } else {
                rows.addAll(position + 1, maintenance.detailRows);
            }
        }
        if (expanded) {
            state.expandedMaintenances.remove(key);
        } else {
            state.expandedMaintenances.add(key);
        }
        callback.notifyDataSetChanged();
        ((MaintenancesListFragment) callback.fragment).sessionHolder.scheduleExpiry();
    }
}
