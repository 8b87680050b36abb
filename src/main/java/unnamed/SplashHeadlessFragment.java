/*
 * Retained, UI-less fragment that runs the splash screen's startup work and survives activity
 * recreation. startSplash moves to the initialization state, refreshes the activity, acquires a
 * partial wake lock and, on Wi-Fi, a high-performance Wi-Fi lock, then starts TokenFetchTask.
 * runSync, when no sync is running, marks the first sync as not done, calls clearAll on a new
 * MainSync and a new SettingsCleaner, and starts a sync. onDestroy disconnects any open connection
 * of syncTask and releases both locks.
 */
package unnamed;

import it.mimedex.iriday.MainSync;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.SplashScreenActivity;
import it.mimedex.iriday.SplashScreenState;
import it.mimedex.iriday.MainSync;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class SplashHeadlessFragment extends Fragment {

    /**
     * When present, its connection is disconnected in onDestroy.
     */
    public TokenRequester syncTask;
    public SplashScreenState state;
    /**
     * Starts as RISPOSTA_NEGATIVA.
     */
    public QueryResult lastResponse;
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;

    public static final int DEFAULT_REQUEST_ID = 0;
    public ArrayList pendingTasks;

    public SplashHeadlessFragment() {
        this.state = SplashScreenState.START;
        this.lastResponse = QueryResult.RISPOSTA_NEGATIVA;
    }

    public final void startSplash() {
        this.state = SplashScreenState.INIZIALIZZAZIONE;
        if (getActivity() != null) {
            ((SplashScreenActivity) getActivity()).updateInterface();
        }

        // getActivity() is dereferenced here without the null check used above, so startSplash
        // needs the fragment to be attached.
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "iriday:SplashScreenHeadlessWakeLock");
        // acquire() without a timeout keeps the CPU awake until releaseLocks runs.
        this.wakeLock.acquire();

        ConnectivityManager connManager = (ConnectivityManager)MyApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // Type 1 is ConnectivityManager.TYPE_WIFI, so the Wi-Fi lock is taken only when the active
        // network is Wi-Fi.
        if (networkInfo != null && networkInfo.getType() == 1) {
            this.wifiLock = ((WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "SplashScreenHeadlessWifiLock");
            this.wifiLock.acquire();
        }

        TokenFetchTask splashStartTask = new TokenFetchTask(this);
        splashStartTask.execute(new Void[0]);
    }

    public final void runSync() {
        // When a sync is already running, the state stays as it is and only the interface is
        // refreshed.
        if (!MainSync.syncInProgress.isRunning()) {
            this.state = SplashScreenState.SYNC;

            // Resetting the first-sync flag and clearing data happen under the DatabaseHelper
            // class lock, so they cannot interleave with other code synchronized on that class.
            synchronized (DatabaseHelper.class) {
                DatabaseHelper.primaSyncCache = Boolean.FALSE;
                Context appContext = MyApplication.appContext;
                SharedPreferences preferences = appContext.getSharedPreferences("syncSharedPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();

                editor.putBoolean("primaSyncEffettuata", false);
                // commit() writes synchronously, so the flag is stored before clearing begins.
                editor.commit();

                new MainSync().clearAll();
                new SettingsCleaner().clearAll();
            }

            // The sync is started after the lock is released.
            new MainSync().syncNow();
        }

        if (getActivity() != null) {
            ((SplashScreenActivity) getActivity()).updateInterface();
        }
    }

    public final void releaseLocks() {
        // The isHeld checks let this run more than once; releasing a reference-counted lock that
        // is not held throws.
        if (this.wifiLock != null && this.wifiLock.isHeld()) {
            this.wifiLock.release();
        }
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps the task and the locks across configuration changes instead
        // of recreating the fragment.
        this.setRetainInstance(true);
    }

    @Override
    public final void onDestroy() {
        if (this.syncTask != null) {
            HttpURLConnection conn = this.syncTask.task.connection;
            if (conn != null) {
                conn.disconnect();
            }
        }
        this.releaseLocks();

        super.onDestroy();
    }

    static {
        DebugLog.makeLogTag("SplashHeadless");
    }
}
