/*
 * Shows a modal list of the equipment needed by one article stage. The stage is found in the
 * LavoriActivity headless state by the id of the GroupKey passed as the articleStageItemKey
 * argument. The list state lives in the fragment and is fed to a RequiredEquipmentAdapter, and a
 * LoadEquipmentTask built on every resume is cancelled on pause. Scrolls and ChangeTracker changes
 * extend the session expiry, while cancelling or a missing stage resets the sequence runner.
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

import unnamed.ChangeTracker;
import unnamed.CancelClickListener;
import unnamed.GroupKey;
import unnamed.RequiredEquipmentState;
import unnamed.DebugLog;
import unnamed.RecyclerScrollListener;
import unnamed.RequiredEquipmentAdapter;

public class EquipmentRequestDialogFragment extends DialogFragment
implements ChangeTracker {
	static {
		DebugLog.makeLogTag("ShowReqEquipDF");
	}

	public static final int DEFAULT_VALUE = 0;

	public ArticleStage selectedArticleStage;
	public LoadEquipmentTask loadTask;
	/**
	 * Built once in the constructor and handed to every adapter created in onCreateDialog, so the
	 * adapter reads the same state the fragment keeps.
	 */
	public final RequiredEquipmentState listModel;
	public boolean selectionMade;
	public ProgressBar progressBar;
	public RecyclerView recyclerView;
	public RequiredEquipmentAdapter adapter;
	public TextView titleView;
	public LavoriActivity.LavoriState activityListener;

	public EquipmentRequestDialogFragment() {
		listModel = new RequiredEquipmentState();
	}

	/**
	 * Runs for ChangeTracker changes and for each list scroll. After onDetach the listener is null
	 * and nothing happens.
	 */
	@Override
	public final void onChange() {
		final SessionFragment listener = this.activityListener;
		if (listener != null) {
			listener.scheduleExpiry();
		}
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		final SequenceRunner handler = activityListener.sequenceRunner;
		if (handler != null) {
			handler.reset();
		}
		super.onCancel(dialog);
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		final Activity activity = getActivity();
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Read before the key lookup because the missing-stage path below also needs the sequence
		// runner. The cast requires a LavoriActivity host.
		activityListener = ((LavoriActivity)getActivity()).headless;
		final GroupKey key = (GroupKey)getArguments().getSerializable("articleStageItemKey");
		selectedArticleStage = (ArticleStage)activityListener.articlesById.get(key.id);
		// When the key no longer maps to a stage, the sequence is reset and the fragment
		// dismissed. A bare dialog is still returned, since onCreateDialog must return one.
		if (selectedArticleStage == null) {
			final SequenceRunner handler = activityListener.sequenceRunner;
			if (handler != null) {
				handler.reset();
			}
			dismiss();
			return builder.create();
		}
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		titleView = (TextView)inflater
			.inflate(R.layout.dialog_fragment_title, null);
		titleView.setText(selectedArticleStage.getLabel());
		final View view = inflater.inflate(R.layout.dialog_fragment_recyclerview_no_horizontal_margin, null);
		recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
		progressBar = (ProgressBar)view.findViewById(R.id.progressbar);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		adapter = new RequiredEquipmentAdapter();
		adapter.listModel = listModel;
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(
			new RecyclerScrollListener(this::onChange));
		builder.setCustomTitle(titleView);
		builder.setView(view);
		builder.setPositiveButton(R.string.ok,
			new ConfirmClickListener2(this));
		builder.setNegativeButton(R.string.annulla,
			new CancelClickListener(this));
		final Dialog dialog = builder.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public final void onDetach() {
		// Clearing these makes later callbacks such as onChange see null instead of the detached
		// activity's state.
		activityListener = null;
		selectedArticleStage = null;
		super.onDetach();
	}

	@Override
	public final void onPause() {
		// Cancelled with interruption. onResume always builds a new task, so each resume loads the
		// list again.
		final LoadEquipmentTask loadTask = this.loadTask;
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		this.loadTask = new LoadEquipmentTask(this);
		this.loadTask.execute();
	}
}
