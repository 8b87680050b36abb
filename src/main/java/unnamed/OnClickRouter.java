/*
 * Click listener for a PIN prompt fragment, branching on a fixed action code. Action 0 opens the
 * expertise-area dialog. Any other action passes the clicked view's MainMenuItem tag to the host
 * activity.
 */
package unnamed;

import android.view.View;

import it.mimedex.iriday.ExpertiseAreaDialogFragment;
import it.mimedex.iriday.PinActivity;

public final class OnClickRouter implements View.OnClickListener
{
	public final int action;
	public final PinPromptFragment host;

	public OnClickRouter(PinPromptFragment fragment, int action)
	{
		this.action= action;
		this.host= fragment;
	}

	@Override
	public void onClick(View v)
	{
		switch (action)
		{
			case(0):
				PinActivity activity = (PinActivity) host.getActivity();

				// A detached fragment has no activity; in that case the click is ignored.
				if(activity != null)
				{
					// crea il dialog per la selezione delle aree di competenza
					ExpertiseAreaDialogFragment dialogFragment = new ExpertiseAreaDialogFragment();
					dialogFragment.show(activity.getFragmentManager(), "ExpertiseAreaSelectDialogFragment");
					// The activity keeps the dialog so it can reach it later.
					activity.expertiseAreaDialog = dialogFragment;
				}
				break;
			default:
				// The view's tag must be a MainMenuItem, and the host activity must implement
				// ResultCallback.
				MainMenuItem tag = (MainMenuItem) v.getTag();
				((ResultCallback)host.getActivity()).onResult(tag, false);
				break;
		}
	}
}
