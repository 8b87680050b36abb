/*
 * Runs the app's launch screen: it stores the front and back camera ids in preferences, then
 * either moves on at once when the database is already initialized, or shows the splash layout and
 * drives setup through a headless fragment that is kept across recreation. The fragment's `state`
 * field is the shared state machine: `onPostResume` acts on its ordinal by requesting permissions,
 * running the sync, launching login or moving on, and `updateInterface` shows progress or errors
 * for it. Permission results and the rationale dialog lead back either to
 * `requestMissingPermissions` or to `startSplash`. `startNextActivity` opens `PinActivity` or a
 * machine-bound `LavoriActivity`, and only while the screen is resumed unless the caller forces
 * it.
 */
package it.mimedex.iriday;

import android.Manifest;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;
import unnamed.AppSettings;
import unnamed.ConfirmDialogFragment;
import unnamed.DatabaseHelper;
import unnamed.DebugLog;
import unnamed.KioskUtils;
import unnamed.MesMode;
import unnamed.NavigationPath;
import unnamed.SplashHeadlessFragment;
import unnamed.SyncResult;
import unnamed.TimeSync;
import unnamed.TokenRequester;

/**
 * Concrete splash screens extend this class. Its final overrides return null or do nothing, so
 * this screen offers no progress bar, sync icon, sync status view or user id.
 */
public abstract class SplashBaseActivity extends AppCompatBase implements View.OnClickListener {

    /** Set by the concrete splash: whether it was opened from the launcher, and whether to skip the animation. */
    public boolean fromLauncher;
    public boolean skipAnimation;

    /**
     * The permissions checked on each pass of `requestMissingPermissions`; only those not yet
     * granted are requested.
     */
    public static final String[] requiredPermissions;

    static {
        DebugLog.makeLogTag("SplashScreenAct");
        requiredPermissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
        };
    }

    public LinearLayout progressLayout;
    public TextView progressText;
    public LinearLayout errorLayout;
    public TextView errorText;

    /**
     * Found by the tag "SplashScreenHeadless" or added under it in `onCreate`, so it and its state
     * survive activity recreation. It stays null when the database was already initialized, which
     * is why `onPostResume` checks it.
     */
    public SplashHeadlessFragment headlessFragment;

    /**
     * True from `onPostResume` until `onPause`. `startNextActivity` proceeds only while this is
     * true, unless it is forced, so no activity is launched from a paused splash.
     */
    public boolean resumed = false;

    /**
     * True while the permission rationale dialog is showing, and it stops
     * `requestMissingPermissions` from asking again. `onCreate` restores it from whether a
     * fragment tagged "ConfermaDialogFragment" exists.
     */
    public boolean permissionDialogShown = false;

    @Override
    public final ProgressBar getProgressBar() {
        return null;
    }

    @Override
    public final ImageView getSyncIcon() {
        return null;
    }

    @Override
    public final ImageView getSyncStatusView() {
        return null;
    }

    @Override
    public final void onHomeSelected() {
    }

    @Override
    public final Integer getUserId() {
        return null;
    }

    public final void onStartupDone() {
    }

    @Override
    public final void setSyncing(boolean forceSync) {
        // Database already initialized: when the state is SYNC and no sync is running, the state
        // becomes FINISH and the screen moves on, but only if resumed, because the call is not
        // forced.
        if (DatabaseHelper.isInitialized()) {

            if (headlessFragment.state == SplashScreenState.SYNC) {
                if (!MainSync.syncInProgress.isRunning()) {
                    headlessFragment.state = SplashScreenState.FINISH;
                    startNextActivity(false);
                }
            }

        } else {

            // Database not initialized: once no sync is running, any last result other than
            // SUCCESSO puts the splash into ERRORE_SYNC and refreshes the screen.
            if (!MainSync.syncInProgress.isRunning()) {
                MainSync cleaner = new MainSync();
                SyncResult syncResult = cleaner.getSyncResult();
                if (syncResult != SyncResult.SUCCESSO) {
                    headlessFragment.state = SplashScreenState.ERRORE_SYNC;
                    updateInterface();
                }
            }

        }
    }

    public final void updateInterface() {
        // gli stati sono distinti per posizione nell'enum
        int stateOrdinal = headlessFragment.state.ordinal();
        switch (stateOrdinal) {
            // Ordinal 2 shows the initialization progress text and hides the error area.
            case 2:
                progressText.setText(R.string.splashscreen_activity_inizializzazione);
                progressLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                break;
            case 3:
                // Ordinal 3 shows the error text that `TokenRequester` builds from the fragment's
                // last response; for this ordinal the retry button restarts from START.
                final String errorMsg = TokenRequester.errorMessage(this, headlessFragment.lastResponse);
                errorText.setText(errorMsg);
                progressLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                break;
            // Ordinal 7 shows the download progress text.
            case 7:
                progressText.setText(R.string.splashscreen_activity_download);
                progressLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                break;
            case 8:
                // Ordinal 8 maps the last sync result to a message. Any value not listed, SUCCESSO
                // included, is reported through `ErrorLogger` and shown as the hard-error message.
                final SyncResult syncResult = new MainSync().getSyncResult();
                final int messageResId;
                switch (syncResult) {
                    default:
                        ErrorLogger.report(
                                "Situazione non prevista",
                                "ERRORE_SYNC syncEsitoEnum: " + syncResult,
                                "it.mimedex.iriday.SplashScreenActivity",
                                "aggiornaInterfaccia" );
                        messageResId = R.string.splashscreen_activity_messaggio_errore_hard;
                        break;
                    case CONNESSIONE_ASSENTE:
                        messageResId = R.string.splashscreen_activity_messaggio_connessione_assente;
                        break;
                    case IO_EXCEPTION:
                        messageResId = R.string.splashscreen_activity_messaggio_errore_soft;
                        break;
                    case UNAUTHORIZED:
                        messageResId = R.string.splashscreen_activity_messaggio_unauthorized;
                        break;
                    case INTERNAL_SERVER_ERROR:
                        messageResId = R.string.splashscreen_activity_messaggio_internal_server_error;
                        break;
                    case PARSE_EXCEPTION:
                        messageResId = R.string.splashscreen_activity_messaggio_json_parse_error;
                        break;
                    case DATABASE_ERROR:
                        messageResId = R.string.splashscreen_activity_messaggio_database_error;
                        break;
                }
                errorText.setText(messageResId);
                progressLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                break;
            // Any other ordinal leaves both layouts as they are.
            default:
                break;
        }
    }

    public final void startNextActivity(boolean resumedFromAlarm) {
        // `onCreate` forces the move with true when the database is ready; other callers pass
        // false and rely on `resumed`.
        boolean exec = resumedFromAlarm || resumed;
        if (exec) {
            Integer machineBoundId = AppSettings.getMachineBoundId();
            // Without a bound machine the user goes to the PIN prompt; with one, `LavoriActivity`
            // opens in machine-bound, real-time mode for that machine.
            if (machineBoundId == null) {
                Intent intent = new Intent(this, PinActivity.class);
                startActivity(intent);
            } else {
                Integer userId;
                // A logged user id reaches `LavoriActivity` as "userId" only when the launching
                // intent carries "loggedUserId".
                if (getIntent().hasExtra("loggedUserId")) {
                    userId = getIntent().getIntExtra("loggedUserId", -1);
                } else {
                    userId = null;
                }
                final Context context = this;
                Intent intent = new Intent(context, LavoriActivity.class);
                if (userId != null) {
                    intent.putExtra("userId", userId);
                }
                intent.putExtra("navigationPath", NavigationPath.MACHINE_BOUND);
                intent.putExtra("mesMode", MesMode.REAL_TIME);
                intent.putExtra("loginExpiration", 0);
                intent.putExtra("machineBoundId", machineBoundId.intValue());
                context.startActivity(intent);
            }
            // Finishing removes the splash from the back stack, so Back does not return to it.
            finish();
        }
    }

    public final void requestMissingPermissions() {
        if (!permissionDialogShown) {
            // The list is rebuilt on each call and holds only the permissions not yet granted;
            // `onRequestPermissionsResult` goes through it afterwards.
            headlessFragment.pendingTasks = new ArrayList<>();
            for (String permission : requiredPermissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    headlessFragment.pendingTasks.add(permission);
                }
            }
            // Example: camera granted and location denied gives one entry, so only location is
            // requested; zero entries start the splash directly.
            int numMissingPermissions = headlessFragment.pendingTasks.size();
            if (numMissingPermissions > 0) {
                // Request code 10 is also the code of the rationale dialog in `onDialogResult`,
                // and both paths end in `startSplash`.
                ActivityCompat.requestPermissions(this, (String[]) headlessFragment.pendingTasks.toArray(new String[0]), 10);
            } else {
                headlessFragment.startSplash();
            }
        }
    }

    // callbacks

    @Override
    public final void onDialogResult(int requestCode, int resultCode, Bundle params) {
        switch (requestCode) {
            case 10:
                permissionDialogShown = false;
                if (resultCode == 1) {
                    headlessFragment.startSplash();
                } else {
                    requestMissingPermissions();
                }
                break;
            default:
                super.onDialogResult(requestCode, resultCode, params);
                break;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10) {
            // An empty permissions array leaves the state unchanged and starts nothing.
            if (permissions.length > 0) {
                // The first pending permission whose rationale should be shown opens the
                // confirmation dialog and stops the loop. If none qualifies, the splash starts
                // even though some permissions may still be denied.
                for (Object pendingPermission : headlessFragment.pendingTasks) {
                    String permission = (String) pendingPermission;
                    boolean showRationale;
                    final int sdkInt = Build.VERSION.SDK_INT;
                    // Below API 33 POST_NOTIFICATIONS never gets a rationale. From API 23 the
                    // other branches all ask `ActivityCompat`, and below API 23 the answer is
                    // false.
                    if (sdkInt < 33 && TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, permission)) {
                        showRationale = false;
                    } else if (sdkInt >= 32) {
                        showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                    } else if (sdkInt == 31) {
                        showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                    } else if (sdkInt >= 23) {
                        showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                    } else {
                        showRationale = false;
                    }
                    if (showRationale) {
                        permissionDialogShown = true;
                        ConfirmDialogFragment.newInstance(
                                this,
                                getString(R.string.splashscreen_activity_conferma_permissions_titolo),
                                getString(R.string.splashscreen_activity_conferma_permissions_messaggio),
                                getString(R.string.continua),
                                getString(R.string.indietro),
                                10, null);
                        return;
                    }
                }
                headlessFragment.startSplash();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Whatever result code `LoginActivity` returns, the state becomes LOGIN_EFFETTUATO,
            // and the next `onPostResume` acts on that state.
            case 1001: // LoginActivity
                headlessFragment.state = SplashScreenState.LOGIN_EFFETTUATO;
                break;
        }
    }

    @Override
    public final void onBackPressed() {
        // In lock-task mode, Back is ignored when the kiosk package is installed and enabled. A
        // failed lookup, such as a missing package, counts as not enabled.
        if (KioskUtils.isLockTaskActive()) {
            boolean isKioskEnabled = false;
            try {
                isKioskEnabled = MyApplication.appContext.getPackageManager()
                        .getApplicationInfo("it.mimedex.androidkiosk", 0).enabled;
            } catch (Exception e) {
            }
            if (isKioskEnabled) {
                return;
            }
        }
        // premendo back di fronte alla splashscreen riporto l'utente nella home
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Otherwise Back opens the home screen instead of closing the splash.
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.riprovaButton:
                // Retry restarts the whole splash from START for ordinal 3, runs the sync again
                // for ordinal 8, and does nothing for any other ordinal.
                switch (headlessFragment.state.ordinal()) {
                    case 3:
                        headlessFragment.state = SplashScreenState.START;
                        updateInterface();
                        headlessFragment.startSplash();
                        break;
                    case 8:
                        headlessFragment.runSync();
                        break;
                }
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The elapsed-time offset is computed before anything else, on every creation.
        TimeSync.computeElapsedRealTimeOffset();

        // individua gli id della fotocamera frontale e posteriore e li salva nelle preferenze
        Context appContext = MyApplication.appContext;
        // -1 is stored for a facing that has no camera, and for both facings when the device has
        // no camera feature.
        int frontCameraId = -1;
        int backCameraId = -1;
        if (appContext.getPackageManager().hasSystemFeature("android.hardware.camera")) {
            int numberOfCameras = 0;
            try {
                numberOfCameras = Camera.getNumberOfCameras();
            } catch (Exception e) {
            }
            boolean frontFound = false;
            boolean backFound = false;
            // The scan stops once both facings are found; the first front id and the first
            // non-front id win. Example: ids 0 back, 1 front, 2 back give back 0 and front 1, and
            // the loop ends after id 1.
            for (int cameraId = 0; (!frontFound || !backFound) && cameraId < numberOfCameras; cameraId++) {
                try {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(cameraId, info);
                    boolean isFront = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                    if (!frontFound && isFront) {
                        frontCameraId = cameraId;
                        frontFound = true;
                    }
                    if (!backFound && !isFront) {
                        backCameraId = cameraId;
                        backFound = true;
                    }
                } catch (Exception e) {
                }
            }
        }
        SharedPreferences.Editor editor = appContext.getSharedPreferences("cameraPrefs", Context.MODE_PRIVATE).edit();
        editor.putInt("frontCameraId", frontCameraId);
        editor.putInt("backCameraId", backCameraId);
        // `commit` writes synchronously, so the ids are stored before any next activity starts.
        editor.commit();

        // A ready database skips the layout and the fragment entirely and moves on at once with a
        // forced call.
        if (DatabaseHelper.isInitialized()) {
            startNextActivity(true);
        } else {
            setContentView(R.layout.activity_splashscreen);
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setVisibility(View.GONE);
            progressLayout = findViewById(R.id.inizLL);
            progressText = findViewById(R.id.inizTV);
            errorLayout = findViewById(R.id.esitoLL);
            errorText = findViewById(R.id.esitoTV);
            findViewById(R.id.riprovaButton).setOnClickListener(this);

            FragmentManager fragmentManager = getFragmentManager();
            // Reusing the retained fragment keeps the state and pending permissions across
            // configuration changes.
            headlessFragment = (SplashHeadlessFragment) fragmentManager.findFragmentByTag("SplashScreenHeadless");
            if (headlessFragment == null) {
                headlessFragment = new SplashHeadlessFragment();
                fragmentManager.beginTransaction().add(headlessFragment, "SplashScreenHeadless").commit();
            }
            // A rationale dialog still shown from before recreation stops a second permission
            // request.
            permissionDialogShown = fragmentManager.findFragmentByTag("ConfermaDialogFragment") != null;
        }
    }

    @Override
    public final void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public final void onPostResume() {
        super.onPostResume();

        resumed = true;

        if (headlessFragment != null) {

            // The screen is refreshed on each resume, before acting on the state.
            updateInterface();

            switch (headlessFragment.state.ordinal()) {
                // Ordinals 0 and 1: below API 23 permissions are granted at install, so the splash
                // starts directly; otherwise the state becomes RICHIESTA_PERMESSI and the missing
                // permissions are requested.
                case 0:
                case 1:
                    final int sdkInt = Build.VERSION.SDK_INT;
                    if (sdkInt < 23) {
                        headlessFragment.startSplash();
                    } else {
                        headlessFragment.state = SplashScreenState.RICHIESTA_PERMESSI;
                        requestMissingPermissions();
                    }
                    break;
                case 7:
                    // Ordinal 7: a sync that ended while the screen was paused is evaluated here
                    // by `setSyncing`.
                    if (!MainSync.syncInProgress.isRunning()) {
                        setSyncing(true);
                    }
                    break;
                case 6:
                    // Ordinal 6 starts the sync through the fragment.
                    headlessFragment.runSync();
                    break;
                case 9:
                    // Ordinal 9 moves on only because `resumed` was set true just above.
                    startNextActivity(false);
                    break;
                case 4:
                    if (resumed) {
                        // Ordinal 4: the state changes before login starts, and `onActivityResult`
                        // handles the login's return under request code 1001.
                        headlessFragment.state = SplashScreenState.LOGIN_AVVIATO;
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivityForResult(intent, 1001);
                    }
                    break;
            }
        }

    }

}
