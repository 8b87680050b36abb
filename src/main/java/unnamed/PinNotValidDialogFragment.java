/*
 * Shows a tapping-dismissable alert explaining why a PIN or badge was rejected, and closes itself
 * after three seconds. onCreateDialog builds the view and schedules the timed dismissal on a
 * Handler. onPause cancels that timer and dismisses at once, so onPause relies on dismissHandler
 * having been assigned in onCreateDialog.
 */
package unnamed;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public class PinNotValidDialogFragment extends DialogFragment {
    public static final byte DISMISS_DELAY_SECONDS = 3;
    public Handler dismissHandler;

    static {
        DebugLog.makeLogTag("PinNotValidDF");
    }

    public PinNotValidDialogFragment() {}

    @Override // android.app.DialogFragment
    public final Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_pin_not_valid, null);
        // A click anywhere on the inflated view dismisses the dialog.
        view.setOnClickListener(v -> dismiss());
        ((TextView) view.findViewById(R.id.messaggioTV)).setText(getArguments().getBoolean("isPin", false)
                ? R.string.insuccesso_dialog_messaggio_pin_not_valid
                : R.string.insuccesso_dialog_messaggio_badge_not_valid);
        // The "isPin" argument, defaulting to false, chooses between the PIN message and the badge
        // message.
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        this.dismissHandler = new Handler();
        // DISMISS_DELAY_SECONDS * 1000L gives 3000 ms; dismissAllowingStateLoss is used so the
        // timed close does not fail if state was already saved.
        this.dismissHandler.postDelayed(this::dismissAllowingStateLoss, DISMISS_DELAY_SECONDS * 1000L);
        return dialog;
    }

    @Override // android.app.DialogFragment, android.app.Fragment
    public final void onPause() {
        super.onPause();
        // Passing null removes every pending callback and message on this handler, including the
        // timed dismissal, before dismissing directly.
        this.dismissHandler.removeCallbacksAndMessages(null);
        dismiss();
    }

    public PinNotValidDialogFragment(int i) {}
}
