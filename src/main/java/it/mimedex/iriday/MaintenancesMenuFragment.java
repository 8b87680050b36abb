/*
 * Menu fragment with two image buttons, for machine maintenances and equipment maintenances. A tap
 * asks the hosting MaintenancesActivity to show the matching list. Each resume clears
 * maintenanceData on the activity's headless fragment.
 */
package it.mimedex.iriday;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.mimedex.iriday.mes.R;

import unnamed.ColorIds;
import unnamed.DebugLog;
import unnamed.ItemType;

public class MaintenancesMenuFragment extends Fragment implements View.OnClickListener
{
	static { DebugLog.makeLogTag("MaintMenuFrgm"); }
	

	public MaintenancesActivity.MaintenancesHeadlessFragment navigator;


	public MaintenancesMenuFragment() {}


	/**
	 * The int argument is ignored. This constructor behaves like the no-argument one.
	 */
	public MaintenancesMenuFragment(int i) {}


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The host must be a MaintenancesActivity. onActivityCreated runs before onResume, so
		// navigator is set when onResume uses it.
		navigator = ((MaintenancesActivity)getActivity()).headlessFragment;
	}
	
	
	/**
	 * Any clicked view other than machineMaintenancesIV maps to EQUIPMENT.
	 */
	@Override
	public void onClick(View v)
	{
		// Start ACTION
		((MaintenancesActivity)getActivity()).showListFragment(v.getId() == R.id.machineMaintenancesIV ? ItemType.MACHINE : ItemType.EQUIPMENT, false);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate and return the layout
		View view = inflater.inflate(R.layout.fragment_maintenances_menu, container, false);
		
		view.findViewById(R.id.machineMaintenancesIV).setOnClickListener(this);
		view.findViewById(R.id.equipmentsMaintenancesIV).setOnClickListener(this);
		ColorIds.applyInsets(view);
		
		return view;
	}
	

	@Override
	public void onResume()
	{
		super.onResume();
		navigator.maintenanceData = null;
	}
}
