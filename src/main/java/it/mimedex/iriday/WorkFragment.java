/*
 * Base for work-list fragments hosted by LavoriActivity. When the activity is created, it
 * registers itself as the activity's current fragment, takes the headless LavoriState and installs
 * its own data source there. On each resume it notifies the activity, calls refreshData and
 * normally reloads the shared state. Its references to the activity and state are dropped in
 * onDestroyView.
 */
package it.mimedex.iriday;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import unnamed.DebugLog;
import unnamed.EntityType;
import unnamed.ImageCacheManager;

public abstract class WorkFragment
    extends DialogFragment {

    static {
        DebugLog.makeLogTag("LavoriFragment");
    }


    /**
     * While true, the next resume reloads the data. A resume that finds it false skips one reload
     * and sets it true again; pause and activity creation set it true.
     */
    public boolean needsRefresh;
    public boolean dialogCreated;

    public LavoriActivity lavoriActivity;
    public LavoriActivity.LavoriState lavoriState;  // Null after onDestroyView



    {
        dialogCreated = false;
        needsRefresh = true;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        needsRefresh = true;

        lavoriActivity = (LavoriActivity) getActivity();
        LavoriActivity.LavoriState activityState = lavoriActivity.headless;
        lavoriState = activityState;
        lavoriActivity.currentFragment = this;
        // Subclasses supply the entity type that the shared state will load for this fragment.
        activityState.entityType = createDataSource();
    }

    public abstract void refreshData();

    public abstract EntityType createDataSource();


    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Records that onCreateDialog ran for this fragment.
        dialogCreated = true;

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public final void onDestroyView() {
        lavoriState = null;
        lavoriActivity = null;

        super.onDestroyView();

    }


    @Override
    public void onPause() {
        needsRefresh = true;

        // onPause comes before onDestroyView, so lavoriState is still set here; stopping the
        // loader keeps image loads from running while paused.
        ImageCacheManager cacheManager = lavoriState.imageCache;
        if (cacheManager != null) {
            cacheManager.stopLoader();
        }

        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        LavoriActivity lavoriActivity_ = lavoriActivity;

        // The activity is notified before any data is refreshed or reloaded.
        lavoriActivity_.onWorkResumed();

        refreshData();

        if (needsRefresh) {
            lavoriState.loadData(null);
        }
        else {
            needsRefresh = true;
        }

    }  // onResume




}
