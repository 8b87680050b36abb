/*
 * Shows one maintenance list in a RecyclerView and loads it with MaintenancesListTask.
 * onCreateView reads the item type and finds the views. onActivityCreated takes the
 * MaintenanceData shared through the activity's headless fragment and gives it to the adapter.
 * onResume first shows whatever that object already holds, then starts a new load, and onPause
 * cancels the running load. updateView and the adapter both read the same MaintenanceData, and
 * updateView treats a non-null result in it as a finished load.
 */
package it.mimedex.iriday;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import unnamed.ColorIds;
import unnamed.DebugLog;
import unnamed.ItemType;
import unnamed.LoadState;
import unnamed.MaintenanceAdapter;
import unnamed.MaintenanceData;

/**
 * The maintenances of the machines or of the equipment (argument "maintenanceItemType"), with
 * their state. The list state lives in the activity's headless fragment and the list is loaded
 * again on every resume and after every change.
 */
public class MaintenancesListFragment extends Fragment {

    static {
        DebugLog.makeLogTag("MaintenListFrgm");
    }

    public ItemType itemType;
    public MaintenancesActivity.MaintenancesHeadlessFragment sessionHolder;
    public MaintenanceData expansionState;
    public LoadState loadState = LoadState.NOT_EXECUTED;
    public MaintenancesListTask loadTask;
    public MaintenanceAdapter adapter;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with an arguments bundle that holds this key, because
        // getArguments() is dereferenced without a check.
        itemType = (ItemType) getArguments().getSerializable("maintenanceItemType");
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // The empty view is hidden here and nothing below shows it again, so an empty list is just
        // an empty RecyclerView.
        view.findViewById(R.id.emptyView).setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ColorIds.applyInsets(recyclerView);
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a MaintenancesActivity or this cast throws. This runs after
        // onCreateView, so recyclerView already exists when the adapter is set below.
        sessionHolder = ((MaintenancesActivity) getActivity()).headlessFragment;
        // the list state is dropped when the menu shows again (MaintenancesMenuFragment)
        if (sessionHolder.maintenanceData == null) {
            sessionHolder.maintenanceData = new MaintenanceData();
        }
        // Reusing the headless fragment's object keeps the expansion state and the loaded result
        // for as long as that fragment holds them.
        expansionState = sessionHolder.maintenanceData;
        adapter = new MaintenanceAdapter((byte) 1);
        adapter.fragment = this;
        adapter.data = itemType;
        adapter.expandedState = expansionState;
        adapter.clickListener = MyApplication.appContext.getString(R.string.of);
        adapter.hoursUnit = MyApplication.appContext.getString(R.string.hour_abbr_1);
        adapter.minutesUnit = MyApplication.appContext.getString(R.string.minute_abbr_1);
        recyclerView.setAdapter(adapter);
    }

    /** Shows the list once a load has finished, the progress bar until then. */
    public final void updateView() {
        MaintenancesActivity activity = (MaintenancesActivity) getActivity();
        // A load can finish while the activity is detached or paused. Returning early keeps views
        // untouched in that state.
        if (activity == null || !activity.resumed) {
            return;
        }
        activity.refreshHistory();
        boolean loaded = expansionState.result != null;
        if (loaded) {
            adapter.notifyDataSetChanged();
        }
        progressBar.setVisibility(loaded ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility(loaded ? View.VISIBLE : View.GONE);
    }

    /** Loads the list again (the previous load, if running, is cancelled). */
    public final void reload() {
        if (loadTask != null) {
            // cancel(true) may interrupt the old task, so only the newest load's result should
            // reach the shared state.
            loadTask.cancel(true);
        }
        loadState = LoadState.ONGOING;
        loadTask = new MaintenancesListTask(this, expansionState.filter);
        // The serial executor runs loads one after another, never in parallel.
        loadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Calling updateView before reload shows the previous result while the new load runs, or
        // the progress bar if nothing has loaded yet.
        updateView();
        reload();
    }

    @Override
    public final void onPause() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onPause();
    }
}
