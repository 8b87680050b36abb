/*
 * Shows the history of check records for the accounting document whose id arrives in the
 * "accountingDocumentId" argument. onCreateView requires a ShipmentsCheckActivity host, takes its
 * headless fragment and wires a RecyclerView to an adapter that shares this fragment's listState
 * and receives edit and delete listeners and row colors. Loading follows the lifecycle: onResume
 * starts a ShipmentsCheckLoadTask through reloadRecords, and onPause cancels it.
 */
package it.mimedex.iriday;

import androidx.core.view.ViewCompat;
import androidx.core.content.ContextCompat;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import java.util.WeakHashMap;

import unnamed.CheckRecordsHistoryAdapter;
import unnamed.ColorIds;
import unnamed.ItemCallback;
import unnamed.DebugLog;
import unnamed.ShipmentRecordsHolder;
import unnamed.PaddingState;
import unnamed.RecordClickListener;
import unnamed.ShipmentRecordsState;
import androidx.recyclerview.widget.DividerItemDecoration;

public class ShipmentsCheckHistoryFragment extends Fragment {
	public static final int NO_ID = 0;
	public int accountingDocumentId;
	public CheckRecordsHistoryAdapter adapter;
	public ShipmentsCheckActivity.ShipmentsCheckHeadlessFragment activityHolder;
	public ShipmentsCheckLoadTask loadTask;
	public TextView titleView, emptyView;
	public RecyclerView recordsList;
	public ProgressBar progressBar;
	public RecordHistoryLoadTask selection;

	// Fields related to the state
	public boolean hasLoaded;
	/**
	 * One state holder per fragment instance; the constructor fills its data so the adapter never
	 * gets an empty holder.
	 */
	public final ShipmentRecordsHolder listState = new ShipmentRecordsHolder();

	static {
		DebugLog.makeLogTag("ShipmCheckHistFrgm");
	}

	public ShipmentsCheckHistoryFragment(){
		listState.data = new ShipmentRecordsState();
	}

	@Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState){
		LinearLayoutManager lm;
		View view;
		CheckRecordsHistoryAdapter checkRecordsHistoryAdapter;

		// The cast throws ClassCastException under any other activity, and a missing argument key
		// makes getInt return 0.
		activityHolder = ((ShipmentsCheckActivity)getActivity()).headlessFragment;
		accountingDocumentId = getArguments().getInt("accountingDocumentId");

		view = inflater.inflate(R.layout.fragment_shipments_check_records_history, container, false);
		titleView = (TextView)view.findViewById(R.id.titleTV);
		recordsList = (RecyclerView)view.findViewById(R.id.recyclerView);
		emptyView = (TextView)view.findViewById(R.id.emptyView);
		emptyView.setText(R.string.shipments_check_records_history_fragment_empty);
		progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
		lm = new LinearLayoutManager(getActivity());
		recordsList.setLayoutManager(lm);
		recordsList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

		ColorIds.applyInsets(recordsList);
		ColorIds.applyInsets(emptyView);

		ItemCallback arrayAdapterInfo = new ItemCallback(this);

		adapter = checkRecordsHistoryAdapter = new CheckRecordsHistoryAdapter();
		// Both listeners wrap the same adapter and differ only by their byte argument, 1 for
		// editListener and 0 for deleteListener.
		checkRecordsHistoryAdapter.editListener = new RecordClickListener(checkRecordsHistoryAdapter, (byte) 1);
		checkRecordsHistoryAdapter.deleteListener = new RecordClickListener(checkRecordsHistoryAdapter, (byte) 0);
		// The colors are resolved through the application context, so they do not depend on this
		// fragment's activity.
		checkRecordsHistoryAdapter.validColor =ContextCompat.getColor(MyApplication.appContext, R.color.shipments_check_records_history_fragment_row_valid_label_textcolor);
		checkRecordsHistoryAdapter.rejectedColor =ContextCompat.getColor(MyApplication.appContext, R.color.shipments_check_records_history_fragment_row_rejected_label_textcolor);
		checkRecordsHistoryAdapter.fragmentState = listState;
		checkRecordsHistoryAdapter.itemCallback = arrayAdapterInfo;
		recordsList.setAdapter(checkRecordsHistoryAdapter);

		// Applies window insets to the top bar starting from its current padding
		if(ColorIds.isEdgeToEdge()){
			View topBarLayout = view.findViewById(R.id.topBarLayout);
			PaddingState customPadding = new PaddingState(topBarLayout.getPaddingLeft(), topBarLayout.getPaddingTop(), topBarLayout.getPaddingRight(), topBarLayout.getPaddingBottom(), (byte) 12);
			// The listener is set before insets are requested, so the requested inset pass reaches
			// it.
			ViewCompat.setOnApplyWindowInsetsListener(topBarLayout, customPadding);
			ColorIds.requestInsets(topBarLayout);
		}
		return view;
	}

	@Override public final void onPause(){
		if(loadTask != null)
			loadTask.cancel(false);
		super.onPause();
	}

	@Override public final void onResume(){
		super.onResume();
		reloadRecords();
	}

	public final void reloadRecords(){
		// Calls made while the fragment is not resumed do nothing; onResume reloads anyway.
		if(isResumed()){
			if(loadTask != null)
				loadTask.cancel(false);
			// An AsyncTask can be executed once, so each reload builds a new task.
			loadTask = new ShipmentsCheckLoadTask(this, accountingDocumentId);
			loadTask.execute();
		}
	}
}
