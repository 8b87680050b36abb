/*
 * Base class for the fragments hosted by a LavoriActivity. On creation the fragment registers
 * itself as the activity's current fragment and sets the shared state's topic from getDetailType,
 * which defaults to MACHINE_DETAIL. On each resume the subclass loads its data through loadData,
 * and the topic is then reloaded unless reloadPending was cleared.
 */
package it.mimedex.iriday;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import unnamed.EntityType;
import unnamed.DebugLog;
import unnamed.ImageCacheManager;

public abstract class LavoriBaseFragment extends DialogFragment {
	
	public LavoriActivity.LavoriState lavoriState;
	public LavoriActivity activity;
	public boolean dialogShown;
	/**
	 * Set to true on creation and on pause. If something clears it in between, the next resume
	 * skips loadTopic once and then sets the flag back to true.
	 */
	public boolean reloadPending = true;
	
	public EntityType getDetailType() {
		
		return EntityType.MACHINE_DETAIL;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);

		reloadPending = true;

		activity = (LavoriActivity) getActivity();
		lavoriState = activity.headless;
		activity.setCurrentFragment(this);
		lavoriState.topic = getDetailType();
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		dialogShown = true;
		return super.onCreateDialog(savedInstanceState);
	}
	
	@Override
	public final void onDestroyView() {
		
		lavoriState = null;
		activity = null;
		
		super.onDestroyView();
	}
	
	@Override
	public void onPause() {
		reloadPending = true;
		
		// Image loading stops whenever the fragment pauses; a state with no loader is skipped.
		ImageCacheManager loader = lavoriState.imageLoader;
		
		if (loader != null) {
			loader.stopLoader();
		}
		
		super.onPause();
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		activity.onFragmentResumed();
		loadData();
		
		if (reloadPending) {
			lavoriState.loadTopic(null);
		} else {
			reloadPending = true;
		}
	}

	public abstract void loadData();
	
	static {
		DebugLog.makeLogTag("LavoriFragment");
	}
}
