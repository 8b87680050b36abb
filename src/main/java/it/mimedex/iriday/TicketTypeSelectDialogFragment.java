/*
 * Offers the list of ticket types in a modal dialog for TicketsActivity. A LoadTicketTypesTask is
 * built with the fragment on each resume and cancelled on pause, and onCreateDialog creates a new
 * TicketTypeList each time. Tapping a type opens a new ticket of that type and dismisses the
 * dialog. Scrolling extends the headless fragment's session expiry, and cancelling finishes the
 * activity when it was started for a new ticket.
 */
package it.mimedex.iriday;

import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import unnamed.CancelClickListener;
import unnamed.DebugLog;
import unnamed.RecyclerScrollListener;
import unnamed.TicketType;
import unnamed.TicketTypeAdapter;
import unnamed.TicketTypeList;

public class TicketTypeSelectDialogFragment extends DialogFragment {
	static {
		DebugLog.makeLogTag("TicketTypeSelDF");
	}

	public ProgressBar progressBar;
	public RecyclerView recyclerView;
	public TicketTypeAdapter adapter;
	public TicketsActivity.TicketsHeadlessFragment headless;
	public LoadTicketTypesTask loadTask;
	public TicketTypeList listModel;
	public boolean typeSelected;

	public TicketTypeSelectDialogFragment() {}

	public TicketTypeSelectDialogFragment(int ignored) {}

	/**
	 * When headless.startWithNewTicket is set, cancelling the choice finishes the whole activity
	 * instead of returning to it.
	 */
	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (headless.startWithNewTicket) {
			getActivity().finish();
		}
		super.onCancel(dialog);
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		headless = ((TicketsActivity)getActivity()).headless;
		listModel = new TicketTypeList();
		final Activity activity = getActivity();
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		final View titleView = inflater.inflate(R.layout.dialog_fragment_lavoro_menus_title, null);
		((TextView)titleView.findViewById(R.id.titoloTV))
			.setText(R.string.ticket_typology_select_dialog_title);
		titleView.findViewById(R.id.sottotitoloTV).setVisibility(View.GONE);
		builder.setCustomTitle(titleView);
		final View view = inflater.inflate(R.layout.dialog_fragment_recyclerview_no_horizontal_margin, null);
		recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
		progressBar = (ProgressBar)view.findViewById(R.id.progressbar);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		adapter = new TicketTypeAdapter();
		// A type opens a new ticket of that type and closes the choice.
		adapter.itemClickListener = v -> {
			// The tag of the tapped view must be a TicketType. Its id is passed with null and
			// false to openTicketFragment.
			TicketType ticketType = (TicketType) v.getTag();
			((TicketsActivity) getActivity()).openTicketFragment(ticketType.id, null, false);
			dismiss();
		};
		adapter.fragment = this;
		recyclerView.setAdapter(adapter);
		recyclerView.setAdapter(adapter);
		// Checks headless because a scroll can arrive after onDetach has cleared it.
		recyclerView.addOnScrollListener(new RecyclerScrollListener(() -> {
			if (headless != null) headless.scheduleExpiry();
		}));
		builder.setView(view);
		builder.setNegativeButton(R.string.annulla,
			new CancelClickListener(this));
		final Dialog dialog = builder.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Cleared so that the scroll callback stops touching the activity's state once the fragment is
	 * detached.
	 */
	@Override
	public final void onDetach() {
		headless = null;
		super.onDetach();
	}

	@Override
	public final void onPause() {
		// Cancelled with interruption. onResume always starts a new task, so the types are loaded
		// again after each pause.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		loadTask = new LoadTicketTypesTask(this);
		loadTask.execute();
	}
}
