/*
 * Reports whether the com.google.android.gms package is present, either as an open installer
 * session or as an installed, enabled application.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class GmsAvailability {
    public static final AtomicBoolean gmsInstalledCache = new AtomicBoolean();
    public static final AtomicBoolean gmsChecked = new AtomicBoolean();

    public static boolean isPlayServicesInstalled(Context context) {
        // From API 21 an install session for the package counts as present before the package
        // exists; if sessions cannot be read the answer is false with no further check.
        if (Build.VERSION.SDK_INT >= 21) {
            List<PackageInstaller.SessionInfo> sessions;

            try {
                PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
                sessions = packageInstaller.getAllSessions();
            } catch (Exception e) {
                return false;
                // If for some reason we were unable to determine, we return false.
            }

            for (PackageInstaller.SessionInfo session : sessions) {
                if ("com.google.android.gms".equals(session.getAppPackageName())) {
                    return true;
                }
            }
        }

        PackageManager packageManager = context.getPackageManager();
        try {
            // GET_UNINSTALLED_PACKAGES also matches a package removed with its data kept, and its
            // enabled flag decides the result; an unknown package gives false.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.google.android.gms", PackageManager.GET_UNINSTALLED_PACKAGES);
            return applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
