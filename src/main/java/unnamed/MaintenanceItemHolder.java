/*
 * Handles taps on item rows of the maintenance list by editing the MaintenanceData held as the
 * adapter's expandedState. The edit icon replaces the activity's container with a
 * MaintenanceHistoryFragment for the item and adds it to the back stack. A row tap splices the
 * item's maintenance rows into or out of the loaded result's rows in place, then flips the item's
 * flag in expandedItems. Maintenances expanded earlier come back with their detail rows, because
 * both holders read expandedMaintenances.
 */
package unnamed;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import it.mimedex.iriday.MaintenanceHistoryFragment;
import it.mimedex.iriday.MaintenancesListFragment;
import it.mimedex.iriday.mes.R;

/**
 * Item row (machine or serial number) of the maintenance list; row and edit icon carry the item
 * id as tag. A tap on the row expands or collapses its maintenances; the edit icon opens the
 * item's maintenance history.
 */
public final class MaintenanceItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public MaintenanceAdapter callback;
    public TextView labelView;
    public TextView subLabelView;
    public ImageView stateView;
    public TextView dataUpdatedView;
    public ImageView arrowView;
    public ImageView editView;

    public MaintenanceItemHolder(View view) {
        super(view);
    }

    @Override
    public void onClick(View view) {
        int id = (Integer) view.getTag();
        MaintenancesListFragment fragment = (MaintenancesListFragment) callback.fragment;
        MaintenanceData state = (MaintenanceData) callback.expandedState;
        // The id is looked up in the current load, so item is null when it is no longer loaded;
        // then the edit icon does nothing and a row tap only flips the flag.
        MaintainedItem item = state.result.itemsById.get(id);
        fragment.sessionHolder.scheduleExpiry();
        if (view == editView) {
            if (item != null && fragment.getActivity() != null) {
                Fragment history = new MaintenanceHistoryFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("maintenanceItemType", fragment.itemType);
                bundle.putInt("maintenanceItemId", id);
                bundle.putString("maintenanceItemLabel", item.code);
                history.setArguments(bundle);
                FragmentTransaction transaction = fragment.getActivity().getFragmentManager().beginTransaction();
                transaction.replace(R.id.container, history, "MaintenancesHistoryFragment");
                transaction.addToBackStack(null);
                transaction.commit();
            }
            return;
        }
        // SparseBooleanArray.get gives false for an id never stored, so items start collapsed.
        boolean expanded = state.expandedItems.get(id);
        ArrayList<MaintenanceRow> rows = state.result.rows;
        int position = getAdapterPosition();
        if (item != null && position != RecyclerView.NO_POSITION) {
            if (expanded) {
                // the item's rows end at the next item row (or at the end)
                int end = position + 1;
                while (end < rows.size() && rows.get(end).type != MaintenanceRowType.ITEM
                        && rows.get(end).type != MaintenanceRowType.NO_FILTERED_MAINTENANCES) {
                    end++;
                }
                // Clearing the subList view removes those rows from rows itself: an item at 3 with
                // the next item row at 7 loses positions 4 to 6.
                rows.subList(position + 1, end).clear();
            } else {
                // Example: an item at 3 whose first maintenance is expanded with two details gets
                // that row at 4, the details at 5 and 6, and the second maintenance's row at 7;
                // maintenances without a row are skipped.
                int next = position + 1;
                for (MaintenanceForItem maintenance : item.maintenances) {
                    if (maintenance.row == null) continue;
                    rows.add(next++, maintenance.row);
                    if (state.isMaintenanceExpanded(item.id, maintenance.id)) {
                        rows.addAll(next, maintenance.detailRows);
                        next += maintenance.detailRows.size();
                    }
                }
            }
        }
        state.expandedItems.put(id, !expanded);
        // The whole list is redrawn because the splice shifts every later position.
        callback.notifyDataSetChanged();
    }
}
