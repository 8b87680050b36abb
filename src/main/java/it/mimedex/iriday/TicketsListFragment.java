/*
 * Lists tickets with a search box, a new-ticket button and an empty-state layout.
 * onActivityCreated takes the TicketsListModel from the activity's headless fragment, creating it
 * there if absent, and builds the adapter over it. Each search-text change and each resume starts
 * a TicketsLoadTask with the current text and cancels any earlier one; onPause cancels the running
 * task. The clear button empties the search text, which goes through the same text listener.
 */
package it.mimedex.iriday;

import androidx.core.view.ViewCompat;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import unnamed.ColorIds;
import unnamed.FilterHolder;
import unnamed.DebugLog;
import unnamed.PaddingState;
import unnamed.TicketsAdapter;
import unnamed.TicketsListModel;

public class TicketsListFragment extends Fragment implements View.OnClickListener
{
	public static final int DEFAULT_MODE;
	public TicketsAdapter adapter;
	public TicketsListModel ticketsModel;
	public TicketsActivity.TicketsHeadlessFragment ticketsState;
	public EditText searchField;
	public RecyclerView recyclerView;
	public View emptyLayout;
	public View newTicketButton;
	public ProgressBar progressBar;
	public TicketsLoadTask searchTask;
	public boolean isPendingLoad = false;

	static {
		DEFAULT_MODE = 0;
		DebugLog.makeLogTag("TicketsListFragment");
	}

	/**
	 * Does nothing unless the fragment is resumed. cancel(false) lets a running background step
	 * finish but keeps the old task from delivering its result through onPostExecute. searchTask
	 * is assigned before execute, so the next call or onPause can cancel it.
	 */
	public final void refreshSearch()
	{
		if (isResumed()) {
			if (searchTask != null) {
				searchTask.cancel(false);
			}

			searchTask = new TicketsLoadTask(this, searchField.getText().toString());
			searchTask.execute();
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The model lives in the headless fragment's ticketSyncTask field. It is created only
		// once, and later fragment instances reuse it.
		ticketsState = ((TicketsActivity)getActivity()).headless;
		if (ticketsState.ticketSyncTask == null) {
			ticketsState.ticketSyncTask = new TicketsListModel();
		}
		ticketsModel = ticketsState.ticketSyncTask;

		final TicketsActivity activity = (TicketsActivity)getActivity();
		// A ticket row opens that ticket read-only in the activity.
		adapter = new TicketsAdapter(ticketsModel, activity);

		recyclerView.setAdapter(adapter);
	}

	@Override
	public final void onClick(View v)
	{
		switch (v.getId()) {
			// Opens the ticket type selection dialog, tagged "TicketTypeSelectDialogFragment", on
			// the activity's fragment manager.
			case R.id.newTicketIV:
				final Activity activity = getActivity();
				final TicketTypeSelectDialogFragment dialog = new TicketTypeSelectDialogFragment(0);
				final FragmentManager fragmentManager = activity.getFragmentManager();
				dialog.show(fragmentManager, "TicketTypeSelectDialogFragment");
				break;
			case R.id.searchClearIV:
				// The text is cleared only when not already empty, so an empty field does not fire
				// a text change and restart the search.
				if (!TextUtils.isEmpty(searchField.getText())) {
					searchField.setText("");
				}
				break;
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View ticketsFragmentView = inflater.inflate(R.layout.fragment_tickets_list, container, false);

		newTicketButton = ticketsFragmentView.findViewById(R.id.newTicketIV);
		newTicketButton.setOnClickListener(this);
		ColorIds.applyBottomInsetMargin(newTicketButton);

		searchField = (EditText)ticketsFragmentView.findViewById(R.id.searchET);
		searchField.addTextChangedListener(new FilterHolder(this::refreshSearch));

		ticketsFragmentView.findViewById(R.id.searchClearIV).setOnClickListener(this);

		recyclerView = (RecyclerView)ticketsFragmentView.findViewById(R.id.recyclerView);
		emptyLayout = ticketsFragmentView.findViewById(R.id.emptyLayout);
		final TextView emptyView = (TextView)ticketsFragmentView.findViewById(R.id.emptyViewAdd);
		// The empty-state message is formatted with the value 3.
		final String addText = getString(R.string.tickets_list_fragment_empty_add, Integer.valueOf(3));
		emptyView.setText(addText);
		progressBar = (ProgressBar)ticketsFragmentView.findViewById(R.id.progressBar);

		final LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(recyclerViewLayoutManager);
		ColorIds.applyInsets(recyclerView);

		// In edge-to-edge mode the search layout's padding from the layout file is captured first.
		// It is passed, together with (byte)16, to PaddingState as the window-insets listener, and
		// requestInsets asks for the insets to be dispatched.
		if (ColorIds.isEdgeToEdge()) {
			final View searchLayout = ticketsFragmentView.findViewById(R.id.searchLayout);
			
			final int paddingLeftWithNavigationLock = searchLayout.getPaddingLeft();
			final int paddingTopWithNavigationLock = searchLayout.getPaddingTop();
			final int paddingRightWithNavigationLock = searchLayout.getPaddingRight();
			final int paddingBottomWithNavigationLock = searchLayout.getPaddingBottom();

			ViewCompat.setOnApplyWindowInsetsListener(searchLayout, new PaddingState(
				paddingLeftWithNavigationLock,
				paddingTopWithNavigationLock,
				paddingRightWithNavigationLock,
				paddingBottomWithNavigationLock,
				(byte)16
			));
			ColorIds.requestInsets(searchLayout);
		}

		return ticketsFragmentView;
	}

	@Override
	public final void onPause()
	{
		// Any running search is cancelled before pausing; onResume starts a fresh one, so
		// returning to the screen reloads the list with the current text.
		if (searchTask != null) {
			searchTask.cancel(false);
		}

		super.onPause();
	}

	@Override
	public final void onResume()
	{
		super.onResume();

		refreshSearch();
	}
}
