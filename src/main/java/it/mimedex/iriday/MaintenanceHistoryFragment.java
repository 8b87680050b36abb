/*
 * Shows the maintenance history of one item in a RecyclerView and reloads it each time the screen
 * resumes. onCreateView builds the list and progress views. onActivityCreated ties a
 * MaintenanceHistory kept in the activity's headless fragment to a new MaintenanceAdapter.
 * onResume starts a MaintenanceItemLoadTask2 and onPause cancels it, while the field maybe records
 * load progress so that updateViews can choose between the progress bar and the list. onCreateView
 * must run before onActivityCreated, which sets the adapter on recyclerView.
 */
package it.mimedex.iriday;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import unnamed.ActionClickListener;
import unnamed.ColorIds;
import unnamed.DebugLog;
import unnamed.LoadState;
import unnamed.MaintenanceAdapter;
import unnamed.ItemType;
import unnamed.MaintenanceHistory;

public class MaintenanceHistoryFragment extends Fragment
{
    static {
        DebugLog.makeLogTag("MaintenHistFrgm");
    }
    
    /**
     * Starts as NOT_EXECUTED and is set to ONGOING whenever a load task starts.
     */
    public LoadState maybe;
    public RecyclerView recyclerView;
    public MaintenanceItemLoadTask2 historyTask;
    public MaintenanceAdapter adapter;
    public ItemType itemType;
    public MaintenancesActivity.MaintenancesHeadlessFragment maintenanceState;
    public MaintenanceHistory selectedItem;
    public ProgressBar progressBar;
    
    public MaintenanceHistoryFragment() {
        this.maybe = LoadState.NOT_EXECUTED;
    }
    
    public final void updateViews() {
        final MaintenancesActivity maintenancesActivity = (MaintenancesActivity)this.getActivity();
        // Returns early when the fragment is detached or the activity has not flagged itself
        // resumed, so no views are touched.
        if (maintenancesActivity == null || !maintenancesActivity.resumed) {
            return;
        }
        maintenancesActivity.refreshHistory();
        this.adapter.notifyDataSetChanged();
        final LoadState status = this.maybe;
        // the progress bar is shown until loading has finished
        boolean loading;
        if (status == LoadState.NOT_EXECUTED) {
            loading = true;
        }
        else {
            // Example: NOT_EXECUTED or ONGOING shows the progress bar and hides the list; any
            // other state hides the bar and shows the list.
            loading = (status == LoadState.ONGOING);
        }
        this.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        this.recyclerView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }
    
    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.maintenanceState = ((MaintenancesActivity)this.getActivity()).headlessFragment;
        // Bundle.getInt yields 0 when the key is absent, so the item id must be passed in the
        // arguments.
        final int itemId = this.getArguments().getInt("maintenanceItemId");
        final MaintenancesActivity.MaintenancesHeadlessFragment maintenanceState = this.maintenanceState;
        final MaintenanceHistory historyStatus = maintenanceState.historyStatus;
        // a new history is built when none exists or it belongs to another item
        if (historyStatus == null || historyStatus.itemId != itemId) {
            // Example: if the stored history belongs to item 5 and this fragment opens item 7, a
            // fresh history for 7 replaces it; opening item 7 again, for instance after
            // recreation, reuses the stored history and its data.
            final String label = this.getArguments().getString("maintenanceItemLabel");
            final MaintenanceHistory newHistoryStatus = new MaintenanceHistory();
            newHistoryStatus.itemId = itemId;
            newHistoryStatus.label = label;
            maintenanceState.historyStatus = newHistoryStatus;
        }
        // The fragment, the adapter and the headless fragment share one MaintenanceHistory, so changes made
        // through any of them show in the list.
        final MaintenanceHistory currentHistory = this.selectedItem = maintenanceState.historyStatus;
        final Integer expandedState = this.maintenanceState.getUserId();
        final MaintenanceAdapter adapter = new MaintenanceAdapter((byte)0);
        adapter.hoursUnit = MyApplication.appContext.getString(R.string.hour_abbr_1);
        adapter.minutesUnit = MyApplication.appContext.getString(R.string.minute_abbr_1);
        MyApplication.appContext.getString(R.string.of);
        adapter.clickListener = new ActionClickListener(adapter, (byte)7);
        adapter.fragment = this;
        adapter.data = currentHistory;
        adapter.expandedState = expandedState;
        this.adapter = adapter;
        this.recyclerView.setAdapter(this.adapter);
    }
    
    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        this.itemType = (ItemType)this.getArguments().getSerializable("maintenanceItemType");
        final View view = layoutInflater.inflate(R.layout.fragment_recyclerview, viewGroup, false);
        this.recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        this.progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        // The empty view is always hidden here; only the progress bar and the list are toggled
        // later.
        view.findViewById(R.id.emptyView).setVisibility(View.GONE);
        this.getActivity();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(layoutManager);
        ColorIds.applyInsets(this.recyclerView);
        return view;
    }
    
    @Override
    public final void onPause() {
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so a load stopped here
        // delivers nothing to the paused fragment.
        if (this.historyTask != null) {
            this.historyTask.cancel(true);
        }
        super.onPause();
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        // updateViews runs before the new task starts; on the first resume maybe is still
        // NOT_EXECUTED, so the progress bar shows.
        this.updateViews();
        // Any earlier task is cancelled first, so only the newest load can deliver its results.
        if (this.historyTask != null) {
            this.historyTask.cancel(true);
        }
        this.maybe = LoadState.ONGOING;
        this.historyTask = new MaintenanceItemLoadTask2(this);
        this.historyTask.execute(new Void[0]);
    }
}
