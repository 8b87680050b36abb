/*
 * Shows a modal message dialog whose text travels in the fragment arguments, and closing it by OK
 * or by cancel refreshes the ContainerFragment in R.id.container of the hosting activity.
 * showInsuccess is the entry point, because onCreateDialog and refreshFragmentInContainer read the
 * arguments it sets. The refresh runs only while onAttach has found an InsuccessListener host.
 */
package unnamed;

import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.StoreMovementsActivity;
import it.mimedex.iriday.mes.R;

public class InsuccessDialogFragment extends DialogFragment {
	public static final int DIALOG_ID = 0;

	public InsuccessListener listener;

	static {
		DebugLog.makeLogTag("InsuccDiag");
	}

	public InsuccessDialogFragment() {}

	public InsuccessDialogFragment(int i) {}

	public static InsuccessDialogFragment showInsuccess(Activity activity, String messaggio) {
		InsuccessDialogFragment dialog = new InsuccessDialogFragment();
		Bundle args = new Bundle();
		args.putString("messaggio", messaggio);
		args.putInt("dialogId", DIALOG_ID);
		dialog.setArguments(args);
		// The message lives in the arguments rather than a field, so it is still there when the
		// FragmentManager recreates the fragment.
		dialog.show(activity.getFragmentManager(), "InsuccessoDialogFragment");
		return dialog;
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement InsuccessListener leaves listener null, which turns
		// refreshFragmentInContainer into a no-op.
		if (activity instanceof InsuccessListener) {
			this.listener = (InsuccessListener) activity;
		}
	}

	@Override
	public final void onDetach() {
		this.listener = null;
		super.onDetach();
	}

	public final void refreshFragmentInContainer() {
		if (this.listener != null) {
			// Every dialogId takes the default branch, so the refresh is the same for all ids.
			switch(getArguments().getInt("dialogId")) {
			default:
				// The listener is cast to StoreMovementsActivity, so a listener activity of any
				// other type throws ClassCastException here.
				ContainerFragment containerFragment = (ContainerFragment)((StoreMovementsActivity)listener).getFragmentManager().findFragmentById(R.id.container);
				if (containerFragment != null) containerFragment.refresh();
				break;
			}
		}
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		refreshFragmentInContainer();
		
		super.onCancel(dialog);
	}
	
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
 
        LayoutInflater inflater = getActivity().getLayoutInflater();
 
        /**
         * Setting layout to builder
         */
        View view = inflater.inflate(R.layout.dialog_fragment_insuccesso, null);
        builder.setView(view);
        
        // OK and cancel both end in refreshFragmentInContainer; because outside touches cannot
        // cancel, the back key or an explicit cancel is the only other way out.
        builder.setPositiveButton(R.string.ok, (d, which) -> refreshFragmentInContainer());
 
        TextView tvMessaggio = (TextView) view.findViewById(R.id.messaggio);
        tvMessaggio.setText(getArguments().getString("messaggio"));
        
        Dialog dialog = builder.create();
        /**
         * The dialog is not dismissed by a touch outside it.
         */
        dialog.setCanceledOnTouchOutside(false);
        
        return dialog;
    }
}
