/*
 * Shows a wait dialog that blocks the screen. create builds the fragment, shows it at once and
 * returns it so the caller can dismiss it later. onCreateDialog supplies an alert whose only
 * content is a spinning progress bar.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.ProgressBar;

import it.mimedex.iriday.mes.R;

/** "Please wait" dialog LavoriActivity shows while its start / completion check task runs (not cancelable). */
public final class MessageDialog extends DialogFragment {

    public static MessageDialog create(Activity activity) {
        MessageDialog dialog = new MessageDialog();
        // Blocks the back key and outside touches, so the dialog stays until the caller dismisses
        // it.
        dialog.setCancelable(false);
        dialog.show(activity.getFragmentManager(), "MessageDialog");
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressBar progressBar = new ProgressBar(getActivity());
        progressBar.setIndeterminate(true);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.lavori_wait)
                .setView(progressBar)
                .create();
    }
}
