package unnamed;

import android.content.Context;

/**
 * Helper for checking whether a context uses device protected storage.
 */
public abstract class DeviceStorageUtil {
    public static boolean isDeviceProtectedStorage(Context context) {
        return context.isDeviceProtectedStorage();
    }
}
