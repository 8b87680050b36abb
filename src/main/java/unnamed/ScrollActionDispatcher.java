/*
 * Lets one RecyclerView scroll listener class serve many screens: the kind number given at
 * construction decides how target is cast and what runs on each onScrolled call. Some kinds call
 * the target's onChange. Others read a session or model field from the target and schedule its
 * expiry only when that field is non-null.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.ComponentsRejectedDialogFragment;
import it.mimedex.iriday.StopCausalDialogFragment;
import it.mimedex.iriday.ExpertiseAreaDialogFragment;
import it.mimedex.iriday.SessionFragment;
import it.mimedex.iriday.MachineUnavailabilityEndingActivity;
import it.mimedex.iriday.MachineUnavailabilityEndingFragment;
import it.mimedex.iriday.MaintenanceNewRecordDialogFragment;
import it.mimedex.iriday.QcGroupsFailDialog;
import it.mimedex.iriday.ScaricaPezziDialog;
import it.mimedex.iriday.SelectEquipmentDialog;
import it.mimedex.iriday.ShowEquipDialogFragment;
import it.mimedex.iriday.StoriaEditDialog;
import it.mimedex.iriday.TeamManagementDialog;
import it.mimedex.iriday.TicketTypeSelectDialogFragment;

public final class ScrollActionDispatcher extends RecyclerView.OnScrollListener {
	/**
	 * Picks the branch in onScrolled and must match the type of target, because each branch casts
	 * target without checking.
	 */
	public final int kind;
	public final Object target;
	
	public ScrollActionDispatcher(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}
	@Override
	public final void onScrolled(RecyclerView view, int state1, int state2) {
		switch(kind) {
			case 0:
				((ComponentsRejectedDialogFragment) target).onChange();
				break;
			case 1:
				((StoriaEditDialog) target).onChange();
				break;
			case 2:
				PinController pinSession = ((ExpertiseAreaDialogFragment) target).pinSession;
				if(pinSession != null)
					pinSession.refresh(true);
				break;
			case 4:
				final MachineUnavailabilityEndingActivity.MachineUnavailabilityHeadlessFragment viewModel = ((MachineUnavailabilityEndingFragment) target).model;
				if (viewModel != null)
					viewModel.scheduleExpiry();
				break;
			case 5:
				((MaintenanceNewRecordDialogFragment) target).onChange();
				break;
			case 6:
				final SessionFragment activityState = ((QcGroupsFailDialog) target).workState;
				if (activityState != null)
						activityState.scheduleExpiry();
				break;
			case 7:
				((ScaricaPezziDialog) target).onChange();
				break;
			case 8:
				((SelectEquipmentDialog) target).onChange();
				break;
			case 9:
				SessionFragment timerFragment = ((StopCausalDialogFragment) target).activityState;
				if (timerFragment != null)
					timerFragment.scheduleExpiry();
				break;
			case 11:
				((ShowEquipDialogFragment) target).onChange();
				break;
			case 12:
				timerFragment = ((TeamManagementDialog) target).lavoriState;
				if (timerFragment != null)
					timerFragment.scheduleExpiry();
				break;
			// Any kind without its own case, including 3, 10 and anything above 12, lands here, so
			// target must then be a TicketTypeSelectDialogFragment or the cast throws
			// ClassCastException.
			default:
				timerFragment = ((TicketTypeSelectDialogFragment) target).headless;
				if (timerFragment != null)
					timerFragment.scheduleExpiry();
				break;
		}
	}

}
