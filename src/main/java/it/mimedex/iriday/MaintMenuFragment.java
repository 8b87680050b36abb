/*
 * Shows the maintenance menu with two image buttons that open the maintenances list in
 * MaintenancesActivity, one for machines and one for equipment, and resets the shared history data
 * each time the menu resumes.
 */
package it.mimedex.iriday;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.mimedex.iriday.mes.R;

import unnamed.DebugLog;
import unnamed.ItemType;

public class MaintMenuFragment extends Fragment implements View.OnClickListener {
    private final static String TAG = DebugLog.makeLogTag("MaintMenuFrgm");

    public MaintenancesActivity.MaintenancesHeadlessFragment maintenanceState;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requires the host to be a MaintenancesActivity; the headless state is fetched here,
        // before onResume uses it.
        maintenanceState = ((MaintenancesActivity) getActivity()).headlessFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_maintenances_menu, container, false);
        root.findViewById(R.id.machineMaintenancesIV).setOnClickListener(this);
        root.findViewById(R.id.equipmentsMaintenancesIV).setOnClickListener(this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        maintenanceState.historyData = null;
    }

    /**
     * Any clicked view other than the machine image selects EQUIPMENT.
     */
    @Override
    public void onClick(View v) {
        ((MaintenancesActivity) getActivity()).showMaintenancesList(
                v.getId() == R.id.machineMaintenancesIV ? ItemType.MACHINE :
                        ItemType.EQUIPMENT, false);
    }
}
