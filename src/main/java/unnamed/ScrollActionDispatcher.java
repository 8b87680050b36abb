package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.ComponentsRejectedDialogFragment;
import it.mimedex.iriday.DeferredPopup;
import it.mimedex.iriday.ExpertiseAreaDialogFragment;
import it.mimedex.iriday.HeadlessTimerFragment;
import it.mimedex.iriday.MachineUnavailabilityEndingActivity;
import it.mimedex.iriday.MachineUnavailabilityEndingFragment;
import it.mimedex.iriday.MaintenanceNewRecordDialogFragment;
import it.mimedex.iriday.QcGroupsFailDialog;
import it.mimedex.iriday.RequiredEquipmentDialog;
import it.mimedex.iriday.ScaricaPezziDialogFragment;
import it.mimedex.iriday.SelectEquipmentDialog;
import it.mimedex.iriday.ShowEquipDialog;
import it.mimedex.iriday.StoriaEditDialogFragment;
import it.mimedex.iriday.TeamManagementDialogFragment;
import it.mimedex.iriday.TicketTypeSelectionDialogFragment;

/**
 * One scroll listener shared by many screens; kind picks the target's type and the action to run
 * on each scroll.
 */
public final class ScrollActionDispatcher extends RecyclerView.OnScrollListener {
	public final int kind;
	public final Object target;
	
	public ScrollActionDispatcher(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}
	@Override
	public final void onScrolled(RecyclerView view, int state1, int state2) {
		// Each kind casts target to its own type, so a target of any other type throws
		// ClassCastException.
		switch(kind) {
			case 0:
				((ComponentsRejectedDialogFragment) target).onChange();
				break;
			case 1:
				((StoriaEditDialogFragment) target).onChange();
				break;
			case 2:
				// Targets whose session or timer field is null are skipped without error.
				PinSession pinSession = ((ExpertiseAreaDialogFragment) target).pinSession;
				if(pinSession != null)
					pinSession.refresh(true);
				break;
			case 3:
				// recompute which scrollbars are needed and where their thumbs go
				final ScrollbarController scroller = (ScrollbarController) target;
				int offsetX = view.computeHorizontalScrollOffset();
				int offsetY = view.computeVerticalScrollOffset();
				int minThumbHeight = scroller.minimumRange;
				
				int range    = scroller.recyclerView.computeVerticalScrollRange();
				int viewport = scroller.viewHeight;
				
				// A bar is shown only when content is longer than the view and the view reaches
				// the minimum thumb size.
				scroller.needVerticalScrollbar = range - viewport > 0 && viewport >= minThumbHeight;
				if (scroller.needVerticalScrollbar) {
					float middleScreenPos = offsetY + viewport / 2.0f;
					// Thumb centre follows the middle of the visible area. Example: viewport 500,
					// offset 250, range 2000 give centre 125.
					scroller.verticalThumbCenterY = (int) (viewport * middleScreenPos / range);
					// Thumb length is viewport squared over range, never above the viewport; 500
					// and 2000 give 125.
					scroller.verticalThumbHeight = Math.min(viewport, (viewport * viewport) / range);
				}

				range    = scroller.recyclerView.computeHorizontalScrollRange();
				viewport = scroller.viewWidth;
				
				scroller.needHorizontalScrollbar = range - viewport > 0 && viewport >= minThumbHeight;
				if (scroller.needHorizontalScrollbar) {
					float middleScreenPos = offsetX + viewport / 2.0f;
					scroller.horizontalThumbCenterX = (int) (viewport * middleScreenPos / range);
					scroller.horizontalThumbWidth = Math.min(viewport, (viewport * viewport) / range);
				}
				
				boolean isVisible = scroller.needVerticalScrollbar;
				if (!isVisible && !scroller.needHorizontalScrollbar) {
					// With no bars needed the state drops to 0; other states are left alone while
					// a bar is needed.
					if (scroller.state != 0) {
						scroller.setState(0);
					}
				} else {
					if (scroller.state == 0 || scroller.state == 1) {
						scroller.setState(1);
					}
				}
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
				final HeadlessTimerFragment activityState = ((QcGroupsFailDialog) target).host;
				if (activityState != null)
						activityState.scheduleRefresh();
				break;
			case 7:
				((ScaricaPezziDialogFragment) target).onChange();
				break;
			case 8:
				((SelectEquipmentDialog) target).onChange();
				break;
			case 9:
				HeadlessTimerFragment timerFragment = ((DeferredPopup) target).timerFragment;
				if (timerFragment != null)
					timerFragment.scheduleRefresh();
				break;
			case 10:
				((RequiredEquipmentDialog) target).onChange();
				break;
			case 11:
				((ShowEquipDialog) target).onChange();
				break;
			case 12:
				timerFragment = ((TeamManagementDialogFragment) target).state;
				if (timerFragment != null)
					timerFragment.scheduleRefresh();
				break;
			// Any kind beyond 12 is treated as a ticket type selection dialog.
			default:
				timerFragment = ((TicketTypeSelectionDialogFragment) target).activityState;
				if (timerFragment != null)
					timerFragment.scheduleRefresh();
				break;
		}
	}

}
