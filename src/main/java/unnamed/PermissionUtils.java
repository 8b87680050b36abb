package unnamed;

import android.app.Activity;

public abstract class PermissionUtils {
    /**
     * Checks whether UI with a rationale for requesting a permission should be shown.
     *
     * @param activity   The target activity.
     * @param permission A permission to check.
     * @return Whether you can show permission rationale UI.
     */
    public static boolean shouldShowRationale(Activity activity,
                                              String permission) {
        // Returns false both before the first request and after a permanent denial, so false alone
        // does not tell the two apart.
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
