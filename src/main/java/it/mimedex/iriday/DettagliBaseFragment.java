/*
 * Base for the job-detail tabs: after the host activity is created it takes that activity's data
 * fragment, and on each resume it tells that fragment which section this tab represents.
 */
package it.mimedex.iriday;

import android.app.Fragment;
import android.os.Bundle;

import unnamed.DebugLog;

public abstract class DettagliBaseFragment extends Fragment {

	static {
		DebugLog.makeLogTag("DettagliFragment");
	}

	public DettagliLavoroActivity.DataFragment tabListener;

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The cast requires the host to be a DettagliLavoroActivity.
		tabListener = ((DettagliLavoroActivity)getActivity()).dataFragment;
	}

	public abstract void refreshContent();

	@Override
	public void onResume() {

		super.onResume();

		tabListener.onTabResumed(getDefaultTab());
	}

	/**
	 * Subclasses override this to report their own section.
	 */
	public DettagliLavoroActivity.Section getDefaultTab() {
		return DettagliLavoroActivity.Section.COMPONENTI;
	}
}
