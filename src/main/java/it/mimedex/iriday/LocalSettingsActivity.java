package it.mimedex.iriday;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import it.mimedex.iriday.mes.R;

import unnamed.AccessLockListener;
import unnamed.AccessLockUtils;
import unnamed.BaseCompatActivity;
import unnamed.ColorIds;
import unnamed.CommonUtils;
import unnamed.CompanyFlags;
import unnamed.CompatFragmentManager;
import unnamed.CompatFragmentTransaction;
import unnamed.DelayedRunnable;
import unnamed.DialogResultListener;
import unnamed.LibraryLoader;
import unnamed.PreferenceUtils;

/**
 * Settings screen with an inactivity timer. On exit it either just finishes or restarts the app,
 * depending on whether the machine binding or the edge-to-edge setting changed since the screen
 * opened.
 */
public class LocalSettingsActivity extends BaseCompatActivity implements DialogResultListener, AccessLockListener {

    static {
        LibraryLoader.register("LocalSettActivity");
    }

    @SuppressWarnings("unused")
    public static final int UNUSED_FLAG = 0;
    public Integer initialMachineBoundId;
    public boolean initialEdgeToEdgeEnabled;

    public Handler handler;

    /**
     * Keeps a single pending timer. Clearing every callback first means each call pushes the
     * deadline to 60 s from now, measured on the uptime clock.
     */
    public final void resetInactivityTimer() {
        handler.removeCallbacksAndMessages(null);
        handler.postAtTime(new DelayedRunnable(this, (byte) 15), SystemClock.uptimeMillis() + 60000);
    }

    @Override
    public final boolean onPasswordEntered(String key) {
        if (AccessLockUtils.isPasswordValid(key)) {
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
        // Only a positive result (1) from dialog 2 wipes the data. The timer is removed first so
        // no pending callback runs while the data is being cleared.
        if (result == 1 && id == 2) {
            // Cancella tutti i dati dell'applicazione
            handler.removeCallbacksAndMessages(null);
            ((ActivityManager) MyApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onBackPressed() {
        // A container fragment with a null tag is treated as the root page, so Back leaves through
        // the exit check. Any other page is popped normally.
        if (getCompatFragmentManager().findFragmentById(R.id.container).tag == null) {
            finishOrConfirmExit();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorIds.applyWindowStyle(getWindow());

        setContentView(R.layout.activity_settings);

        SharedPreferences sp = PreferenceUtils.getDefault(MyApplication.appContext);
        // The default is written only when the key is absent, so a value the user set later is
        // never overwritten.
        if (!sp.contains("sourceConstraintEnabled")) {
            SharedPreferences.Editor editor = sp.edit();
            // Valore predefinito, se l'impostazione non c'è
            editor.putBoolean("sourceConstraintEnabled", !CompanyFlags.LCM.isThisCompany());
            editor.commit();
        }
        CommonUtils.applyPreferences(sp);

        handler = new Handler();

        // After recreation the baseline comes from the saved state, not from the current
        // preferences. Otherwise changes made before a rotation would no longer count as changes
        // at exit.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("initialMachineBoundId")) {
                initialMachineBoundId = savedInstanceState.getInt("initialMachineBoundId");
            }
            initialEdgeToEdgeEnabled = savedInstanceState.getBoolean("initialEdgeToEdgeEnabled", true);
        } else {
            initialMachineBoundId = CommonUtils.getMachineBoundId();
            initialEdgeToEdgeEnabled = PreferenceUtils.getDefault(MyApplication.appContext).getBoolean("generalSettingsEdgeToEdgeEnabled", true);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setToolbarAsActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        ColorIds.applyToolbarStyle(toolbar);

        CompatFragmentManager fm = getCompatFragmentManager();
        CompatFragmentTransaction ft = new CompatFragmentTransaction(fm);
        ft.replace(R.id.container, new SetMainFragment(), null);
        ft.commit(false);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        // The timer stays off while the screen is not in the foreground; onPostResume arms it
        // again.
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
        // A Bundle cannot hold a null Integer, so an absent key stands for null, and onCreate
        // restores it that way.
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
     * The comparison handles null: both null counts as unchanged, while initial 3 and current null
     * does not. The screen finishes only when both values are unchanged; otherwise the app is
     * restarted.
     */
    public final void finishOrConfirmExit() {
        handler.removeCallbacksAndMessages(null);
        Integer machineBoundId = CommonUtils.getMachineBoundId();
        boolean machineIdSame = machineBoundId == null ? initialMachineBoundId == null
                : machineBoundId.equals(initialMachineBoundId);
        if (machineIdSame && PreferenceUtils.getDefault(MyApplication.appContext).getBoolean("generalSettingsEdgeToEdgeEnabled", true)
                == initialEdgeToEdgeEnabled) {
            finish();
        } else {
            ColorIds.restartApp(this, null);
        }
    }

}
