/*
 * Starts the application process. It stores the application context in appContext for the rest of
 * the code, which reads it statically, and installs AppExceptionHandler after saving the previous
 * default handler. On the first start after the stored versionCode differs from 168, a one-time
 * reset runs. It cancels all WorkManager work, resets time sync, clears the auth token, requests a
 * new messaging token and pings the provider. Sync tasks are started only if the first sync is
 * already done.
 */
package it.mimedex.iriday;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessaging;

import unnamed.AppExceptionHandler;
import unnamed.AuthStatics;
import unnamed.BaseApplication;
import unnamed.DatabaseHelper;
import unnamed.TimeSync;
import unnamed.DebugLog;
import unnamed.FcmTokenManager;

public class MyApplication extends BaseApplication {

    static {
        DebugLog.makeLogTag("MyApplication");
    }

    public static Context appContext;

    public Thread.UncaughtExceptionHandler defaultExceptionHandler;

    @Override
    public final void onCreate() {
        super.onCreate();
        // Set before anything else here so that code reading MyApplication.appContext finds it
        // set.
        appContext = getApplicationContext();

        // Precarica la classe AsyncTask
        try {
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException ex) {
            ErrorLogger.log(ex, true);
        }

        // The previous default handler is kept in defaultExceptionHandler before being replaced.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new AppExceptionHandler(this));

        synchronized (this) {
            // Operazioni eseguite al primo avvio dopo un cambio di versione
            SharedPreferences sp = getSharedPreferences("mainPrefs", Context.MODE_PRIVATE);
            // A missing key reads as -1, so a fresh install also runs the reset. Example: stored
            // 167 runs it and stores 168; stored 168 skips it. The new version is committed before
            // the reset steps, so a step that throws does not make the reset repeat on the next
            // start.
            if (168 != sp.getInt("versionCode", -1)) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("versionCode", 168);
                editor.commit();

                // Annulla tutti i lavori pianificati
                WorkManager.getInstance(this).cancelAllWork();
                TimeSync.resetSync();
                AuthStatics.clearToken();

                // Avvia la richiesta asincrona del token di FirebaseMessaging
                FcmTokenManager.requestToken();

                DbUtils.callProviderAction(getContentResolver(), IridayProvider.DbCommand.PING);
                // Sync tasks run only once the first sync has been completed.
                if (DatabaseHelper.isPrimaSyncDone()) {
                    DatabaseHelper.runSyncTasks();
                }
            }
        }
    }
}
