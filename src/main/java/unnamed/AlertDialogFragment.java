/*
 * Supplies an AlertDialog, either the preset one in alertDialog or a single empty dialog built
 * from the activity and cached in createdDialog. Cancellation is passed on to cancelListener when
 * one is set.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class AlertDialogFragment extends DialogFragment {
    public AlertDialog alertDialog;
    public DialogInterface.OnCancelListener cancelListener;
    public AlertDialog createdDialog;

    public AlertDialogFragment() {
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        DialogInterface.OnCancelListener onCancelListener = this.cancelListener;
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialogInterface);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        AlertDialog alertDialog = this.alertDialog;
        if (alertDialog != null) {
            return alertDialog;
        }
        // Only this fallback path turns showsDialog off, so the fragment does not display the
        // created dialog itself. A preset dialog keeps the default.
        setShowsDialog(false);
        AlertDialog alertDialog2 = this.createdDialog;
        if (alertDialog2 != null) {
            return alertDialog2;
        }
        Activity activity = getActivity();
        // The fragment must be attached. Without an activity, requireNonNull throws
        // NullPointerException.
        java.util.Objects.requireNonNull(activity);
        AlertDialog create = new AlertDialog.Builder(activity).create();
        this.createdDialog = create;
        return create;
    }

    public AlertDialogFragment(int i) {
    }
}
