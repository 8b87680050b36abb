package it.mimedex.iriday;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import unnamed.ArticleImageContext;
import unnamed.LibraryLoader;
import unnamed.StageImageLoader;

public abstract class LavoriBaseFragment extends DialogFragment {
	
	public LavoriActivity.LavoriState lavoriState;
	public LavoriActivity activity;
	public boolean dialogShown;
	/**
	 * Starts true, so the first resume reloads.
	 */
	public boolean reloadPending = true;
	
	public ArticleImageContext getDetailType() {
		
		return ArticleImageContext.MACHINE_DETAIL;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);

		// Set again on every activity creation so a recreated fragment reloads.
		reloadPending = true;

		activity = (LavoriActivity) getActivity();
		lavoriState = activity.lavoriState;
		activity.currentFragment = this;
		lavoriState.detailType = getDetailType();
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		dialogShown = true;
		return super.onCreateDialog(savedInstanceState);
	}
	
	@Override
	public final void onDestroyView() {
		
		// References dropped so the fragment does not hold the destroyed activity.
		lavoriState = null;
		activity = null;
		
		super.onDestroyView();
	}
	
	@Override
	public void onPause() {
		reloadPending = true;
		
		// Stops image loading while paused. lavoriState is still set here because onDestroyView
		// runs later.
		StageImageLoader loader = lavoriState.imageLoader;
		
		if (loader != null) {
			loader.stop();
		}
		
		super.onPause();
	}
	
	/**
	 * loadData runs on every resume. The shared state reloads only when reloadPending is set, and
	 * a skipped reload re-arms the flag for the next resume.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		activity.onFragmentResumed();
		loadData();
		
		if (reloadPending) {
			lavoriState.reload(null);
		} else {
			reloadPending = true;
		}
	}

	public abstract void loadData();
	
	static {
		LibraryLoader.register("LavoriFragment");
	}
}
