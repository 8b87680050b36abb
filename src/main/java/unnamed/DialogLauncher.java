/*
 * Shows a search dialog whose input field drives asynchronous searches, with results shown in a
 * RecyclerView through SearchRecyclerAdapter, which reads from the SearchProviderBase listener.
 * show() creates the fragment, stores the listener and title, and displays it. onCreateDialog
 * builds the views and wires the text watcher. onResume runs the first search, and later searches
 * cancel the task before them. onPause cancels the running task and dismisses the dialog.
 */
package unnamed;

import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.BaseMesActivity;
import it.mimedex.iriday.mes.R;

/**
 * Shows a dialog with a RecyclerView listing search results for the text entered by the user.
 */
public class DialogLauncher extends DialogFragment {
	private static final String ARGKEY_REQUEST_ID = "requestId";
	private static final String ARGKEY_TITLE_RESID = "titleResId";
	private static final String ARGKEY_TITLE_STRING = "titleString";

	static {
		DebugLog.makeLogTag("SearchDialogFragment");
	}

	public ProgressBar progressBar;
	public SearchTask searchTask;
	public SearchRecyclerAdapter adapter;
	public RecyclerView resultsList;
	public boolean searchPending;
	/**
	 * Set directly by show() and not stored in the arguments, so an instance created any other way
	 * has a null listener and startSearch returns at once.
	 */
	public SearchProviderBase listener;
	public EditText searchInput;
	public View emptyView;

	/**
	 * Reads searchInput, so onCreateDialog must have run first. The task for the earlier text is
	 * cancelled before a task for the current text starts.
	 */
	public final void startSearch() {
		if(listener == null){
			return;
		}
		// Search (asynchronously):
		if (searchTask!=null) {
			searchTask.cancel(true);
		}
		searchTask = new SearchTask(this, searchInput.getText().toString());
		searchTask.execute();
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_fragment_search, null);
		TextView titleTV = (TextView)layout.findViewById(R.id.titleTV);
		// show() stores only a title string, so this lookup falls back to -1 and the string branch
		// runs; an empty string hides the title.
		int titleResId = this.getArguments().getInt(ARGKEY_TITLE_RESID, -1);
		if(titleResId > -1) {
			titleTV.setText(titleResId);
		}else{
			String titleString = this.getArguments().getString(ARGKEY_TITLE_STRING);
			if(!TextUtils.isEmpty(titleString)) {
				titleTV.setText(titleString);
			}else{
				titleTV.setVisibility(View.GONE);
			}
		}
		resultsList = (RecyclerView)layout.findViewById(R.id.recyclerView);
		progressBar = (ProgressBar)layout.findViewById(R.id.progressBar);
		emptyView = layout.findViewById(R.id.emptyView);
		// use a linear layout manager
		Activity activity = this.getActivity();
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		resultsList.setLayoutManager(layoutManager);
		// The adapter gets this fragment as its selection listener and the search listener as its
		// result source.
		adapter = new SearchRecyclerAdapter();
		adapter.selectionListener = this;
		adapter.searchResults = listener;
		resultsList.setAdapter(adapter);
		// Scrolling the results restarts the session expiry timer; the cast requires the host
		// activity to be a BaseMesActivity.
		RecyclerScrollListener onScrollListener = new RecyclerScrollListener(() -> ((BaseMesActivity) getActivity()).getSessionState().restartExpiryTimer());
		resultsList.addOnScrollListener(onScrollListener);

		// register listeners
		searchInput = (EditText)layout.findViewById(R.id.inputET);
		TextWatcher afterTextChangedListener = new FilterHolder(this::startSearch);
		searchInput.addTextChangedListener(afterTextChangedListener);
		View clearSearch = layout.findViewById(R.id.searchClearIV);
		// Clearing the field notifies the watcher registered above, which holds startSearch as its
		// callback.
		View.OnClickListener onClickListener = v -> searchInput.setText("");
		clearSearch.setOnClickListener(onClickListener);

		// create the dialog
		builder.setView(layout);
		builder.setNegativeButton(R.string.annulla, null);

		Dialog alertDialog = builder.create();
		Window window = alertDialog.getWindow();
		// Background dimming is applied to the window after show() has been called on the dialog.
		alertDialog.show();
		final boolean dimBackground = true;
		UiUtils.configureDialogWindow(window, dimBackground);

		return alertDialog;
	}

	@Override
	public final void onPause(){
		// The dialog does not survive a pause: the pending search is cancelled and the dialog is
		// dismissed.
		if (searchTask!=null) {
			searchTask.cancel(true);
		}
		dismiss();
		super.onPause();
	}

	@Override
	public final void onResume() {
		// Searches with the current text, which is empty at first, each time the fragment resumes.
		super.onResume();
		// start a search
		startSearch();
	}

	/**
	 * Instantiate and show the dialog
	 * @param activity the activity used to resolve the title and show the dialog
	 * @param titleResId the dialog title resource id
	 * @param listener the listener passed to the results adapter
	 */
	public static void show(Activity activity, int titleResId, SearchProviderBase listener) {
		// The title is resolved to a string here and passed under ARGKEY_TITLE_STRING, never as a
		// resource id.
		String titleString = activity.getString(titleResId);
		DialogLauncher dialogFragment = new DialogLauncher();
		dialogFragment.listener = listener;
		Bundle args = new Bundle();
		args.putInt(DialogLauncher.ARGKEY_REQUEST_ID, DialogLauncher.requestId);
		args.putString(DialogLauncher.ARGKEY_TITLE_STRING, titleString);
		dialogFragment.setArguments(args);

		dialogFragment.show(activity.getFragmentManager(), "SearchDialogFragment");

	}

	public static final int requestId = 0;
}
