/*
 * Static helpers for the platform back-invoked dispatcher, which needs API 33. Register returns
 * the wrapping callback, and that same object must later go to unregisterCallback.
 */
package unnamed;

import android.app.Activity;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.Objects;

public abstract class QuantityAdapter {

    public static OnBackInvokedDispatcher getDispatcher(Activity activity) {
        return activity.getOnBackInvokedDispatcher();
    }

    public static OnBackInvokedCallback registerCallback(Object obj, final BackCallback onBackInvokedCallback) {
        Objects.requireNonNull(onBackInvokedCallback);
        // The BackCallback is wrapped in a LoadTask, which is registered at a fixed priority and
        // returned.
        LoadTask callback = new LoadTask(onBackInvokedCallback, 0);
        ((OnBackInvokedDispatcher) obj).registerOnBackInvokedCallback(1000000, callback);
        return callback;
    }

    public static void unregisterCallback(Object obj, Object obj2) {
        ((OnBackInvokedDispatcher) obj).unregisterOnBackInvokedCallback((OnBackInvokedCallback) obj2);
    }
}
