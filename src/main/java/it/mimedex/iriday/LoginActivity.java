/*
 * Shows the login screen together with a headless fragment that keeps the login state across
 * recreation. That state is the completion flag, the form flag, the token request and the Wi-Fi
 * and wake locks. After each resume the activity passes the negation of showLoginForm to the login
 * fragment, and finishes with RESULT_OK once the headless fragment reports loginCompleted. Back is
 * allowed normally only after the first sync. Before that, the activity either shows the access
 * lock or moves to the home screen.
 */
package it.mimedex.iriday;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;

import it.mimedex.iriday.mes.R;

import java.net.HttpURLConnection;

import unnamed.AccessLockFragment;
import unnamed.AccessLockListener;
import unnamed.ColorIds;
import unnamed.DebugLog;
import unnamed.KioskUtils;
import unnamed.LoginFragment;
import unnamed.DatabaseHelper;
import unnamed.TokenRequester;

public class LoginActivity extends BaseActivity implements AccessLockListener {

    static {
        DebugLog.makeLogTag("LoginActivity");
    }

    @SuppressWarnings("unused")
    public static final int STATE_FLAG = 0;

    /**
     * True between onPostResume and onPause.
     */
    public boolean isResumed = false;

    public LoginFragment loginFragment;
    public LoginHeadlessFragment headlessFragment;

    @Override
    public final boolean onPasswordEntered(String key) {
        if (KioskUtils.queryExitFlag(key)) {
            startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onAccessLockDismissed() {
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onBackPressed() {
        // Until the first sync is done, Back never closes login. Under lock task with the kiosk
        // package enabled it shows the access lock instead.
        if (DatabaseHelper.isPrimaSyncDone()) {
            super.onBackPressed();
        } else {
            if (KioskUtils.isLockTaskActive()) {
                boolean hasKiosk = false;
                try {
                    // getApplicationInfo throws when the package is not installed; the catch
                    // leaves hasKiosk false.
                    hasKiosk = MyApplication.appContext.getPackageManager().getApplicationInfo("it.mimedex.androidkiosk", 0).enabled;
                } catch (Exception ex) {
                    // Il pacchetto non c'è
                }
                if (hasKiosk) {
                    new AccessLockFragment().show(getFragmentManager(), "AccessLockFragment");
                    return;
                }
            }
            boolean kioskEnabled = false;
            if (KioskUtils.isLockTaskActive()) {
                try {
                    kioskEnabled = MyApplication.appContext.getPackageManager().getApplicationInfo("it.mimedex.androidkiosk", 0).enabled;
                } catch (Exception ex) {
                    // Il pacchetto non c'è
                }
                if (kioskEnabled) {
                    return;
                }
            }
            // Reached when lock task is not active or the kiosk package is missing or disabled.
            // The user is sent to the home screen and login stays open underneath.
            startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorIds.configureWindow(getWindow());

        setContentView(R.layout.activity_login);

        FragmentManager fm = getFragmentManager();
        // The login fragment gets the launch extras as its arguments on first creation. After
        // recreation the restored instance is looked up in the container.
        if (savedInstanceState == null) {
            loginFragment = new LoginFragment();
            loginFragment.setArguments(getIntent().getExtras());
            fm.beginTransaction().add(R.id.container, loginFragment).commit();
        } else {
            loginFragment = (LoginFragment) fm.findFragmentById(R.id.container);
        }

        // Looked up by tag on every creation, because the retained instance survives recreation; a
        // new one is added only when none exists.
        headlessFragment = (LoginHeadlessFragment) fm.findFragmentByTag("LoginHeadless");
        if (headlessFragment == null) {
            headlessFragment = new LoginHeadlessFragment();
            fm.beginTransaction().add(headlessFragment, "LoginHeadless").commit();
        }
    }

    @Override
    public final void onPause() {
        isResumed = false;
        super.onPause();
    }

    @Override
    public final void onPostResume() {
        super.onPostResume();
        // Login is enabled exactly when showLoginForm is false.
        boolean b = !headlessFragment.showLoginForm;
        loginFragment.setLoginEnabled(b);
        isResumed = true;
        // A login that completed while the activity was paused is acted on here, at the next
        // resume.
        if (headlessFragment.loginCompleted) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Retained, view-less holder of the login request and its locks; it lives until the activity
     * is finally destroyed.
     */
    public static class LoginHeadlessFragment extends Fragment {

        static {
            DebugLog.makeLogTag("LoginHeadless");
        }

        @SuppressWarnings("unused")
        public static final int LOGIN_STATE_FLAG = 0;

        public boolean loginCompleted = false;
        public boolean showLoginForm = false;

        public TokenRequester requestTask;
        public WifiManager.WifiLock wifiLock;
        public PowerManager.WakeLock wakeLock;

        public final void releaseLocks() {
            // The isHeld checks keep release from running on a lock that was never acquired or was
            // already released.
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps requestTask and the locks across configuration changes,
            // so onCreate creates the TokenRequester only once.
            setRetainInstance(true);
            requestTask = new TokenRequester();
        }

        @Override
        public final void onDestroy() {
            // On final destroy, an open connection of the running request is disconnected and both
            // locks are released.
            HttpURLConnection connection = requestTask.task.connection;
            if (connection != null) {
                connection.disconnect();
            }
            releaseLocks();
            super.onDestroy();
        }
    }
}
