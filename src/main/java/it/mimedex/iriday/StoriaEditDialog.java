/*
 * Edits one history event of a stage in an AlertDialog. onCreateDialog takes the selected stage
 * and event from the host's data fragment and checks whether they can be edited here. It then
 * builds a HistoryEditState, which HistEditAdapter shares as its editState and which points back
 * to this dialog as owner. onResume shows the rows and enables confirm according to canConfirm.
 * The typed quantity survives recreation under the "quantity" key, and onDetach drops the shared
 * references.
 */
package it.mimedex.iriday;

import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import unnamed.ChangeTracker;
import unnamed.ActionClickListener;
import unnamed.HistEditAdapter;
import unnamed.HistoryEditRows;
import unnamed.HistoryEditState;
import unnamed.DebugLog;
import unnamed.QuantityType;
import unnamed.QuantityValue;
import unnamed.RecyclerScrollListener;
import unnamed.StageEventBase;
import unnamed.StageInfo;
import unnamed.StageQuantityItem;
import unnamed.UiUtils;

/**
 * Edit dialog for one history entry; it reads the activity's dataFragment in onCreateDialog, so
 * the host activity must be a DettagliLavoroActivity.
 */
public class StoriaEditDialog extends DialogFragment implements ChangeTracker {

	public static final int DEFAULT_INDEX = 0;

	static {
		DebugLog.makeLogTag( "StoriaEditDF" );
	}

	/**
	 * The host activity's data fragment. onChange forwards to its scheduleLogout, and it is null
	 * again after onDetach.
	 */
	public DettagliLavoroActivity.DataFragment listener;

	public StageInfo selection;


	public RecyclerView recyclerView;

	/**
	 * Cancelled with interruption in onPause whenever it is set.
	 */
	public android.os.AsyncTask loadTask;
	/**
	 * Chooses between the progress bar and the row list in refreshViews.
	 */
	public boolean hasDetail;

	public ProgressBar progressBar;
	public Button confirmButton;

	/**
	 * True only when the dialog is built without saved state; it is passed to the adapter as
	 * autoFocusPending.
	 */
	public boolean firstShow;

	public HistEditAdapter adapter;
	/**
	 * Remains null when onCreateDialog dismisses early, and is cleared again in onDetach; onResume
	 * uses that null to dismiss.
	 */
	public HistoryEditState controller;
	public QuantityType stage;

	public StoriaEditDialog () {
	}

	// The argument is not used.
	public StoriaEditDialog ( int ignored ) {
	}

	/**
	 * Called on each scroll of the row list through the scroll listener registered in
	 * onCreateDialog.
	 */
	@Override
	public void onChange () {
		if ( listener != null ) {
			listener.scheduleLogout();
		}
	}

	public void refreshViews () {
		adapter.refresh();
		progressBar.setVisibility( hasDetail ? View.GONE : View.VISIBLE );
		recyclerView.setVisibility( hasDetail ? View.VISIBLE : View.GONE );

		HistoryEditState c = controller;
		// owner is always set to this dialog in onCreateDialog. confirmButton is null until the
		// dialog has been shown, hence the check.
		StoriaEditDialog parent = (StoriaEditDialog) c.owner;
		boolean canConfirm = c.canConfirm();
		if ( parent.confirmButton != null ) {
			parent.confirmButton.setEnabled( canConfirm );
		}
	}

	@Override
	public Dialog onCreateDialog ( Bundle savedInstanceState ) {
		firstShow = savedInstanceState == null;


		Activity activity = getActivity();

		AlertDialog.Builder builder = new AlertDialog.Builder( activity );

		DettagliLavoroActivity.DataFragment details = ((DettagliLavoroActivity) getActivity()).dataFragment;
		listener = details;
		selection = (StageInfo) details.bomData.stage;

		StageEventBase event = details.articleStageFilter;
		// Without a selected stage or event, the dialog dismisses and returns an empty dialog.
		// controller stays unset, so onResume dismisses it again.
		if ( selection == null || event == null ) {
			dismiss();
			return builder.create();
		}


		// The event's type decides the quantity type, which controls the group checks, the title
		// and the delete button.
		QuantityType stage = QuantityType.get( event.type );
		this.stage = stage;

		StageInfo selection = this.selection;

		// Produced and rejected quantities of a warehouse movement are not editable here.
		if ( selection.group != null ) {
			if ( stage == QuantityType.ARTICLE_STAGE_PRODUCED_QUANTITY || stage == QuantityType.ARTICLE_STAGE_REJECTED_QUANTITY ) {
				dismiss();
				return builder.create();
			}
		}

		boolean rfid = details.localProcessedCounter;

		{
			// The state starts with an empty quantity. Setting owner to this is how refreshViews
			// reaches confirmButton through the state.
			HistoryEditState c = new HistoryEditState();
			c.quantity = new QuantityValue( false );
			c.selection = selection;
			c.event = event;
			c.quantityType = stage;
			c.rfid = rfid;
			c.owner = this;
			c.detailState = new HistoryEditRows();
			controller = c;
		}

		HistoryEditState c = controller;

		// Restores the raw text that onSaveInstanceState stored under the same key.
		if ( savedInstanceState != null ) {
			String quantityString = savedInstanceState.getString( "quantity" );
			c.quantity = new QuantityValue( quantityString, false );
		}

		// Only grouped selections start with the rows visible; onResume sets this to true for
		// every dialog that gets that far.
		hasDetail = selection.group != null;

		String title;
		{
			LayoutInflater inflater = getActivity().getLayoutInflater();

			// The title is the group code for a grouped selection of a type with group logic.
			// Otherwise it is the operator and machine name, for example "Op - " when the event
			// has no machine.
			if ( stage.hasGroupLogic() && selection.group != null ) {
				title = selection.group.code;
			} else {
				title = c.event.operator + " - " + (c.event.machine == null ? "" : c.event.machine.name);
			}

			View inflatedViewTitolo = inflater.inflate( R.layout.dialog_fragment_lavoro_menus_title, null );
			TextView titoloTV = inflatedViewTitolo.findViewById( R.id.titoloTV );
			titoloTV.setText( title );
			View taskTV = inflatedViewTitolo.findViewById( R.id.sottotitoloTV );
			taskTV.setVisibility( View.GONE );

			View inflatedView = inflater.inflate( R.layout.dialog_fragment_recyclerview, null );

			recyclerView = (RecyclerView) inflatedView.findViewById( R.id.recyclerView );
			progressBar = inflatedView.findViewById( R.id.progressbar );

			LinearLayoutManager layoutManager = new LinearLayoutManager( getActivity() );
			recyclerView.setLayoutManager( layoutManager );


			{
				HistoryEditState controller = this.controller;
				boolean firstShow = this.firstShow;
				int inizioTF = listener.userId;


				HistEditAdapter histAdapter = new HistEditAdapter();

				ContextCompat.getColor( MyApplication.appContext, R.color.nero );
				ContextCompat.getColor( MyApplication.appContext, R.color.rosso );
				ContextCompat.getColor( MyApplication.appContext, R.color.grigio );

				histAdapter.editState = controller;
				histAdapter.dataSource = this;
				histAdapter.autoFocusPending = firstShow;
				histAdapter.historyIndex = inizioTF;
				adapter = histAdapter;
			}

			recyclerView.setAdapter( adapter );
			// Each scroll event of the list calls onChange.
			recyclerView.addOnScrollListener( new RecyclerScrollListener(this::onChange) );

			builder.setCustomTitle(inflatedViewTitolo);
			builder.setView(inflatedView);

			// Given no listener here; a click listener is set on the button after show, so a click
			// does not dismiss the dialog by itself.
			builder.setPositiveButton( R.string.ok, null );
			builder.setNegativeButton( R.string.annulla, null );

			// The delete button is left out only for grouped entries of a type with group logic.
			if ( ! ( c.hasGroup() && ((QuantityType) c.quantityType).hasGroupLogic() ) ) {
				// Delete hands the quantity type and the event's sync key to the host activity.
				builder.setNeutralButton( R.string.delete, ( d, which ) -> ((DettagliLavoroActivity) getActivity()).requestEdit( stage, controller.event.syncKey ) );
			}

		}

		AlertDialog handleDialog = builder.create();
		Dialog dialog = handleDialog;

		// Shown before returning because AlertDialog buttons exist only once the dialog has been
		// shown.
		dialog.show();

		confirmButton = handleDialog.getButton( DialogInterface.BUTTON_POSITIVE );

		// The confirm action goes through ActionClickListener with code 3, applied to this dialog.
		handleDialog.getButton( DialogInterface.BUTTON_POSITIVE ).setOnClickListener( new ActionClickListener( this, (byte) 3 ) );

		handleDialog.setCanceledOnTouchOutside( false );

		TextView neutralButtonTV = handleDialog.getButton( DialogInterface.BUTTON_NEUTRAL );
		neutralButtonTV.setTextColor( ContextCompat.getColor( MyApplication.appContext, R.color.rosso_scuro ) );

		UiUtils.configureDialogWindow( handleDialog.getWindow(), false );

		return dialog;
	}

	@Override
	public void onResume () {
		super.onResume();

		// Entries that onCreateDialog did not set up (see onCreateDialog) are not edited here; all
		// other entries show their rows at once.
		if ( controller == null ) {
			dismiss();
		} else {
			hasDetail = true;
			refreshViews();
		}
	}

	@Override
	public void onPause () {
		if ( loadTask != null ) {
			loadTask.cancel( true );
		}
		super.onPause();
	}

	@Override
	public void onDetach() {
		// Clears references once detached; onChange checks listener for null because of this.
		listener = null;
		selection = null;
		controller = null;
		super.onDetach();
	}





	@Override
	public void onSaveInstanceState ( Bundle outState ) {
		// Only the raw input text is saved; onCreateDialog rebuilds a QuantityValue from it.
		if ( controller != null ) {
			String quantityString = controller.quantity.input;
			outState.putString( "quantity", quantityString );
		}
		super.onSaveInstanceState( outState );
	}


}
