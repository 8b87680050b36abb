/*
 * Registers a broadcast receiver, passing flag 2 (RECEIVER_EXPORTED) on API 33 and later and using
 * the two-argument overload on older versions.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public abstract class ReceiverRegistrar extends ColorResolver {
    public static void registerReceiverCompat(Context context, BroadcastListener broadcastListener, IntentFilter intentFilter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(broadcastListener, intentFilter, Build.VERSION.SDK_INT >= 33 ? 2 : 0);
        } else {
            context.registerReceiver(broadcastListener, intentFilter);
        }
    }
}
