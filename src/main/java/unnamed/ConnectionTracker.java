/*
 * Keeps one process-wide registry so that service binds and unbinds stay paired. bind refuses
 * targets in a package flagged as stopped, records each tracked connection before binding and
 * drops it again if binding fails or throws; unbind unbinds it and removes the record.
 * UntrackedServiceConnection instances skip the registry both ways, and unbind swallows the listed
 * runtime errors, so repeated unbinds do nothing visible.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public final class ConnectionTracker {

    /**
     * Volatile so that a thread reading it outside the lock sees a fully constructed tracker.
     */
    public static volatile ConnectionTracker instance;

    public static final Object lock = new Object();

    public final ConcurrentHashMap connections = new ConcurrentHashMap<>();

    /**
     * Double-checked locking: the second check inside the lock stops two threads that both saw
     * null from creating two trackers.
     */
    public static ConnectionTracker getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConnectionTracker();
                }
            }
        }
        ConnectionTracker result = instance;
        AnimationCallback.checkNotNull(result);
        return result;
    }

    public final void unbind(Context context, ServiceConnection connection) {
        if (!(connection instanceof UntrackedServiceConnection)) {
            ConcurrentHashMap connectionMap = this.connections;
            // The finally block removes the entry even after the return in try or catch, so a
            // failed unbind still clears the record.
            if (connectionMap.containsKey(connection)) {
                try {
                    context.unbindService((ServiceConnection) connectionMap.get(connection));
                    return;
                } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException unused) {
                    return;
                } finally {
                    connectionMap.remove(connection);
                }
            }
        }
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException unused) {
        }
    }

    public final boolean bind(Context context, String name, Intent intent, ServiceConnection connection, int flags,
                              Executor executor) {
        boolean result;
        ComponentName componentName = intent.getComponent();
        boolean stoppedPackage = false;
        if (componentName != null) {
            "com.google.android.gms".equals(componentName.getPackageName());
            try {
                // A missing package throws NameNotFoundException, which leaves stoppedPackage
                // false and lets binding proceed.
                PackageManager pm = HolderContext.get(context).context.getPackageManager();
                if ((pm.getApplicationInfo(componentName.getPackageName(), 0).flags
                        & ApplicationInfo.FLAG_STOPPED) != 0) {
                    stoppedPackage = true;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            if (stoppedPackage) {
                Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                return false;
            }
        }
        if (!(connection instanceof UntrackedServiceConnection)) {
            ConcurrentHashMap connectionMap = this.connections;
            // A non-null result other than this connection means an equal but distinct connection
            // is already registered; that case is only logged and the old entry stays.
            ServiceConnection existing = (ServiceConnection) connectionMap.putIfAbsent(connection, connection);
            if (!(existing == null || connection == existing)) {
                Log.w("ConnectionTracker", String.format("Duplicate binding with the same ServiceConnection: %s, %s, %s.",
                        new Object[]{connection, name, intent.getAction()}));
            }
            try {
                // The executor overload of bindService exists only from API 29.
                if (Build.VERSION.SDK_INT < 29 || executor == null) {
                    result = context.bindService(intent, connection, flags);
                } else {
                    result = context.bindService(intent, flags, executor, connection);
                }
                if (!result) {
                    // Two-argument remove deletes only an entry mapped to this exact connection,
                    // so an entry left by an earlier equal connection survives.
                    connectionMap.remove(connection, connection);
                }
                return result;
            } catch (Throwable t) {
                // Any failure undoes the registration before the original error is rethrown.
                connectionMap.remove(connection, connection);
                throw t;
            }
        } else if (Build.VERSION.SDK_INT < 29 || executor == null) {
            return context.bindService(intent, connection, flags);
        } else {
            return context.bindService(intent, flags, executor, connection);
        }
    }

}
