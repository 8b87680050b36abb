/*
 * Row holder for an expandable list, where each row shows labels and icons and toggles its
 * children on click. The view's IntPair tag identifies the section and item. The click looks up
 * the expansion state in the helper reached through the listener's adapter. It inserts or removes
 * the child rows right after this row in the shared item list, flips the stored state and
 * refreshes the adapter.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class OrderItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final TextView mainLabel;
    public final PreferenceChangeListener listener;
    public final TextView secondaryLabel;
    public final ImageView arrowIcon;
    public final ImageView stateIcon;

    public OrderItemHolder(View itemView, PreferenceChangeListener listener) {
        super(itemView);
        this.listener = listener;
        this.stateIcon = (ImageView)itemView.findViewById(R.id.stateIV);
        this.mainLabel = (TextView)itemView.findViewById(R.id.mainLabelTV);
        this.secondaryLabel = (TextView)itemView.findViewById(R.id.secondaryLabelTV);
        this.arrowIcon = (ImageView)itemView.findViewById(R.id.arrowIV);
        itemView.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // The tag must be an IntPair; position is used as this row's index in receiverState.items.
        IntPair tag = (IntPair)v.getTag();
        int position = this.position();
        int section = tag.first;
        int item = tag.second;
        MaintenanceAdapter adapter = (MaintenanceAdapter) this.listener.target;
        ConstraintLayoutHelper helper = (ConstraintLayoutHelper) adapter.state;
        boolean expanded = helper.hasEntry(section, item);
        MaintenanceForItem maintenanceItem = (MaintenanceForItem) ((ReceiverState) ((HolderContext) helper.secondary).value).extras.get(new IntPair(section, item));
        if (maintenanceItem != null) {
            ArrayList rows = maintenanceItem.children;
            ReceiverState receiverState = (ReceiverState) ((HolderContext) helper.secondary).value;
            // Collapse or expand children rows below this order row.
            if (expanded) {
                // Example: at position 4 with 3 children, the expanded rows occupy indices 5 to 7
                // and are cleared, which assumes those rows are still the children.
                receiverState.items.subList(position + 1, rows.size() + (position + 1)).clear();
            } else {
                // Expanding inserts all children at position + 1, ahead of any following rows.
                receiverState.items.addAll(position + 1, rows);
            }
        }

        // The flag flips even when no MaintenanceForItem exists, so such a row only toggles its
        // stored state.
        expanded = !expanded;
        ((HashMap)((ExpandedState) helper.primary).map).put(new IntPair(section, item), expanded);
        // refresh runs after the list edit, so the adapter sees the new rows.
        adapter.refresh();
    }
}
