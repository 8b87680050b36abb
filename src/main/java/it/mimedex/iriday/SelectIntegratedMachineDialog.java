/*
 * Dialog fragment for choosing the machine for one article stage. onCreateDialog reads the stage
 * key and machine scope from its arguments, builds an AlertDialog with a custom title and the
 * machine adapter, then calls refreshContent. refreshContent looks the stage up in the
 * LavoriActivity headless state, sets the title and starts a MachineLoadTask. onResume repeats the
 * refresh and onPause cancels the running task.
 */
package it.mimedex.iriday;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

import unnamed.GroupKey;
import unnamed.DebugLog;
import unnamed.ActualActivity.MachineItem;
import unnamed.MachineSelectionAdapter;

/**
 * Lists the machines available for one article stage. Picking one passes the stage id and machine
 * id to LavoriActivity.openSendProgramsActivity.
 */
public class SelectIntegratedMachineDialog extends RefreshableDialogFragment implements DialogInterface.OnClickListener {
	
	public LavoriActivity.LavoriState activityState;

	public final ArrayList<MachineItem> machines = new ArrayList<MachineItem>();
	public MachineSelectionAdapter adapter;
	public TextView titleView;

	public ArticleStage articleStage;
	public int machineScopeId;
	public MachineLoadTask loadTask;
	public GroupKey articleStageItem;

	static {
		DebugLog.makeLogTag( "SelIntegratedDF" );
	}

	@Override
	public final void refreshContent() {
		// If the stage is no longer in the activity state, the dialog closes instead of loading
		// machines.
		this.articleStage = (ArticleStage) this.activityState.articlesById.get( this.articleStageItem.id );
		if( this.articleStage == null ) {
			dismiss();
			return;
		}
		this.titleView.setText( this.articleStage.getLabel() );
		this.loadTask = new MachineLoadTask( this );
		this.loadTask.execute();
	}

	@Override
	public final void onClick( DialogInterface dialog, int which ) {
		// The clicked position is used as an index into machines, so that list must hold machines
		// in the adapter's order.
		final MachineItem option = this.machines.get( which );
		final LavoriActivity host = (LavoriActivity) getActivity();
		host.openSendProgramsActivity( this.articleStageItem.id, option.id );
	}

	@Override
	public final Dialog onCreateDialog( Bundle savedInstanceState ) {
		// Taken from the hosting LavoriActivity and cleared again in onDetach.
		this.activityState = ( (LavoriActivity) getActivity() ).headless;

		this.articleStageItem = (GroupKey) getArguments().getSerializable( "articleStageItemKey" );
		this.machineScopeId = getArguments().getInt( "machineScopeId" );

		final AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );

		final LayoutInflater inflater = getActivity().getLayoutInflater();
		final View headerView = inflater.inflate( R.layout.dialog_fragment_lavoro_menus_title, null );
		this.titleView = (TextView) headerView.findViewById( R.id.titoloTV );
		final TextView subtitleView = (TextView) headerView.findViewById( R.id.sottotitoloTV );
		subtitleView.setText( R.string.seleziona_integrated_machine_dialog_subtitle );
		
		this.adapter = new MachineSelectionAdapter( this, getActivity() );

		builder.setCustomTitle(headerView);
		builder.setAdapter( this.adapter, this );
		builder.setNegativeButton( R.string.annulla, null );

		// Called after titleView and adapter exist, since refreshContent sets the title and starts
		// the load.
		refreshContent();

		final AlertDialog handle = builder.create();
		// Touches outside the dialog do not dismiss it; only a choice or the cancel button closes
		// it.
		handle.setCanceledOnTouchOutside( false );
		handle.getListView().setScrollbarFadingEnabled( false );
		return handle;
	}

	@Override
	public final void onDetach() {
		this.activityState = null;
		super.onDetach();
	}

	@Override
	public final void onPause() {
		if( this.loadTask != null ) {
			this.loadTask.cancel( true );
		}
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		refreshContent();
	}
}
