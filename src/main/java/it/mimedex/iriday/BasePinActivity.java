/*
 * Runs the PIN entry screen. It hosts a keypad fragment in the container view and a headless
 * PinController fragment, which keeps the session, the running and pending flags and the check
 * task across activity recreation. startPinValidation clears the session, marks validation as
 * running and launches a PinValidationTask. handlePendingPin acts on the controller's outcome, but
 * only while the activity is resumed; onPostResume calls it again whenever the controller's
 * handlePending flag is still set. setSyncing refreshes the last-sync labels and, once resumed,
 * re-runs the PIN check when the prompt fragment is showing.
 */
package it.mimedex.iriday;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

import it.mimedex.iriday.mes.R;

import unnamed.AttentionDialogFragment;
import unnamed.DateTimeFormatUtil;
import unnamed.DebugLog;
import com.google.android.gms.common.GoogleApiAvailability;

import unnamed.MesMode;
import unnamed.NavigationPath;
import unnamed.PinCheckTask;
import unnamed.PinKeypadDialogFragment;
import unnamed.PinNotValidDialogFragment;
import unnamed.PinController;
import unnamed.PinPromptMenuFragment;
import unnamed.PinValidationTask;
import it.mimedex.iriday.UserInfo;

/**
 * Abstract base: subclasses supply clearDialogs, and handlePendingPin casts this activity to
 * PinActivity, so in practice the concrete class must be a PinActivity.
 */
public abstract class BasePinActivity extends AppCompatBase implements View.OnClickListener {

    /**
     * Created and added under the tag PinKeypadFragment on a fresh start, or found again by that
     * tag after recreation, so it can be null if no fragment with that tag survived.
     */
    public PinKeypadDialogFragment keypadFragment;
    /**
     * Shared state for the whole PIN flow: the session user, the pinValid, running and
     * handlePending flags, and the current checkTask.
     */
    public PinController pinController;
    /** The prompt is a fragment of the container that clearDialogs takes down. */
    public boolean usePinPrompt = true;
    public android.app.DialogFragment pinDialog;

    public TextView syncDataText, syncTimeText;
    public ImageView syncIcon, googlePlayIcon;
    public ProgressBar syncProgressBar;
    public AttentionDialogFragment attentionDialog;

    /**
     * True only between onPostResume and onPause; it gates the keypad refresh in setSyncing and
     * the whole of handlePendingPin.
     */
    public boolean resumed = false;

    static {
        DebugLog.makeLogTag("PinActivity");
    }

    public final ImageView getGooglePlayIcon() {
        return googlePlayIcon;
    }

    /**
     * Restarts the badge reader only for PinCover events whose status is 0, 1 or 4, and only while
     * the keypad is resumed; the other string arguments are ignored.
     */
    public final void onCoverEvent(String three, int status, String four, String five) {
        if ("PinCover".equals(three) && (status == 1 || status == 0 || status == 4)) {
            Fragment keypad = keypadFragment;
            if (keypad != null && keypad.isResumed()) {
                keypadFragment.startBadgeReader();
            }
        }
    }

    /**
     * Acts only when the prompt fragment fills the container and the changed badge belongs to the
     * session user. For example, with user 42 signed in, a change for 42 restarts the check and a
     * change for 7 is ignored. cancel(false) does not interrupt a running check; a new
     * PinCheckTask then replaces it in the controller.
     */
    @Override public final void onBadgeChanged(final int userId) {
        Fragment promptFragment = getFragmentManager().findFragmentById(R.id.container);
        if ("PinPromptFragment".equals(promptFragment.getTag()) && pinController != null) {
            UserInfo u = pinController.session.user;
            if (u != null && u.id == userId) {
                AsyncTask<Void, Void, Void> task = pinController.checkTask;
                if (task != null) {
                    task.cancel(false);
                }
                pinController.checkTask = new PinCheckTask(pinController);
                pinController.checkTask.execute(new Void[0]);
            }
        }
    }

    /**
     * Returns null while no controller exists; otherwise the session decides, so the value can
     * still be null before validation.
     */
    @Override public final Integer getUserId() {
        final Integer userId;
        final PinController pinController = this.pinController;
        if (pinController != null) {
            userId = pinController.session.getUserId();
        } else {
            userId = null;
        }
        return userId;
    }

    /**
     * A last timestamp of 0 means no sync has ever run: the date label shows the "mai" string and
     * the time label is blanked. Otherwise the date is formatted relative to now using flags, and
     * the time uses the default locale.
     */
    @Override public final void setSyncing(boolean syncing) {
        MainSync sync = new MainSync();
        long ultimaSync = sync.getLastTimestamp();
        String dataSync;
        String oraSync;
        if (ultimaSync == 0) {
            dataSync = getString(R.string.mai);
            oraSync = "";
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(ultimaSync);
            // flags was picked in onCreate from orientation and screen width, so the relative date
            // format follows the layout.
            final int flags1 = flags;
            dataSync = DateTimeFormatUtil.formatRelativeDate(flags1, ultimaSync);
            oraSync = DateFormat.getTimeInstance(version, Locale.getDefault()).format(cal.getTime());
        }
        syncDataText.setText(dataSync);
        syncTimeText.setText(oraSync);
        // The keypad and prompt refresh happens only when syncing is true and the activity is
        // resumed. While paused, only the labels are updated.
        if (syncing) {
            MyApplication.appContext.getSharedPreferences("settingPrefs", MODE_PRIVATE);
            boolean enableBadgeHardware = MyApplication.appContext.getSharedPreferences("settingPrefs", MODE_PRIVATE).getBoolean("mesEnableBadgeHardware", false);
            if (resumed) {
                if (keypadFragment != null) {
                    keypadFragment.updatePinSigns();
                    keypadFragment.refreshInputMode(false);
                }
                // When the prompt is showing, the PIN check is restarted the same way as on a
                // badge change, so the prompt reflects the synced data.
                if ("PinPromptFragment".equals(getFragmentManager().findFragmentById(R.id.container).getTag())) {
                    AsyncTask<Void, Void, Void> task = pinController.checkTask;
                    if (task != null) {
                        task.cancel(false);
                    }
                    pinController.checkTask = new PinCheckTask(pinController);
                    pinController.checkTask.execute(new Void[0]);
                }
                updateKeypadState();
            }
        }
    }

    /**
     * The sync icon and the progress bar share one action, because the bar stands in the same spot
     * while a sync runs.
     */
    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.syncIV || id == R.id.syncProgressBar) {
            showSyncDialog();
        } else if (id == R.id.googlePlayServicesIV) {
            checkPlayServices(googlePlayIcon);
        }
    }

    @Override public final void onHomeSelected() { }

    /**
     * Back never reaches the default handler, so it cannot close the activity. On the keypad it
     * does nothing; on any other fragment it cancels the PIN and lets clearDialogs restore entry.
     */
    @Override public final void onBackPressed() {
        if (!"PinKeypadFragment".equals(getFragmentManager().findFragmentById(R.id.container).getTag())) {
            pinController.cancelPin();
            clearDialogs();
        }
    }

    /**
     * Prepare that activity for PIN entry.
     * Must be overridden by subclasses to adapt to UI changes.
     */
    public abstract void clearDialogs();

    /** The sync status view is the Play Services icon (getGooglePlayIcon). */
    @Override public final ImageView getSyncStatusView() {
        return googlePlayIcon;
    }

    @Override public final ImageView getSyncIcon() {
        return syncIcon;
    }

    @Override public final ProgressBar getProgressBar() {
        return syncProgressBar;
    }

    /**
     * For request 1001, only RESULT_OK starts a sync and other result codes are ignored. Request
     * 1002 hides the Play Services icon once availability reports 0, the success result.
     */
    @Override public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 1001) {
            switch(resultCode) {
                case RESULT_OK :
                    MainSync sync = new MainSync();
                    sync.syncNow();
                    break;
            }
        } else if (requestCode == 1002) {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == 0) {
                googlePlayIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);

        // Example: a portrait phone with a smallest width of 360dp gets 2, a portrait screen of
        // 600dp gets 1, and any landscape screen gets 0.
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (config.smallestScreenWidthDp < 400) {
                flags = 2;
            } else {
                flags = 1;
            }
        } else {
            flags = 0;
        }

        googlePlayIcon = (ImageView) findViewById(R.id.googlePlayServicesIV);
        googlePlayIcon.setOnClickListener(this);
        syncIcon = (ImageView) findViewById(R.id.syncIV);
        syncIcon.setOnClickListener(this);
        syncProgressBar = (ProgressBar) findViewById(R.id.syncProgressBar);
        syncProgressBar.setOnClickListener(this);
        syncDataText = (TextView) findViewById(R.id.syncDataTV);
        syncTimeText = (TextView) findViewById(R.id.syncOraTV);
        FragmentManager fm = getFragmentManager();

        // An empty container means a fresh start. After recreation the framework restores the
        // fragments, so the keypad is looked up by tag rather than added a second time.
        boolean firstRun = (fm.findFragmentById(R.id.container) == null);

        if (firstRun) {
            keypadFragment = new PinKeypadDialogFragment();
            fm.beginTransaction().add(R.id.container, keypadFragment, "PinKeypadFragment").commit();
        } else {
            keypadFragment = (PinKeypadDialogFragment) fm.findFragmentByTag("PinKeypadFragment");
        }

        // The headless PinController keeps PIN state across configuration changes and is created only
        // if none survives.
        pinController = (PinController) fm.findFragmentByTag("PinHeadless");
        if (pinController == null) {
            pinController = new PinController();
            fm.beginTransaction().add(pinController, "PinHeadless").commit();
        }

        // Picks up an attention dialog that survived recreation; it is null if none is showing.
        attentionDialog = (AttentionDialogFragment) getFragmentManager().findFragmentByTag("AttenzioneDialogFragment");

        final View batteryContainer = findViewById(R.id.batteryLevelContainer);
        ImageView batteryLevelView = (ImageView) findViewById(R.id.batteryLevelIV);
        View batteryChargingView = findViewById(R.id.batteryChargingIV);
        setupSyncIndicator(batteryContainer, batteryLevelView, batteryChargingView, R.color.grigio_material_850, R.color.rosso);
    }

    /**
     * resumed is cleared before anything else, so a PIN result that arrives from now on is held
     * until the next resume. Posted callbacks are dropped so none run while paused.
     */
    @Override public final void onPause() {
        resumed = false;
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override public final void onPostResume() {
        super.onPostResume();
        resumed = true;
        // Runs before the pending-result check below, so the keypad and prompt are refreshed
        // first.
        setSyncing(true);

        new IntentFilter("android.location.PROVIDERS_CHANGED");

        // The flag is saved before the check runs, so the automatic Play Services check happens
        // only on the first resume ever; later checks need a tap on the icon.
        SharedPreferences sp = getSharedPreferences("mainPrefs", MODE_PRIVATE);
        boolean playServicesChecked = sp.getBoolean("googlePlayServicesChecked", false);
        if (!playServicesChecked) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("googlePlayServicesChecked", true);
            editor.apply();
            checkPlayServices(googlePlayIcon);
        }

        // When the keypad is showing, only its enablement is refreshed. Another fragment with no
        // session user behind it is cleared back to entry.
        if ("PinKeypadFragment".equals(getFragmentManager().findFragmentById(R.id.container).getTag())) {
            updateKeypadState();
        } else if (pinController.session.user == null) {
            clearDialogs();
        }

        // Delivers a validation result that came in while the activity was paused.
        if (pinController.handlePending) {
            handlePendingPin();
        }
    }

    /**
     * Keys are disabled while a validation is running, so a second PIN cannot be typed over it.
     */
    public final void updateKeypadState() {
        if (keypadFragment != null) {
            keypadFragment.setKeysEnabled(!pinController.running);
        }
    }

    /**
     * The early return leaves handlePending set, so onPostResume can deliver the result later. The
     * flag is cleared only after the result has been shown.
     */
    public final void handlePendingPin() {
        if (!resumed) {
            return;
        }

        PinController session = pinController;
        UserInfo user = session.session.user;
        boolean pinValid = session.pinValid;
        if (user != null) {

            PinActivity self = (PinActivity) this;
            // The prompt menu is shown when sync is deferred or when the attendance mode asks for
            // a prompt. It replaces the keypad on the back stack and receives the mode as an
            // argument.
            if (self.isDeferredSync() || self.pinController.session.attendanceMode.isWithPrompt()) {
                Fragment f = new PinPromptMenuFragment();
                Bundle b = new Bundle();
                b.putSerializable("mesAttendanceMode", self.pinController.session.attendanceMode);
                f.setArguments(b);
                FragmentManager fm = self.getFragmentManager();
                FragmentTransaction tx = fm.beginTransaction();
                tx.replace(R.id.container, f, "PinPromptFragment");
                tx.addToBackStack(null);
                tx.commit();
                self.updateKeypadState();
                self.invalidateOptionsMenu();
                self.loadUser();
            } else {
                // Without the prompt, navigation starts at once in real-time mode; breaks are
                // applied unless the login is to be kept during navigation.
                boolean applyBreaks = !self.keepLoginOnNavigation;
                self.startNavigation(MesMode.REAL_TIME, NavigationPath.DEFAULT, self.pinController.session.navigation, applyBreaks);
            }
        } else {
            // No user means validation failed. pinValid is passed as isPin so the dialog can tell
            // the two failure cases apart.
            PinNotValidDialogFragment d = new PinNotValidDialogFragment();
            Bundle args = new Bundle();
            args.putBoolean("isPin", pinValid);
            d.setArguments(args);
            d.show(getFragmentManager(), "PinNotValidDialogFragment");
            updateKeypadState();
        }
        pinController.handlePending = false;
    }

    /**
     * Clearing the session and handlePending first keeps a stale user or result from being acted
     * on. running disables the keys through updateKeypadState until validation ends.
     */
    public final void startPinValidation(String codeOnly, boolean fromLogin) {
        PinController pinSession = pinController;
        pinSession.session.clear();
        pinSession.handlePending = false;
        pinSession.running = true;
        new PinValidationTask(pinSession, fromLogin, codeOnly).execute(new String[0]);
    }

    public final void syncNow() {
        pinController.sync();
    }

}
