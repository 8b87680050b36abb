/*
 * Builds a TokenFetchResult on the executing thread after obtaining an AppIdStore backed by the
 * "com.google.android.gms.appid" shared preferences. The store is shared through a static weak
 * reference, so calls reuse it while it is still reachable and rebuild it once collected. Every
 * constructor value is passed unchanged to the result, with the store added.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class TokenFetchCallable implements Callable {
    public final Context context;
    public final ScheduledThreadPoolExecutor executor;
    public final FirebaseMessaging messaging;
    public final WindowInsetsHolder configuration;
    public final TicketData callbackSink;

    public TokenFetchCallable(Context context, ScheduledThreadPoolExecutor executor, FirebaseMessaging messaging, WindowInsetsHolder configuration, TicketData callbackSink) {
        this.context = context;
        this.executor = executor;
        this.messaging = messaging;
        this.configuration = configuration;
        this.callbackSink = callbackSink;
    }

    @Override
    public final Object call() {
        Context context = this.context;
        ScheduledThreadPoolExecutor executor = this.executor;
        FirebaseMessaging messaging = this.messaging;
        WindowInsetsHolder configuration = this.configuration;
        TicketData callbackSink = this.callbackSink;
        AppIdStore appIdStore = null;
        // Holding the class lock makes lookup, creation, initialization and publishing one step,
        // so concurrent calls cannot build two stores.
        synchronized (AppIdStore.class) {
            Reference cached = AppIdStore.cachedStore;
            if (cached != null) {
                appIdStore = (AppIdStore)cached.get();
            }
            if (appIdStore == null) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
                appIdStore = new AppIdStore(sharedPreferences, executor);
                // Initialization runs before the reference is published, so later callers never
                // receive an uninitialized store.
                appIdStore.initialize();
                AppIdStore.cachedStore = new WeakReference<>(appIdStore);
            }
        }
        return new TokenFetchResult(messaging, configuration, appIdStore, callbackSink, context, executor);
    }
}
