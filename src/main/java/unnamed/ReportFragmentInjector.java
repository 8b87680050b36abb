/*
 * Lifecycle helpers. One registers a state transition callback on activities that expose a
 * callback registry. The other makes sure an activity hosts the lifecycle report fragment.
 */
package unnamed;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;

public abstract class ReportFragmentInjector {

    public static void registerCallback(Activity activity, StateTransitionEvent callback) {
        callback.getClass();
        // Activities that are not ObservableActivity, or that have no registry, are passed over
        // silently.
        if (activity instanceof ObservableActivity) {
            CallbackRegistry callbackRegistry = ((ObservableActivity) activity).getCallbackRegistry();
            if (callbackRegistry != null) {
                callbackRegistry.register(callback);
            }
        }
    }

    public static void injectIfNeeded(FragmentHost activity) {
        // On API 29 and later, activity lifecycle callbacks are also registered directly.
        if (Build.VERSION.SDK_INT >= 29) {
            ReportFragment.ActivityCallbacks.Companion.getClass();
            LifecycleCallbacksRegistrar.registerCallbacks(activity);
        }
        FragmentManager fm = activity.getFragmentManager();
        // The fixed tag keeps it to one report fragment per activity; executePendingTransactions
        // adds it at once instead of on a later pass.
        if (fm.findFragmentByTag("androidx.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
            fm.beginTransaction().add(new ReportFragment(),
                    "androidx.lifecycle.LifecycleDispatcher.report_fragment_tag").commit();
            fm.executePendingTransactions();
        }
    }
}
