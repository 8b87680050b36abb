/*
 * Builds an alert dialog listing the operations open on one machine, looked up in the host state's
 * machine details by the "machineId" argument. onCreateDialog must run first, since it sets host,
 * machineId, the title view and the adapter that refreshContent and onClick use. onResume then
 * calls refreshContent, which rebuilds the shared actions list from the machine's availability and
 * activity sets. A tap maps the row position back into actions and either hands off to
 * LavoriActivity or records events, persists state and starts a sync. onDetach clears host.
 */
package it.mimedex.iriday;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.HashSet;

import unnamed.CancelClickListener;
import unnamed.ConfirmDialogFragment;
import unnamed.DebugLog;
import unnamed.MachineRecord;
import unnamed.MachineAvailability;

public class MachineMenuDialogFragment extends RefreshableDialogFragment implements DialogInterface.OnClickListener {
	public static final int DEFAULT_VALUE = 0;

	static {
		DebugLog.makeLogTag("MenuMachineNavDF");
	}

	/**
	 * Menu entries; the order they appear in comes from the order refreshContent adds them, not
	 * from declaration order.
	 */
	public enum MachineMenuAction {
		RIAVVIA_PRESIDIATE,
		RIAVVIA_NON_PRESIDIATE,
		PAUSA,
		STOP,
		COMPLETA,
		PASSA_A_NON_PRESIDIATE,
		PASSA_A_PRESIDIATE,

		UNAVAILABLE,
		TERMINA_INDISPONIBILITA
	}

	//--------------------------------------------------------------------------

	public TextView statusText;

	/**
	 * Shared state of the hosting LavoriActivity, set in onCreateDialog and nulled in onDetach, so
	 * code outside refreshContent must allow for null.
	 */
	public LavoriActivity.LavoriState host;
	public MachineRecord machine;
	public int machineId;
	/**
	 * Entries shown, in row order; refilled in place by refreshContent and indexed by the clicked
	 * row in onClick.
	 */
	public final ArrayList<MachineMenuAction> actions = new ArrayList<>();

	public MenuAttivitaAdapter menuAdapter;

	//--------------------------------------------------------------------------

	@Override
	public final void refreshContent() {
		// Looked up again on every refresh so changes in host state show up; a machine no longer
		// in the details closes the dialog.
		machine = (MachineRecord) host.machineDetails.get(machineId);
		if (machine == null){
			this.dismiss();
			return;
		}

		// For example, code "M01" and description "Lathe" give the title "M01 - Lathe".
		statusText.setText(machine.code + " - " + machine.description);

		// creo la lista di azioni da fare sulle macchine
		ArrayList<MachineMenuAction> addList = new ArrayList<>();

		// An unavailable machine gets exactly one entry, chosen by the machineUnavailabilityEnding
		// setting.
		if (machine.availability == MachineAvailability.UNAVAILABLE){
			if (host.session.settings.machineUnavailabilityEnding) {
				addList.add(MachineMenuAction.TERMINA_INDISPONIBILITA);
			}else{
				addList.add(MachineMenuAction.UNAVAILABLE);
			}
		}else{

			// Example: ongoing and ongoingSupervised non-empty, ongoingNotSupervised empty, paused
			// activities present, unsupervisedDisabled false gives PAUSA, PASSA_A_NON_PRESIDIATE,
			// RIAVVIA_PRESIDIATE, RIAVVIA_NON_PRESIDIATE, COMPLETA.
			if (!machine.ongoing.isEmpty()) addList.add(MachineMenuAction.PAUSA);
			if (!machine.ongoingSupervised.isEmpty() && !machine.unsupervisedDisabled) addList.add(MachineMenuAction.PASSA_A_NON_PRESIDIATE);
			if (!machine.ongoingNotSupervised.isEmpty()) addList.add(MachineMenuAction.PASSA_A_PRESIDIATE);
			if (!machine.pausedActivities.isEmpty()) {
				addList.add(MachineMenuAction.RIAVVIA_PRESIDIATE);
				if (!machine.unsupervisedDisabled) addList.add(MachineMenuAction.RIAVVIA_NON_PRESIDIATE);
			}
			if (!machine.ongoing.isEmpty()) addList.add(MachineMenuAction.COMPLETA);

		}

		// Replaced only after the new list is complete, then the adapter is told to redraw.
		actions.clear();
		actions.addAll(addList);

		menuAdapter.notifyDataSetChanged();
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// host is null once the fragment is detached, so the expiry timer is only restarted while
		// attached.
		if (host != null){
			host.restartExpiryTimer();
		}
		// which is the clicked row position, used directly as an index into actions.
		switch (actions.get(which)){
			case TERMINA_INDISPONIBILITA: {
				LavoriActivity activity = (LavoriActivity) getActivity();
				activity.openMachineUnavailability(machineId, machine.code);
				break;
			}
			// Restarts every paused activity on this machine; the next case differs only in the
			// boolean passed.
			case RIAVVIA_PRESIDIATE: {
				LavoriActivity activity = (LavoriActivity) getActivity();
				activity.restartActivities(
						machineId,
						machine.pausedActivities.getActivityIds(),
						true,
						machine.pausedActivities.getDetails());
				break;
			}
			case RIAVVIA_NON_PRESIDIATE: {
				LavoriActivity activity = (LavoriActivity) getActivity();
				activity.restartActivities(
						machineId,
						machine.pausedActivities.getActivityIds(),
						false,
						machine.pausedActivities.getDetails());
				break;
			}
			// Ends every ongoing activity as the session user, with the current stage set to this
			// machine first, then persists state before starting a sync.
			case PAUSA: {
				LavoriActivity activity = (LavoriActivity) getActivity();
				HashSet<ActualActivityItem> activityDetails = machine.ongoing.getDetails();

				activity.showProgress();
				activity.headless.currentStageId = machineId;
				EventStatics.endMultipleActualActivities(
						activityDetails,
						activity.headless.session.getUserId(),
						null,
						null,
						null,
						activity.headless.session.settings.enableActivityTeamManagement);
				activity.persistState();
				new MainSync().syncNow();
				break;
			}
			// Switches the ongoingNotSupervised set with true, while the next case switches
			// ongoingSupervised with false; both pass the pauseOnNewStart setting.
			case PASSA_A_PRESIDIATE: {
				LavoriActivity activity = (LavoriActivity) getActivity();
				int machineId = this.machineId;
				HashSet<ActualActivityItem> d = machine.ongoingNotSupervised.getDetails();

				activity.showProgress();
				activity.headless.currentStageId = machineId;
				EventStatics.insertEventSwitch(
						d,
						activity.headless.session.getUserId(),
						machineId,
						true,
						activity.headless.session.settings.pauseOnNewStart);
				activity.persistState();
				new MainSync().syncNow();
				break;
			}
			case PASSA_A_NON_PRESIDIATE: {
				LavoriActivity activity = (LavoriActivity) getActivity();
				int machineId = this.machineId;
				HashSet<ActualActivityItem> d = machine.ongoingSupervised.getDetails();

				activity.showProgress();
				activity.headless.currentStageId = machineId;
				EventStatics.insertEventSwitch(
						d,
						activity.headless.session.getUserId(),
						machineId,
						false,
						activity.headless.session.settings.pauseOnNewStart);
				activity.persistState();
				new MainSync().syncNow();
				break;
			}
			// Completion is not done here: the machine is read again from the activity's state
			// and, if still present, a confirmation dialog is opened carrying machineId in its
			// bundle; if absent, nothing happens.
			case COMPLETA: {
				LavoriActivity activity = (LavoriActivity) getActivity();
				int machineId = this.machineId;
				MachineRecord machine1 = (MachineRecord) activity.headless.machineDetails.get(this.machineId);
				if (machine1 != null){
					String title = activity.getString(R.string.conferma_completamento_titolo);
					String message = String.format(
							activity.getString(R.string.conferma_completamenti_su_macchina_messaggio),
							machine1.code);
					Bundle b = new Bundle();
					b.putInt("machineId", machineId);
					ConfirmDialogFragment.newInstance(activity, title, message, activity.getString(R.string.ok), activity.getString(R.string.annulla), 2, b);
				}

			}
		}
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState){
		// The hosting activity must be a LavoriActivity; its headless state becomes host.
		host = ((LavoriActivity) this.getActivity()).headless;

		// Arguments must be set, since getArguments is used without a null check.
		machineId = this.getArguments().getInt("machineId");
		this.getArguments().getBoolean("unsupervisedOwnership");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		statusText = (TextView) getActivity().getLayoutInflater().
				inflate(R.layout.dialog_fragment_title, null);

		menuAdapter = new MenuAttivitaAdapter(this, getActivity());

		builder.setCustomTitle(statusText);

		// Row taps go to onClick with the row position, which is why actions must follow the
		// adapter's order.
		builder.setAdapter(menuAdapter, this);
		builder.setNegativeButton(R.string.annulla, new CancelClickListener(this));

		AlertDialog dialog = builder.create();
		// Only touching outside is blocked; the cancel button still closes the dialog.
		dialog.setCanceledOnTouchOutside(false);

		ListView listView = dialog.getListView();
		// Keeps the list scrollbar visible so a longer action list can be seen to scroll.
		listView.setScrollbarFadingEnabled(false);

		return dialog;
	}

	@Override
	public final void onDetach() {
		host = null;
		super.onDetach();
	}

	@Override
	public final void onResume(){
		super.onResume();
		// Runs on every resume, so the list follows changes made while the dialog was hidden.
		refreshContent();
	}


}
