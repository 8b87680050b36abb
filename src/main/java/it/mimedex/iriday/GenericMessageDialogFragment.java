package it.mimedex.iriday;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

/** A message with a title and an OK button (e.g. why a machine detail action is blocked); title and text are arguments, so they survive recreation. */
public class GenericMessageDialogFragment extends DialogFragment {

    public static void showMessage(Activity activity, String title, String message) {
        GenericMessageDialogFragment dialog = new GenericMessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        dialog.show(activity.getFragmentManager(), "GenericMessageDialogFragment");
    }

    /** Optional int arguments "titleTextColor" and "titleBackgroundColor" colour the title (e.g. white on green). */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(args.getString("message"))
                .setPositiveButton(R.string.ok, null);
        if (args.containsKey("titleTextColor") || args.containsKey("titleBackgroundColor")) {
            TextView title = (TextView) getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_title, null);
            title.setText(args.getString("title"));
            if (args.containsKey("titleTextColor")) title.setTextColor(args.getInt("titleTextColor"));
            if (args.containsKey("titleBackgroundColor")) title.setBackgroundColor(args.getInt("titleBackgroundColor"));
            builder.setCustomTitle(title);
        } else {
            builder.setTitle(args.getString("title"));
        }
        return builder.create();
    }
}
