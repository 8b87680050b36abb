/*
 * Runs the local settings screen and closes it after 60 seconds without user interaction. The
 * timeout is a single callback on handler: resetInactivityTimer re-arms it on each interaction, on
 * resume and when the access lock is dismissed, and onPause clears it. At creation the activity
 * records the machine-bound id and the edge-to-edge setting, and keeps them across recreation
 * through the saved state. finishOrConfirmExit compares those values with the current ones. It
 * simply finishes when nothing changed and restarts from the splash otherwise.
 */
package it.mimedex.iriday;

import unnamed.UiUtils;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import it.mimedex.iriday.mes.R;

import unnamed.AccessLockListener;
import unnamed.ColorIds;
import unnamed.AppSettings;
import unnamed.CompanyEnum;
import unnamed.DialogResultListener;
import unnamed.DebugLog;
import unnamed.KioskUtils;

public class LocalSettingsActivity extends BaseActivity2 implements DialogResultListener, AccessLockListener {

    static {
        DebugLog.makeLogTag("LocalSettActivity");
    }

    @SuppressWarnings("unused")
    public static final int UNUSED_FLAG = 0;
    /**
     * Machine-bound id as it was when the screen first opened; null means none was set. It is
     * carried across recreation so that finishOrConfirmExit compares against the value from before
     * any edits.
     */
    public Integer initialMachineBoundId;
    public boolean initialEdgeToEdgeEnabled;

    /**
     * Holds only the inactivity callback, so removeCallbacksAndMessages(null) is enough to cancel
     * the timeout.
     */
    public Handler handler;

    /**
     * Clears any pending callback before posting a new one, so at most one timeout is pending. For
     * example, at uptime 1000000 ms finishOrConfirmExit is scheduled for 1060000 ms.
     */
    public final void resetInactivityTimer() {
        handler.removeCallbacksAndMessages(null);
        handler.postAtTime(this::finishOrConfirmExit, SystemClock.uptimeMillis() + 60000);
    }

    @Override
    public final boolean onPasswordEntered(String key) {
        // Only a key accepted by KioskUtils.queryExitFlag sends the user to the home screen.
        // Returning false leaves the lock in place.
        if (KioskUtils.queryExitFlag(key)) {
            startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onAccessLockDismissed() {
        resetInactivityTimer();
    }

    @Override
    public final void onDialogResult(int id, int result, Bundle extras) {
        // Only dialog id 2 confirmed with result 1 wipes the app data. The timeout is removed
        // first so finishOrConfirmExit does not run while the data is being cleared.
        if (result == 1 && id == 2) {
            // Cancella tutti i dati dell'applicazione
            handler.removeCallbacksAndMessages(null);
            ((ActivityManager) MyApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onBackPressed() {
        // The root SetMainFragment is added with a null tag in onCreate, so a null tag means the
        // root screen is showing and Back leaves through finishOrConfirmExit. Any tagged
        // sub-screen is popped by the default handling.
        if (getSupportFragmentManager().findFragmentById(R.id.container).getTag() == null) {
            finishOrConfirmExit();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorIds.configureWindow(getWindow());

        setContentView(R.layout.activity_settings);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
        // Writes the default before setDefaultValues, which leaves already stored keys alone, so
        // the company-dependent value wins. It is true unless CompanyEnum.LCM is the current
        // company. commit writes synchronously before the XML defaults are applied.
        if (!sp.contains("sourceConstraintEnabled")) {
            SharedPreferences.Editor editor = sp.edit();
            // Valore predefinito, se l'impostazione non c'è
            editor.putBoolean("sourceConstraintEnabled", !CompanyEnum.LCM.isThisCompany());
            editor.commit();
        }
        PreferenceManager.setDefaultValues(MyApplication.appContext, R.xml.preferences, false);

        handler = new Handler();

        if (savedInstanceState != null) {
            // An absent key means the id was null when saved, so initialMachineBoundId stays null.
            if (savedInstanceState.containsKey("initialMachineBoundId")) {
                initialMachineBoundId = savedInstanceState.getInt("initialMachineBoundId");
            }
            initialEdgeToEdgeEnabled = savedInstanceState.getBoolean("initialEdgeToEdgeEnabled", true);
        } else {
            // First creation takes the current values as the baseline for finishOrConfirmExit.
            initialMachineBoundId = AppSettings.getMachineBoundId();
            initialEdgeToEdgeEnabled = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getBoolean("generalSettingsEdgeToEdgeEnabled", true);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        ColorIds.applyWindowInsets(toolbar);

        // The root fragment is added only on first creation; after recreation the FragmentManager
        // restores it.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.container, new SetMainFragment(), null);
            ft.commit();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar back arrow goes through onBackPressed, so it follows the same
            // root-or-pop rule.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        // Stops the timeout while the screen is not in the foreground; onPostResume arms it again.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public final void onPostResume() {
        super.onPostResume();
        resetInactivityTimer();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // A null id is stored by leaving the key out, which onCreate detects with containsKey.
        if (initialMachineBoundId != null) {
            outState.putInt("initialMachineBoundId", initialMachineBoundId);
        }
        outState.putBoolean("initialEdgeToEdgeEnabled", initialEdgeToEdgeEnabled);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onUserInteraction() {
        resetInactivityTimer();
    }

    /**
     * Compares the ids in a null-safe way: both null counts as unchanged. For example, an initial
     * id of 5 and a current id of 7 lead to a restart through the splash. Both null, with
     * edge-to-edge unchanged, just finishes.
     */
    public final void finishOrConfirmExit() {
        handler.removeCallbacksAndMessages(null);
        Integer machineBoundId = AppSettings.getMachineBoundId();
        boolean machineIdSame = machineBoundId == null ? initialMachineBoundId == null
                : machineBoundId.equals(initialMachineBoundId);
        if (machineIdSame && PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getBoolean("generalSettingsEdgeToEdgeEnabled", true)
                == initialEdgeToEdgeEnabled) {
            finish();
        } else {
            UiUtils.restartToSplash(this, null);
        }
    }

}
