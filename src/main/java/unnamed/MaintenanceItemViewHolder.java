/*
 * Row holder for a maintenance list that handles taps on the whole row and on its edit icon, both
 * keyed by the Integer item key in the view tag. A row tap toggles expansion: it inserts or
 * removes the item's child rows in the shared backing list, flips the key's flag in the expanded
 * SparseBooleanArray, and refreshes the adapter. An edit tap replaces the container contents with
 * a MaintenanceHistoryFragment for that item, on the back stack.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.MaintenanceHistoryFragment;
import it.mimedex.iriday.MaintenancesActivity;
import it.mimedex.iriday.MaintenancesFragment;
import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

public final class MaintenanceItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final HolderContext clickHandler;
    public final View editButton;
    public final TextView labelView;
    public final TextView subLabelView;
    public final ImageView stateIcon;
    public final TextView updatedToView;
    public final ImageView arrowIcon;

    public MaintenanceItemViewHolder(View view, HolderContext clickHandler) {
        super(view);
        this.clickHandler = clickHandler;
        this.labelView = (TextView) view.findViewById(R.id.labelTV);
        this.subLabelView = (TextView) view.findViewById(R.id.subLabel1TV);
        this.stateIcon = (ImageView) view.findViewById(R.id.stateIV);
        this.updatedToView = (TextView) view.findViewById(R.id.dataUpdatedToTV);
        this.arrowIcon = (ImageView) view.findViewById(R.id.arrowIV);
        // One listener serves both the root view and the edit icon; onClick tells them apart by
        // view id.
        view.setOnClickListener(this);
        View findViewById = view.findViewById(R.id.editIV);
        this.editButton = findViewById;
        findViewById.setOnClickListener(this);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The tag must hold the Integer item key; both branches look the item up by it in
        // itemsByKey.
        int intValue = ((Integer) view.getTag()).intValue();
        if (view.getId() == R.id.itemView) {
            // The adapter position is used as the item row's index in the backing list, so child
            // rows are inserted or removed directly after it.
            int position = getPosition();
            MaintenanceAdapter maintenanceAdapter = (MaintenanceAdapter) this.clickHandler.value;
            ConstraintLayoutHelper state = (ConstraintLayoutHelper) maintenanceAdapter.state;
            // A key never stored reads as false, so an untouched item counts as collapsed.
            boolean equals = Boolean.TRUE.equals(((SparseBooleanArray) ((ExpandedState) state.primary).expanded).get(intValue));
            ReceiverState receiverState = (ReceiverState) ((HolderContext) state.secondary).value;
            SparseArray sparseArray = receiverState.itemsByKey;
            ArrayList list = receiverState.items;
            MaintenanceItem item = (MaintenanceItem) sparseArray.get(intValue);
            if (item != null) {
                if (equals) {
                    // Collapse: scan to the next ITEM row or the list end and clear everything
                    // between; for example, an item at 2 with the next ITEM row at 6 removes
                    // indices 3 to 5.
                    int i = position + 1;
                    while (i < list.size() && ((ListRow) list.get(i)).type != MaintenanceRowType.ITEM) {
                        i++;
                    }
                    list.subList(position + 1, i).clear();
                } else {
                    // Expand: insert each filter's row after the item, each followed by its
                    // childRows only when the state has an entry for the item's retryCount and
                    // that filter key. Filters without a row add nothing.
                    int i2 = position + 1;
                    for (Object o : item.filters) {
                        MaintenanceForItem forItem = (MaintenanceForItem) o;
                        ListRow row = forItem.row;
                        ArrayList childRows = forItem.childRows;
                        if (row != null) {
                            list.add(i2, row);
                            i2++;
                            if (state.hasEntry(item.retryCount, forItem.key)) {
                                list.addAll(i2, childRows);
                                i2 += childRows.size();
                            }
                        }
                    }
                }
            }
            // The flag is flipped after the list edit, and then the adapter is refreshed.
            boolean z = !equals;
            ((SparseBooleanArray) ((ExpandedState) state.primary).expanded).put(intValue, z);
            maintenanceAdapter.refreshRows();
            return;
        }
        if (view.getId() == R.id.editIV) {
            MaintenancesFragment owner
             = (MaintenancesFragment) ((MaintenanceAdapter) this.clickHandler.value).owner;
            MaintenanceItem item = (MaintenanceItem) ((ReceiverState) ((HolderContext) 
            owner.listController.state.secondary).value).itemsByKey.get(intValue);
            if (item != null) {
                MaintenancesActivity activity = (MaintenancesActivity) 
                owner.getActivity();
                // The history fragment receives the owner's item type, the key, and the item's
                // action string as its label.
                ItemType itemType = owner.k;
                String str = item.action;
                Fragment fragmentH = new MaintenanceHistoryFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("maintenanceItemType", itemType);
                bundle.putInt("maintenanceItemId", intValue);
                bundle.putString("maintenanceItemLabel", str);
                fragmentH.setArguments(bundle);
                FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                // Replacing the container and adding to the back stack lets Back return to this
                // list.
                transaction.replace(R.id.container, fragmentH, "MaintenancesHistoryFragment");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    }
}
