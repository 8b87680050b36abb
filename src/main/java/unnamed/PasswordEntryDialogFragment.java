/*
 * Puts the advanced settings behind a password. onCreateDialog builds the dialog and onShow takes
 * over the OK button. Each OK press hashes the typed text with sha1 and compares it with the
 * argument, opening the advanced fragment only on a match.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import it.mimedex.iriday.LocalSettingsActivity;
import it.mimedex.iriday.mes.R;

/**
 * Asks the password of the advanced settings. The typed text is checked against the SHA-1 hash
 * passed as "passwordSha1Hash" (lowercase hex); on a match the advanced settings page replaces
 * the main one, otherwise the dialog stays open with an error.
 */
public class PasswordEntryDialogFragment extends DialogFragment implements DialogInterface.OnShowListener, View.OnClickListener {

    public EditText passwordEditText;
    public LocalSettingsActivity settingsActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a LocalSettingsActivity or the cast fails, and onClick relies on this
        // reference.
        settingsActivity = (LocalSettingsActivity) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_password_entry, null);
        passwordEditText = (EditText) view.findViewById(R.id.passwordET);
        // OK gets no listener here because the default one would close the dialog even on a wrong
        // password; onShow installs this fragment's handler instead.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.password_entry_dialog_fragment_title)
                .setView(view)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.annulla, null)
                .create();
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
    }

    /** Lowercase hex SHA-1 of the text's UTF-8 bytes. */
    public static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Adding 256 forces three hex digits, and substring(1) drops the leading 1,
                // leaving a zero-padded pair: byte 0x0a gives 266, "10a", "0a"; byte -1 gives 511,
                // "1ff", "ff".
                hex.append(Integer.toString((b & 0xff) + 256, 16).substring(1));
            }
            return hex.toString();
        } catch (Exception e) {
            // A null hash never matches, so a digest failure shows the wrong-password error.
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        String hash = sha1(passwordEditText.getText().toString());
        if (hash != null && hash.equals(getArguments().getString("passwordSha1Hash"))) {
            dismiss();
            // The inactivity timer restarts before the advanced page is shown; the back stack
            // entry lets back return to the main page.
            settingsActivity.resetInactivityTimer();
            settingsActivity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new AdvancedSettingsFragment(), "LocalSettingsAdvancedFragment")
                    .addToBackStack(null)
                    .commit();
        } else {
            passwordEditText.setError(getString(R.string.password_entry_dialog_fragment_wrong_password));
        }
    }
}
