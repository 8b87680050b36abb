package it.mimedex.iriday;

import android.app.Fragment;
import android.os.Bundle;

import unnamed.DebugLog;

/**
 * Mother class of the Fragments within the {@link DettagliLavoroActivity}.
 * Takes the activity's {@link it.mimedex.iriday.DettagliLavoroActivity.WorkDetailsData} and keeps it in the public field {@link #detailsState}.
 * Subclasses *must* implement the methods {@link #getDetailsState()} and {@link #refresh()}.
 */
public abstract class DettagliFragmentBase extends Fragment {

	static {
		DebugLog.makeLogTag( "DettagliFragment" );
	}

	public DettagliLavoroActivity.WorkDetailsData detailsState;

	public abstract DettagliLavoroActivity.DetailsTab getDetailsState();

	/**
	 * Refreshes the data shown by the fragment.
	 */
	public abstract void refresh();

	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		super.onActivityCreated( savedInstanceState );

		// Requires a DettagliLavoroActivity host; the shared data is read only once the activity
		// exists.
		detailsState = ((DettagliLavoroActivity) getActivity()).workDetailsData;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume tells the shared state which tab is now visible.
		detailsState.setDetailsTab( getDetailsState() );
	}
}
