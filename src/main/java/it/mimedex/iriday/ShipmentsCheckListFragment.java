/*
 * Shows a searchable list of shipments to check. The search text drives a LoadDocumentsTask that
 * is restarted on every text change and on resume, and cancelled on pause. The results are shown
 * through a ShipmentsCheckAdapter. The search text can also be filled by a barcode scan in
 * BarcodeCameraActivity, whose result returns through onActivityResult and, by changing the text,
 * starts a new search. The fragment requires its host to be a ShipmentsCheckActivity and relies on
 * that activity's headlessFragment for camera settings and for scheduling or cancelling its
 * expiry.
 */
package it.mimedex.iriday;

import androidx.core.view.ViewCompat;
import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.barcode.BarcodeCameraActivity;
import it.mimedex.iriday.mes.R;

import java.util.HashSet;
import java.util.WeakHashMap;

import unnamed.ColorIds;
import unnamed.EnterKeyListener;
import unnamed.FilterHolder;
import unnamed.DebugLog;
import unnamed.PaddingState;
import unnamed.ShipmentsListState;
import unnamed.ShipmentsCheckAdapter;
import unnamed.ShipmentsCheckAdapterListener;

public class ShipmentsCheckListFragment extends android.app.Fragment implements View.OnClickListener {
	public static final int defaultCode=0;

	static {
		DebugLog.makeLogTag("ShipmCheckListFrgm");
	}

	// Views
	public RecyclerView recyclerView;
	public TextView emptyView;
	public ProgressBar progressBar;
	public TextView subtitleView;

	public EditText searchEditText;

	public ShipmentsCheckActivity.ShipmentsCheckHeadlessFragment headlessFragment;

	public ShipmentsCheckAdapter adapter;
	public LoadDocumentsTask loadTask;

	public boolean loading;

	/**
	 * Built once per fragment instance and handed to each adapter created in onCreateView, so it
	 * outlives view recreation.
	 */
	public final ShipmentsListState settingsStore = new ShipmentsListState();

	public ShipmentsCheckListFragment() {
	}

	/**
	 * Loads only while resumed, so text set during view creation starts nothing; onResume starts
	 * the first load instead. cancel(false) does not interrupt the old task, but AsyncTask then
	 * skips its onPostExecute, so only the newest query's results are delivered.
	 */
	public final void restartSearch() {
		if (isResumed()) {
			if (loadTask!=null) loadTask.cancel(false);
			loadTask=new LoadDocumentsTask(this, searchEditText.getText().toString());
			loadTask.execute();
		}
	}

	/**
	 * Request code 100 matches the scan started in onClick. A cancelled scan, or a result without
	 * barcodeValue, leaves the search text unchanged; setting the text fires the text watcher,
	 * which restarts the search.
	 */
	@Override public final void onActivityResult(int requestCode, int numero, Intent docCorrente) {
		if (requestCode==100) {
			if (numero==Activity.RESULT_OK&&docCorrente!=null&&docCorrente.hasExtra("barcodeValue")) {
				String codice=docCorrente.getStringExtra("barcodeValue");
				searchEditText.setText(codice);
			}
		} else super.onActivityResult(requestCode, numero, docCorrente);
	}

	@Override public final void onClick(View v) {
		int id=v.getId();
		if (id==R.id.clearSearchIV) {
			if (!TextUtils.isEmpty(searchEditText.getText())) {
				searchEditText.setText("");
				searchEditText.requestFocus();
			}
		} else if (id==R.id.scanIV) {
			String CAMERA_PERMISSION="android.permission.CAMERA";
			// Before API 23, permissions are granted at install, so no runtime check is needed.
			// When the permission is missing, only a toast is shown and no permission request is
			// made here.
			if (Build.VERSION.SDK_INT<23||ContextCompat.checkSelfPermission(MyApplication.appContext, CAMERA_PERMISSION)==PackageManager.PERMISSION_GRANTED){
				headlessFragment.cancelExpiry();
				// Camera settings are loaded first so that cameraId and cameraType read below hold
				// current values.
				headlessFragment.loadCameraSettings();
				Intent docCorrente=new Intent(getActivity(), BarcodeCameraActivity.class);
				docCorrente.putExtra("CAMERA_ID", headlessFragment.cameraId);
				docCorrente.putExtra("CAMERA_FACING", headlessFragment.cameraType);
				startActivityForResult(docCorrente,100);
			} else Toast.makeText(getActivity(), R.string.pin_prompt_fragment_toast_camera_permesso, Toast.LENGTH_LONG).show();
		} else if (id==R.id.statusLegendIV) {
			headlessFragment.scheduleExpiry();
			Activity owner=getActivity();
			new ShipmentsCheckLegendDialog(0).show(owner.getFragmentManager(), "ShipmentsCheckStatusLegendDialogFragment");
		}
	}

	@Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast throws ClassCastException if the fragment is hosted by any other activity.
		ShipmentsCheckActivity activity=(ShipmentsCheckActivity) getActivity();
		headlessFragment=activity.headlessFragment;
		View view0=inflater.inflate(R.layout.fragment_shipments_check_list, container, false);
		recyclerView=(RecyclerView) view0.findViewById(R.id.recyclerView);
		emptyView=(TextView) view0.findViewById(R.id.emptyView);
		emptyView.setText(R.string.shipments_check_list_fragment_empty);
		progressBar=(ProgressBar) view0.findViewById(R.id.progressBar);

		Context context=getActivity();
		RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
		ColorIds.applyInsets(recyclerView);
		ColorIds.applyInsets(emptyView);

		ShipmentsCheckAdapter adapter=new ShipmentsCheckAdapter();
		adapter.primaryListener=new ShipmentsCheckAdapterListener(adapter, (byte) 0);
		adapter.secondaryListener=new ShipmentsCheckAdapterListener(adapter, (byte) 1);
		adapter.settingsStore=settingsStore;
		adapter.activity=activity;
		this.adapter=adapter;
		recyclerView.setAdapter(adapter);

		subtitleView=(TextView) view0.findViewById(R.id.subtitleTV);

		searchEditText=(EditText) view0.findViewById(R.id.searchET);
		searchEditText.requestFocus();
		view0.findViewById(R.id.clearSearchIV).setOnClickListener(this);
		view0.findViewById(R.id.scanIV).setOnClickListener(this);
		view0.findViewById(R.id.statusLegendIV).setOnClickListener(this);

		// Insets are applied to the top bar only in edge-to-edge mode, added to the padding
		// captured just before.
		if (ColorIds.isEdgeToEdge()) {
			View topBarLayout=view0.findViewById(R.id.topBarLayout);
			// keep the original padding so insets can be added to it
			PaddingState initialPadding=new PaddingState(topBarLayout.getPaddingLeft(), topBarLayout.getPaddingTop(), topBarLayout.getPaddingRight(), topBarLayout.getPaddingBottom(), (byte) 11);
			ViewCompat.setOnApplyWindowInsetsListener(topBarLayout, initialPadding);
			ColorIds.requestInsets(topBarLayout);
		}

		searchEditText.setOnKeyListener(new EnterKeyListener((byte) 5));
		// Each edit schedules the headless fragment's expiry and then restarts the search with the
		// new text.
		searchEditText.addTextChangedListener(new FilterHolder(() -> {
			headlessFragment.scheduleExpiry();
			restartSearch();
		}));
		return view0;
	}

	@Override public final void onPause() {
		// Cancelling here means no load result reaches the list while paused; onResume starts a
		// fresh load.
		if (loadTask!=null) loadTask.cancel(false);
		super.onPause();
	}

	@Override public final void onResume() {
		super.onResume();
		restartSearch();
	}
}
