/*
 * Shows one machine's unavailabilities in a list, posts the set of selected endings to the ending
 * endpoint and shows how that request went. The fragment and its adapter hold one shared
 * MachineUnavailabilitiesState, so the set that onClick posts from its header belongs to the same
 * state object the adapter was given. Request status and the running task live in the host
 * activity's headless fragment. This fragment reads that headless fragment in onCreateView, drops
 * it in onDetach and hands it to each HttpRequest. A loader fills the list on every resume and
 * again from refresh, and onPause cancels the latest loader.
 */
package it.mimedex.iriday;

import androidx.core.content.ContextCompat;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.MachineUnavailabilityEndingActivity.MachineUnavailabilityHeadlessFragment;
import it.mimedex.iriday.mes.R;

import java.util.HashSet;

import unnamed.MachineUnavailabilityList;
import unnamed.ApiEndpoint;
import unnamed.ColorIds;
import unnamed.HttpRequest;
import unnamed.MachineUnavailabilitiesState;
import com.google.gson.Gson;
import unnamed.DebugLog;
import unnamed.LoadState;
import unnamed.MachineUnavailabilityAdapter;
import unnamed.RecyclerScrollListener;
import unnamed.RequestResult;

public class MachineUnavailabilityEndingFragment extends Fragment implements View.OnClickListener {

	static {
		DebugLog.makeLogTag("MachineUnavEndFrg");
	}
	
	/**
	 * Built in the constructor around the same state object as store, so the selection read in
	 * onClick comes from the state this adapter was given.
	 */
	public final MachineUnavailabilityAdapter adapter;
	public final MachineUnavailabilitiesState store;
	
	/**
	 * No Activity is attached while a Fragment is being constructed, so the three status colors
	 * are resolved through the application context rather than getActivity().
	 */
	public MachineUnavailabilityEndingFragment() {
		MachineUnavailabilitiesState selectedReasons = new MachineUnavailabilitiesState();
		selectedReasons.header = new MachineUnavailabilityList();
		store = selectedReasons;
		
		MachineUnavailabilityAdapter machineUnavailabilityAdapter = new MachineUnavailabilityAdapter();
		machineUnavailabilityAdapter.store = selectedReasons;
		adapter = machineUnavailabilityAdapter;
		
		int colorMode = ColorIds.value;
		neutralColor = ContextCompat.getColor(MyApplication.appContext, R.color.grigio_chiarissimo);
		successColor = ContextCompat.getColor(MyApplication.appContext, R.color.green_50);
		errorColor = ContextCompat.getColor(MyApplication.appContext, R.color.red_50);
	}

	public final int neutralColor;
	public final int successColor;
	public final int errorColor;
	
	/**
	 * Set in onCreateView and cleared in onDetach; the scroll callback checks it for null, while
	 * onClick and updateStatusViews expect it to be set.
	 */
	public MachineUnavailabilityHeadlessFragment model;
	public View progressBar;
	public View emptyView;
	
	public RecyclerView recyclerView;
	public View sendButton;
	
	public View ongoingLayout;
	public View succeededIcon;
	public View failedIcon;
	public TextView messageText;
	public View retryButton;
	public View statusLayout;

	/**
	 * The most recently started loader, kept so that onPause can cancel it.
	 */
	public MachineUnavailabilitiesLoader loadTask;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host must be MachineUnavailabilityEndingActivity with its headless fragment already
		// in place; otherwise this cast fails or model stays null.
		MachineUnavailabilityHeadlessFragment headless = ((MachineUnavailabilityEndingActivity)getActivity()).headlessFragment;
		model = headless;

		View view = inflater.inflate(R.layout.fragment_machine_unavailability_ending, container, false);

		progressBar = view.findViewById(R.id.popolaProgressBar);

		TextView subtitle = (TextView) view.findViewById(R.id.subtitleTV);
		subtitle.setText(headless.machineCode);

		View emptyViewLocal = view.findViewById(R.id.emptyTV);
		emptyView = emptyViewLocal;

		RecyclerView recyclerViewLocal = (RecyclerView) view.findViewById(R.id.recyclerView);
		recyclerView = recyclerViewLocal;
		// Set the adapter
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerViewLocal.setLayoutManager(layoutManager);
		recyclerViewLocal.setAdapter(adapter);
		// Each scroll reschedules the model's expiry; the null check covers scrolls that arrive
		// after onDetach has cleared model.
		recyclerViewLocal.addOnScrollListener(new RecyclerScrollListener(() -> {
			if (model != null) model.scheduleExpiry();
		}));
		
		View sendButtonLocal = view.findViewById(R.id.sendButton);
		sendButton = sendButtonLocal;
		sendButtonLocal.setOnClickListener(this);
		
		View ongoingLayoutLocal = view.findViewById(R.id.httpOngoingLayout);
		ongoingLayout = ongoingLayoutLocal;

		View succeededIconLocal = view.findViewById(R.id.succeededIV);
		succeededIcon = succeededIconLocal;

		View failedIconLocal = view.findViewById(R.id.failedIV);
		failedIcon = failedIconLocal;
		
		TextView messageTextLocal = (TextView) view.findViewById(R.id.messageTV);
		messageText = messageTextLocal;
		
		View retryButtonLocal = view.findViewById(R.id.retryButton);
		retryButton = retryButtonLocal;
		retryButtonLocal.setOnClickListener(this);
		
		View backButton = view.findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		
		View statusLayoutLocal = view.findViewById(R.id.statusLayout);
		statusLayout = statusLayoutLocal;
		
		return view;
	}

	@Override
	public final void onClick(View view) {
		int viewId = view.getId();
		// Send and retry take the same path. The status turns ONGOING and the views are updated
		// first, which hides both buttons until an answer arrives.
		if (viewId == R.id.sendButton || viewId == R.id.retryButton) {
			model.result.status = RequestResult.ONGOING;
			updateStatusViews();
			MachineUnavailabilityHeadlessFragment headlessFragment = model;
			HashSet<Integer> selectedEndings = store.header.second;
			// Any earlier task is cancelled before the new one is stored on the headless fragment,
			// so only one request is tracked at a time. The body is the user id plus the selected
			// ending set, serialised with Gson.
			headlessFragment.cancelTask();
			int userId = headlessFragment.getUserId();
			MachineUnavailabilityEndingModels$HttpOutput machineUnavailabilityEndingHttpOutput = new MachineUnavailabilityEndingModels$HttpOutput(userId, selectedEndings);
			Gson jacksonMapper = new Gson();
			String json = jacksonMapper.toJson(machineUnavailabilityEndingHttpOutput);
			HttpRequest httpPostTask = new HttpRequest(ApiEndpoint.MACHINE_UNAVAILABILITIES_ENDING.getUrl(), headlessFragment);
			headlessFragment.task = httpPostTask;
			httpPostTask.send(json);
		} else if (view.getId() == R.id.backButton) {
			getActivity().finish();
		}
	}
	
	/**
	 * Called by the headless model when the request has answered: shows its outcome and reloads
	 * the list, so the unavailabilities the answer ended drop out of it.
	 */
	public final void refresh() {
		updateStatusViews();
		// Stored in loadTask so that a pause during the reload cancels this loader.
		loadTask = new MachineUnavailabilitiesLoader(this);
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public final void onResume() {
		super.onResume();
		LoadState fragmentLoadState = LoadState.NOT_EXECUTED;
		MachineUnavailabilitiesLoader machineUnavailabilitiesLoader= new MachineUnavailabilitiesLoader(this);
		loadTask = machineUnavailabilitiesLoader;
		machineUnavailabilitiesLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public final void onPause() {
		AsyncTask localLoadTask = loadTask;
		if (localLoadTask != null) {
			// With cancel(false), a running background step is allowed to finish, but AsyncTask
			// then calls onCancelled instead of onPostExecute.
			localLoadTask.cancel(false);
		}
		super.onPause();
	}

	@Override
	public final void onDetach() {
		// Cleared so the scroll callback no longer reaches the headless fragment once this
		// fragment is detached.
		model = null;
		super.onDetach();
	}

	/**
	 * Every branch sets the background and all six status views, so the result depends only on
	 * model.result.status. Any status other than NOT_EXECUTED, ONGOING and SUCCEEDED is treated as
	 * a failure: its getMessageResId text is shown together with the retry button.
	 */
	public final void updateStatusViews() {
		switch ((RequestResult)model.result.status) {
			case NOT_EXECUTED: {
				statusLayout.setBackground(null);
				sendButton.setVisibility(View.VISIBLE);
				ongoingLayout.setVisibility(View.GONE);
				succeededIcon.setVisibility(View.GONE);
				failedIcon.setVisibility(View.GONE);
				messageText.setVisibility(View.GONE);
				retryButton.setVisibility(View.GONE);
				break;
			}
			case ONGOING: {
				statusLayout.setBackgroundColor(neutralColor);
				sendButton.setVisibility(View.GONE);
				ongoingLayout.setVisibility(View.VISIBLE);
				succeededIcon.setVisibility(View.GONE);
				failedIcon.setVisibility(View.GONE);
				messageText.setVisibility(View.GONE);
				retryButton.setVisibility(View.GONE);
				break;
			}
			case SUCCEEDED: {
				messageText.setText(getString(R.string.machine_unavailability_ending_response_success));
				sendButton.setVisibility(View.GONE);
				ongoingLayout.setVisibility(View.GONE);
				statusLayout.setBackgroundColor(successColor);
				succeededIcon.setVisibility(View.VISIBLE);
				failedIcon.setVisibility(View.GONE);
				retryButton.setVisibility(View.GONE);
				messageText.setVisibility(View.VISIBLE);
				break;
			}
			default: {
				statusLayout.setBackgroundColor(errorColor);
				messageText.setText(((RequestResult)model.result.status).getMessageResId());
				sendButton.setVisibility(View.GONE);
				ongoingLayout.setVisibility(View.GONE);
				succeededIcon.setVisibility(View.GONE);
				failedIcon.setVisibility(View.VISIBLE);
				messageText.setVisibility(View.VISIBLE);
				retryButton.setVisibility(View.VISIBLE);
			}
		}
	}
}
