package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import it.mimedex.iriday.mes.R;

/**
 * Asks the kiosk password before the app can be left; the host activity (AccessLockListener)
 * checks it. A wrong password keeps the dialog open with an error on the field.
 */
public class AccessLockFragment extends DialogFragment implements DialogInterface.OnShowListener, View.OnClickListener {

    public EditText passwordEditText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_password_entry, null);
        passwordEditText = (EditText) view.findViewById(R.id.passwordET);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.access_lock_fragment_title)
                .setView(view)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.annulla, null)
                .create();
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The OK button is rebound so that a wrong password does not close the dialog.
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AccessLockListener listener = (AccessLockListener) getActivity();
        if (listener.onPasswordEntered(passwordEditText.getText().toString())) {
            dismiss();
        } else {
            passwordEditText.setError(getString(R.string.password_entry_dialog_fragment_wrong_password));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() instanceof AccessLockListener) {
            ((AccessLockListener) getActivity()).onAccessLockDismissed();
        }
    }
}
