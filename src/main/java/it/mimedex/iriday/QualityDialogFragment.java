/*
 * Shows a quality-control form for one article stage in a non-dismissable-by-touch AlertDialog
 * whose values survive recreation through the saved state. It reads its stage, user and optional
 * sequence type from arguments. It takes the shared LavoriState from the hosting LavoriActivity's
 * headless field and looks up the stage there. Each resume reloads data with a fresh
 * QualityControlLoader, which is cancelled on pause. When the dialog is part of a start or end
 * operations sequence, cancelling clears that sequence's queue, and completing advances it to the
 * next step.
 */
package it.mimedex.iriday;

import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

import unnamed.ArticleStageItem;
import unnamed.ClickListener;
import unnamed.DebugLog;
import unnamed.ErrorLogger;
import unnamed.PopupMessage;
import unnamed.QualityControlAdapter;
import unnamed.QualityDialogClickListener;
import unnamed.QualityFormState;
import unnamed.Quantity;
import unnamed.ChangeTracker;
import unnamed.UiUtils;
import unnamed.WorkStatus;

public class QualityDialogFragment extends DialogFragment implements ChangeTracker {
	public static final int ZERO = 0;

	static {
		DebugLog.makeLogTag("QualityDF");
	}

	// Valori della UI
	public QualityFormState formValues;

	public QualityControlLoader loadTask;
	public boolean dismissing = false;
	public boolean loaded = false;

	public ArticleStageItem articleStageItem;
	public WorkStatus sequenceType; // null se il dialog non fa parte di una sequenza
	public boolean skippable;
	public int userId;

	public TextView titleView;
	public RecyclerView recyclerView;
	public ProgressBar progressBar;
	public PopupMessage popupMessage;

	public QualityControlAdapter adapter;
	public LavoriActivity.LavoriState activityState;

	public QualityDialogFragment() {
		super();
	}

	// Crea e mostra il dialog
	public static QualityDialogFragment newInstance(LavoriActivity activity, int userId, ArticleStageItem articleStageItem,
			WorkStatus sequenceType, boolean skippable) {
		QualityDialogFragment qualityDialogFragment = new QualityDialogFragment();
		Bundle args = new Bundle();
		args.putInt("userId", userId);
		args.putSerializable("articleStageItemKey", articleStageItem);
		args.putSerializable("articleStageOperationsSequenceType", sequenceType);
		args.putBoolean("isSkippable", skippable);
		qualityDialogFragment.setArguments(args);
		qualityDialogFragment.show(activity.getFragmentManager(), "QualityDF");
		return qualityDialogFragment;
	}

	@Override
	public final void onChange() {
		// activityState is null after onDetach, so the guard keeps late change events harmless.
		if (activityState != null) activityState.scheduleRefresh();
	}

	/**
	 * START maps to the start sequence. PAUSE, STOP and COMPLETE all map to the end sequence. A
	 * null sequenceType does nothing. Other cases require activityState to be non-null.
	 */
	public final void performCancelAction() {
		/*
		 * Cancel Action for this sequence
		 */
		if (sequenceType != null) {
			switch (sequenceType) {
			case START:
				activityState.startSequence.clearQueue();
				break;
			case PAUSE:
				activityState.endSequence.clearQueue();
				break;
			case STOP:
				activityState.endSequence.clearQueue();
				break;
			case COMPLETE:
				activityState.endSequence.clearQueue();
				break;
			default:
				ErrorLogger.reportUnsupported(sequenceType, " non implementato", "ArticleStageOperationsSequenceType ");
				break;
			}
		}
	}

	/**
	 * Follows the same START/end-sequence mapping as performCancelAction, but advances the queue
	 * instead of clearing it.
	 */
	public final void performCompleteAction() {
		/*
		 * If this is dialog launched is part of other sequence, show next one
		 */
		if (sequenceType != null) {
			switch (sequenceType) {
			case START:
				activityState.startSequence.processNext((LavoriActivity) getActivity());
				break;
			case PAUSE:
				activityState.endSequence.processNext((LavoriActivity) getActivity());
				break;
			case STOP:
				activityState.endSequence.processNext((LavoriActivity) getActivity());
				break;
			case COMPLETE:
				// 	Qualcosa di speciale: controllare se per caso in fase di completamento un gruppo risulta non valido e mostrare l'elenco
				ArrayList errGroups = LavoriUtils.getFailedQualityGroups(MyApplication.appContext.getContentResolver(),
						articleStageItem.articleStageId);
				// With no failed groups, completion just moves on.
				if (errGroups.isEmpty()) {
					activityState.endSequence.processNext((LavoriActivity) getActivity());
				} else {
					// When groups failed, the fail dialog lists them and the end sequence queue is
					// cleared instead of advanced, so no further step runs.
					OperationsSequence endSequence = activityState.endSequence;
					Activity activity = (LavoriActivity) getActivity();
					QualityControlGroupsValidityCheckFailDialogFragment failDialog = new QualityControlGroupsValidityCheckFailDialogFragment();
					Bundle args = new Bundle();
					args.putSerializable("qualityControlGroups", errGroups);
					failDialog.setArguments(args);
					failDialog.show(activity.getFragmentManager(), "QualityControlGroupsValidityCheckFailDialogFragment");
					endSequence.clearQueue();
				}
				break;
			default:
				ErrorLogger.reportUnsupported(sequenceType, " non implementato", "ArticleStageOperationsSequenceType ");
				break;
			}
		}
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Clears the sequence queue before the default cancel handling.
		performCancelAction();
		super.onCancel(dialog);
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// Because newInstance always writes this key, the branch runs for every instance it
		// creates, and sequenceType may be read as null.
		if (getArguments().containsKey("articleStageOperationsSequenceType")) {
			sequenceType = (WorkStatus) getArguments().getSerializable("articleStageOperationsSequenceType");
			skippable = getArguments().getBoolean("isSkippable", false);
		}

		formValues = new QualityFormState(5);
		// Restored values must be in formValues before the adapter is built below, since the
		// adapter is given the same object.
		if (savedInstanceState != null) {
			formValues.groupValues = savedInstanceState.getSparseParcelableArray("groupValues");
			formValues.controlValues = savedInstanceState.getSparseParcelableArray("controlValues");
			formValues.quantity = (Quantity) savedInstanceState.getSerializable("quantity");
			formValues.recordNote = savedInstanceState.getString("recordNote");
			formValues.recordNote2 = savedInstanceState.getString("recordNote2");
		}

		activityState = ((LavoriActivity)getActivity()).headless;

		articleStageItem = (ArticleStageItem) getArguments().getSerializable("articleStageItemKey");
		userId = getArguments().getInt("userId");

		ArticleStage articleStage = (ArticleStage) activityState.articleStages.get(articleStageItem.articleStageId);

		Activity activity = getActivity();
		AlertDialog.Builder b = new AlertDialog.Builder(activity);

		// With no stage found, the dialog gets no custom view, title or extra buttons, and
		// titleView stays null. onResume then cancels and dismisses before the title is used.
		if (articleStage != null) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			titleView = (TextView) inflater.inflate(R.layout.dialog_fragment_title, null);

			View v = inflater.inflate(R.layout.dialog_fragment_quality_control, null);
			recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
			progressBar = (ProgressBar) v.findViewById(R.id.progressbar);

			TextView popupTV = (TextView) v.findViewById(R.id.popupTV);
			popupMessage = new PopupMessage(popupTV, popupTV);

			// MANDATORY! Define a layout manager for the RecyclerView
			recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

			adapter = new QualityControlAdapter(this, articleStage, formValues);
			recyclerView.setAdapter(adapter);

			b.setCustomTitle(titleView);
			b.setView(v);

			// A null listener here lets the real positive handler be attached after show.
			b.setPositiveButton(R.string.ok, null);
			// In a skippable dialog, "salta" and "annulla" get different listener codes (1 and 0).
			// Otherwise only "annulla" appears, with code 2.
			if (skippable) {
				b.setNegativeButton(R.string.salta, new QualityDialogClickListener(this, 1));
				b.setNeutralButton(R.string.annulla, new QualityDialogClickListener(this, 0));
			} else {
				b.setNegativeButton(R.string.annulla, new QualityDialogClickListener(this, 2));
			}
		}

		final AlertDialog dialog = b.create();

		// Non chiudere cliccando fuori dai bordi
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
		// getButton only returns the button after show(). Setting its listener here replaces the
		// automatic dismissal on that button.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ClickListener(this, 16));

		UiUtils.configureDialogWindow(dialog.getWindow(), false);

		return dialog;
	}

	@Override
	public final void onDetach() {
		activityState = null;
		super.onDetach();
	}

	@Override
	public final void onPause() {
		if (loadTask != null) loadTask.cancel(true);

		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();

		// Asks the shared state to schedule a refresh whenever the dialog comes back to the
		// foreground.
		onChange();

		// The stage may have vanished from the shared state since creation. In that case the
		// sequence is cancelled and the dialog closes.
		ArticleStage articleStage = (ArticleStage) activityState.articleStages.get(articleStageItem.articleStageId);
		if (articleStage == null) {
			performCancelAction();
			dismiss();
			return;
		}

		titleView.setText(articleStage.getDisplayName());

		// Each resume starts a new loader, which replaces the one onPause cancelled.
		loadTask = new QualityControlLoader(this);
		loadTask.execute();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		// These keys mirror the ones read in onCreateDialog.
		outState.putSparseParcelableArray("groupValues", (SparseArray) formValues.groupValues);
		outState.putSparseParcelableArray("controlValues", (SparseArray) formValues.controlValues);
		outState.putSerializable("quantity", (Quantity) formValues.quantity);
		outState.putString("recordNote", (String) formValues.recordNote);
		outState.putString("recordNote2", (String) formValues.recordNote2);
		super.onSaveInstanceState(outState);
	}

}
