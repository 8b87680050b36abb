/*
 * Shows a dialog that lists ticket types in a RecyclerView with a progress bar. Tapping outside
 * the dialog does not close it, and it has a cancel button. Each time the fragment resumes it
 * starts a new TicketTypesLoadTask, and on pause it cancels that task. When the dialog is
 * cancelled and the headless fragment says the screen was opened to start a new ticket, the whole
 * activity finishes. The reference to that headless fragment is taken from TicketsActivity when
 * the dialog is created and dropped on detach.
 */
package it.mimedex.iriday;

import androidx.appcompat.app.AlertDialog;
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

import unnamed.ClickHandler;
import unnamed.ControllerHolder;
import unnamed.DebugLog;
import unnamed.ScrollActionDispatcher;
import unnamed.TicketTypeAdapter;

public class TicketTypeSelectionDialogFragment extends DialogFragment {

	static {
		DebugLog.makeLogTag( "TicketTypeSelDF" );
	}

	public TicketsActivity.TicketsHeadlessFragment headless;

	public ControllerHolder controller;
	public TicketTypeAdapter adapter;

	public boolean loaded;
	public RecyclerView recyclerView;
	public ProgressBar progressBar;

	public TicketTypesLoadTask ticketTypeTask;

	//--- Callbacks generate actions by the framework
	//---------------------------------------------------------------------------------------------

	@Override
	public final Dialog onCreateDialog( Bundle savedInstanceState ) {
		// The cast requires the host activity to be a TicketsActivity; any other host throws
		// ClassCastException here.
		headless = ((TicketsActivity) getActivity()).headless;
		controller = new ControllerHolder( 14 );

		AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// With a null parent the layout's root layout parameters are ignored, which suits a view
		// handed to the dialog builder.
		View titleView = inflater.inflate( R.layout.dialog_fragment_lavoro_menus_title, null );
		((TextView) titleView.findViewById( R.id.titoloTV )).setText( R.string.ticket_typology_select_dialog_title );
		// Only the title is used, so the subtitle view is removed from the layout.
		titleView.findViewById( R.id.sottotitoloTV ).setVisibility( View.GONE );

		View view = inflater.inflate( R.layout.dialog_fragment_recyclerview_no_horizontal_margin, null );

		recyclerView = view.findViewById( R.id.recyclerView );
		progressBar = view.findViewById( R.id.progressbar );

		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager( getActivity() );
		recyclerView.setLayoutManager( layoutManager );
		adapter = new TicketTypeAdapter( controller, this );

		recyclerView.setAdapter( adapter );
		recyclerView.setAdapter( adapter );
		recyclerView.addOnScrollListener( new ScrollActionDispatcher( this, 13 ) );
		{
			builder.setCustomTitle(titleView);
			builder.setView(view);
		}
		builder.setNegativeButton( R.string.annulla, new ClickHandler( this, 19 ) );

		Dialog alert = builder.create();
		// The dialog is shown before it is returned, and touches outside it are turned off
		// afterwards, so only other routes such as the back key cancel it.
		alert.show();
		alert.setCanceledOnTouchOutside( false );
		return alert;
	}

	@Override
	public final void onCancel( DialogInterface dialog ) {
		// When there is no existing ticket to go back to, cancelling the type choice ends the
		// activity.
		if( headless.startWithNewTicket ) {
			getActivity().finish();
		}
		super.onCancel( dialog );
	}

	@Override
	public final void onPause() {
		// The task is cancelled with interruption allowed, and the field keeps the stale task
		// until onResume replaces it.
		if( ticketTypeTask != null ) {
			ticketTypeTask.cancel( true );
		}super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// A new task is created on every resume, so the list loads again after each pause.
		ticketTypeTask = new TicketTypesLoadTask( this );
		ticketTypeTask.execute();
	}

	@Override
	public final void onDetach() {
		// Drops the activity's headless fragment so that it is not held once the fragment is
		// detached.
		headless = null;
		super.onDetach();
	}
}
