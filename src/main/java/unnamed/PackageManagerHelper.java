/*
 * Enables or disables a single app component through the PackageManager and logs the outcome under
 * a shared tag.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

abstract public class PackageManagerHelper {
    public static final String tag = LogTagFactory.createTag("PackageManagerHelper");

    public static void setComponentEnabled(Context context, Class componentClass, boolean enabled) {
        LogTagFactory logTagFactory = LogTagFactory.getInstance();
        String tag = PackageManagerHelper.tag;

        try {
            int state = context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, componentClass.getName()));
            // Skips the write when the state already matches. Any state other than ENABLED,
            // DEFAULT included, counts as not enabled, so disabling a default-state component
            // still writes.
            if (enabled == (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)) {
                logTagFactory.log(tag, "Skipping component enablement for " + componentClass.getName());
            } else {
                // 1 and 2 are the ENABLED and DISABLED states, and flag 1 is DONT_KILL_APP, so the
                // app process keeps running.
                context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, componentClass.getName()), enabled ? 1 : 2, 1);
                logTagFactory.log(tag, componentClass.getName() + " " + (enabled ? "enabled" : "disabled"));
            }
        } catch (Exception e) {
            String message = componentClass.getName() + "could not be " + (enabled ? "enabled" : "disabled");
            // Failures are swallowed and logged only when the log level is 3 (debug) or lower.
            if (logTagFactory.logLevel <= 3) {
                Log.d(tag, message, e);
            }
        }

    }
}
