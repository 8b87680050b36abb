/*
 * Reads string values from a private shared-preferences file, with each read taken under a
 * per-instance lock so concurrent callers do not overlap. A static instance field and a static
 * lock are declared alongside it for keeping one shared cache object.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.ReentrantLock;

public final class GoogleSignInCache {

    public static GoogleSignInCache instance;
    public static final ReentrantLock instanceLock = new ReentrantLock();
    /**
     * Guards every access to preferences made through this class.
     */
    public final ReentrantLock prefsLock = new ReentrantLock();
    public final SharedPreferences preferences;

    public GoogleSignInCache(Context context) {
        this.preferences = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public final String readPreference(String key) {
        ReentrantLock reentrantLock = this.prefsLock;
        reentrantLock.lock();
        try {
            // Returns null when the key has never been stored.
            return this.preferences.getString(key, null);
        } finally {
            reentrantLock.unlock();
        }
    }
}
