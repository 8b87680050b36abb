package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import it.mimedex.iriday.mes.R;

/**
 * A warning with one OK button; the text is the "messaggio" argument, so it survives recreation.
 */
public class AttentionDialogFragment extends DialogFragment {

    public AttentionDialogFragment() {
    }

    public AttentionDialogFragment(int i) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.attenzione)
                .setMessage(getArguments().getString("messaggio"))
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
