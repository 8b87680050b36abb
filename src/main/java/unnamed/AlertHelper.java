package unnamed;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/** Shows a plain alert (title, message, OK) over an activity, e.g. a save error. */
public final class AlertHelper {
    private AlertHelper() {
    }

    public static void show(Activity activity, int titleResId, int messageResId) {
        if (activity == null) return;
        new AlertDialog.Builder(activity).setTitle(titleResId).setMessage(messageResId)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
