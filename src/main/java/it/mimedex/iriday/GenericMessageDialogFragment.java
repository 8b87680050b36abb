package it.mimedex.iriday;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import it.mimedex.iriday.mes.R;

/** A message with a title and an OK button (e.g. why a machine detail action is blocked); title and text are arguments, so they survive recreation. */
public class GenericMessageDialogFragment extends DialogFragment {

    public static void showMessage(Activity activity, String title, String message) {
        GenericMessageDialogFragment dialog = new GenericMessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        dialog.show(activity.getFragmentManager(), "GenericMessageDF");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
