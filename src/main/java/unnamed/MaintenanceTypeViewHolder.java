/*
 * Binds a maintenance-type row, with two labels and a checkbox, and toggles the type's enabled
 * setting when the checkbox is clicked. The click goes from the holder through listener.controller
 * to the adapter's MaintenanceTypesState, then back out as an item-change notification and a
 * ChangeNotifier update.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import it.mimedex.iriday.ChangeNotifier;
import it.mimedex.iriday.MaintenanceTypesState;
import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

public abstract class MaintenanceTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final MaintenanceTypeListener listener;
    public final TextView mainLabelView;
    public final TextView secondaryLabelView;
    public final CheckBox enabledCheckBox;

    public MaintenanceTypeViewHolder(View itemView, MaintenanceTypeListener listener) {
        super(itemView);
        this.listener = listener;
        mainLabelView = itemView.findViewById(R.id.maintenanceTypeMainLabelTV);
        secondaryLabelView = itemView.findViewById(R.id.maintenanceTypeSecondaryLabelTV);
        enabledCheckBox = itemView.findViewById(R.id.enabledCB);
        // Only the checkbox is wired to this holder, so onClick receives only its clicks.
        enabledCheckBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View sender) {
        final int viewId = sender.getId();

        if (viewId == R.id.enabledCB){
            // The adapter position indexes state.list.items directly, so that list must be an
            // ArrayList aligned with the adapter's rows.
            final int position = getPosition();
            MaintenanceTypesAdapter adapter = listener.controller;
            MaintenanceTypesState state = adapter.typesState;
            ChangeNotifier notifier = adapter.notifier;
            MaintenanceTypeRow row = (MaintenanceTypeRow) ((ArrayList) state.list.items).get(position);
            MaintenanceTypeSetting setting = state.settingFor(row.type.id);
            boolean wasEnabled = setting.enabled;
            setting.enabled = !wasEnabled;
            // the row mirrors the toggled setting
            row.state = !wasEnabled ? MaintenanceRowState.MAINTENANCE_ENABLED : MaintenanceRowState.MAINTENANCE_DISABLED;
            // Only this one row is rebound, with no payload. For example, a setting that was
            // enabled becomes disabled, and the row at position 3 refreshes showing
            // MAINTENANCE_DISABLED.
            adapter.changeObservable.notifyRangeChanged(position, 1, null);
            notifier.markModified();
            // Marking the notifier modified before updateViews lets the refreshed views see the
            // pending change.
            notifier.updateViews();
        }
    }
}
