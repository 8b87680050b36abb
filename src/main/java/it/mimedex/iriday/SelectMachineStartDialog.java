/*
 * Shows a dialog that lists the machines of one article stage so the user can pick one to start
 * that stage on. onCreateDialog reads the fragment arguments and the activity's shared state,
 * loads and sorts the list, and builds an AlertDialog with a custom title and an adapter. refresh
 * reloads the list and redraws the title and adapter, or dismisses the dialog once the stage is
 * gone. A click opens a machine already in use, passes the chosen machine to a pending start
 * sequence, or starts the stage directly.
 */
package it.mimedex.iriday;

import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.ActualActivityItem;
import unnamed.ArticleStageEntry;
import unnamed.ArticleStageItem;
import unnamed.BlockingInfo;
import unnamed.CustomAlertDialog;
import unnamed.DebugLog;
import unnamed.EnterKeyListener;
import unnamed.MachineStatus2;

/**
 * Allows the user to select which machines to start.
 */
public class SelectMachineStartDialog extends RefreshableDialogFragment implements DialogInterface.OnClickListener {

	static {
		DebugLog.makeLogTag("SelMacchAvvioDF");
	}

	/**
	 * Whether this is an auto-start sequence.
	 */
	public boolean isStartSequence;

	/**
	 * Reference to the activity's data.
	 */
	public LavoriActivity.LavoriState activityData;

	/**
	 * Item which was selected by the user for starting.
	 */
	public ArticleStageItem articleStageItem;

	/**
	 * Picks which list of the stage is shown (machineStates when true, subStages otherwise) and
	 * which subtitle, and is passed on to startArticleStage.
	 */
	public boolean isSupervised;

	public TextView titleView;

	public MachineSelectionAdapter2 listAdapter;

	public ArrayList items = new ArrayList<>();

	/**
	 * refresh skips sorting on its first call, because onCreateDialog sorts the list just before
	 * calling it.
	 */
	public boolean isFirstLoad = true;

	@Override
	public final void refresh() {
		final ArticleStage stage = (ArticleStage) activityData.stageMap.get(articleStageItem.stageKey);
		if (stage == null) {
			// A running start sequence is cleared so that it does not go on without a machine.
			if (isStartSequence) {
				activityData.operationRunner.clear();
			}
			dismiss();
		} else {
			loadItems();
			if (isFirstLoad) {
				isFirstLoad = false;
			} else {
				// Later refreshes sort again, because loadItems has just pointed items back at the
				// stage's list.
				Collections.sort(items, new MovementComparator(this));
			}
			titleView.setText(stage.getDisplayName());

			listAdapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings("unchecked")
	public final void loadItems() {
		ArticleStage stage = (ArticleStage) activityData.stageMap.get(articleStageItem.stageKey);
		if (stage == null) {
			this.items = new ArrayList();
		} else {
			if (isSupervised) {
				// items refers to the stage's own list, so sorting it also reorders that list
				// inside the shared state.
				items = stage.machineStates;
			} else {
				items = stage.subStages;
			}
		}
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (isStartSequence) {
			activityData.operationRunner.clear();
		}
		super.onCancel(dialog);
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		// which is the position of the clicked row and is used as an index into items.
		ArticleStageEntry item = (ArticleStageEntry) items.get(which);

		BlockingInfo blockingInfo = (BlockingInfo) activityData.blockingInfo.get(item.machineId);
		// A machine with no blocking info is ignored and the click does nothing.
		if (blockingInfo == null) { // sicurezza

			return;
		}

		// A machine already busy with an unsupervised, ungrouped activity is opened through that
		// activity, looked up by machine id, instead of starting a new one.
		if (item.status == MachineStatus2.IN_USE_NOT_SUPERVISED_NOT_GROUPED) {
			final ArticleStage stage = (ArticleStage) activityData.stageMap.get(articleStageItem.stageKey);
			ActualActivityItem usingActivity = (ActualActivityItem) stage.stagesByUser.get(item.machineId);
			((LavoriActivity)getActivity()).openUsedMachine(articleStageItem, usingActivity, item.machineId);
			return;
		}

		// During a start sequence the chosen machine is stored in the runner's context and the
		// next step runs.
		if (isStartSequence) {
			OperationSequenceRunner operationRunner = activityData.operationRunner;
			operationRunner.context.machineId = item.machineId;
			operationRunner.runNextStep((LavoriActivity)getActivity());
		} else {
			((LavoriActivity)getActivity()).startArticleStage(articleStageItem, item.machineId, isSupervised, null, null);
		}
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {

		// The arguments must be set before the dialog is created, or getArguments returns null
		// here.
		isStartSequence = getArguments().getBoolean("isStartSequenceOperation", false);
		activityData = ((LavoriActivity)getActivity()).headless;
		articleStageItem = (ArticleStageItem)getArguments().getSerializable("articleStageItemKey");
		isSupervised = getArguments().getBoolean("isSupervised");

		loadItems();

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

		View dialogTitleLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_lavoro_menus_title, null);

		titleView = (TextView)dialogTitleLayout.findViewById(R.id.titoloTV);

		TextView subtitleView = (TextView)dialogTitleLayout.findViewById(R.id.sottotitoloTV);
		subtitleView.setText(isSupervised? R.string.seleziona_macchina_in_uso_per_avvio_presidiato_dialog_subtitle: R.string.seleziona_macchina_in_uso_per_avvio_non_presidiato_dialog_subtitle);

		Collections.sort(items, new MovementComparator(this));
		listAdapter = new MachineSelectionAdapter2(this, getActivity());
		dialogBuilder.setCustomTitle(dialogTitleLayout);
		dialogBuilder.setAdapter(listAdapter, this);
		dialogBuilder.setNegativeButton(R.string.annulla, new DialogButtonClickListener(this));
		// Sets the title for the first time and, since isFirstLoad is still true, does not sort a
		// second time.
		refresh();

		AlertDialog dialog = dialogBuilder.create();
		// A touch outside does not close the dialog, but the back key still cancels it and reaches
		// onCancel.
		dialog.setCanceledOnTouchOutside(false);

		// Key listener and scrollbar behaviour of the dialog's list view.
		ListView controller = dialog.getListView();
		controller.setOnKeyListener(new EnterKeyListener((byte) 3));
		controller.setScrollbarFadingEnabled(false);

		return dialog;
	}



	@Override
	public final void onDetach() {
		// After detach any refresh or click would fail on this null reference.
		activityData = null;
		super.onDetach();
	}

}
