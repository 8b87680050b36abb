/*
 * Base screen behaviour for the app's activities: it keeps the toolbar sync icon, progress bar,
 * Play Services warning icon and notification badge in step with sync state, and runs the toolbar
 * menu actions, including several debug actions. Subclasses supply the views through the getter
 * hooks and get callbacks through the empty hook methods. onPostResume registers syncReceiver and
 * schedules a self-repeating refresh just after midnight, and onPause undoes both. onPause also
 * dismisses open dialogs, cancels the user load task and stops battery monitoring. onResume
 * reloads the user, refreshes the icons and, under the conditions it checks, starts battery
 * monitoring, which needs setupSyncIndicator to have been called first.
 */
package it.mimedex.iriday;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.badge.BadgeUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import androidx.core.content.ContextCompat;
import unnamed.DebugLog;
import unnamed.BatteryChecker;
import unnamed.DatabaseHelper;
import unnamed.TimeSync;
import unnamed.ConfirmDialogFragment;
import unnamed.DbDebug;
import unnamed.KioskUtils;
import unnamed.DialogResultListener;
import unnamed.InfoDialogFragment;
import unnamed.PreviewSizeTask;
import unnamed.SyncResult;
import unnamed.SettingsCleaner;
import unnamed.SyncDialogFragment;
import unnamed.SyncIndicatorState;
import unnamed.TaggedReceiver;
import unnamed.UiUtils;

public abstract class BaseActivity extends BaseActivity2 implements DialogResultListener {

    public byte unusedFlag;
    /**
     * A constant 0x02 per instance; no code in this class reads it.
     */
    public final byte alertLevel = 0x02;

    /**
     * Created anew in each onPostResume; scheduleMidnightRefresh posts on it and onPause clears
     * its queue, so it must be non-null before scheduleMidnightRefresh runs.
     */
    public Handler dayChangeHandler;

    /**
     * Holds only the latest task started by startUserLoad; onPause cancels that one.
     */
    public PreviewSizeTask userLoadTask;

    /**
     * Non-null only between an onResume that met every battery condition and the next onPause,
     * which stops it and sets it back to null.
     */
    public BatteryChecker batteryMonitor;

    /**
     * Kept so updateSyncIcon can refresh the dialog's blocks and onPause can dismiss it; onCreate
     * finds it again by tag after the activity is recreated.
     */
    public SyncDialogFragment syncDialog = null;
    /**
     * Set by setupSyncIndicator; while it is null, onResume leaves battery monitoring and the
     * active view alone.
     */
    public SyncIndicatorState syncIndicatorState;
    /**
     * Any Play Services error dialog shown by checkPlayServices; it is dismissed on the next
     * updateSyncIcon call or in onPause.
     */
    public Dialog errorDialog = null;

    /** numero notifiche; 0 o minore -> badge nascosto */
    public int badgeCount = 0;
    /**
     * Created lazily in onCreateOptionsMenu and attached to the notifications menu item;
     * updateBadge does nothing until then.
     */
    public BadgeDrawable notificationBadge;
    /**
     * Must be set through setupToolbar before the options menu is built, because
     * onCreateOptionsMenu posts the badge attach onto this view.
     */
    public Toolbar toolbar;
    /**
     * Gates startUserLoad and the notifications menu item: when false, no user task starts and the
     * item is hidden.
     */
    public boolean enabled = true;

    /**
     * Registered for the local sync actions in onPostResume and unregistered in onPause, so it
     * only receives while the activity is resumed.
     */
    public final TaggedReceiver syncReceiver = new TaggedReceiver(this, 0);

    static { DebugLog.makeLogTag("AppCompatBase"); }

    /**
     * Aggiorna icona sync, progress bar e icona Play Services in base allo stato della sincronizzazione.
     */
    public final void updateSyncIcon() {
        // Read once so the icon, progress bar and Play Services icon all reflect the same
        // snapshot, even if sync starts or ends during this call.
        final boolean isSyncInProgress = MainSync.syncInProgress.isRunning();

        final View progressBar = getProgressBar();
        final ImageView syncIcon = getSyncIconView();
        final ImageView googleErrorIcon = getPlayServicesView();

        // Refreshing the open sync dialog and dismissing any Play Services error dialog happen on
        // every call, before the icons are checked.
        if(UiUtils.isDialogShowing(syncDialog))
            syncDialog.updateBlocks();
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }

        if (syncIcon != null) {

            // While sync runs the icon image is left unchanged, because the icon is hidden below
            // anyway; the image is only chosen from the last result.
            if (!isSyncInProgress) {
                MainSync cacheCleaner = new MainSync();
                SyncResult resultLogin = cacheCleaner.getSyncResult();

                switch (resultLogin) {
                    case SUCCESSO:
                        syncIcon.clearColorFilter();
                        // The plain sync icon needs the main result to be SUCCESSO and, in
                        // addition, either the notifications sync or the SettingsCleaner result to
                        // be SUCCESSO; if both of those fail the icon shows the other-problem
                        // variant.
                        if(ServerNotificationsSync.syncHelper.getSyncResult() == SyncResult.SUCCESSO || new SettingsCleaner().getSyncResult() == SyncResult.SUCCESSO) {
                            syncIcon.setImageResource(R.drawable.ic_pin_sync);
                        } else {
                            syncIcon.setImageResource(R.drawable.ic_pin_sync_other_problem);
                        }
                        break;
                    case DISPOSITIVO_NON_REGISTRATO:
                        syncIcon.clearColorFilter();
                        syncIcon.setImageResource(R.drawable.ic_pin_sync_login);
                        break;
                    case CONNESSIONE_ASSENTE:
                        syncIcon.clearColorFilter();
                        syncIcon.setImageResource(R.drawable.ic_pin_sync_no_connection);
                        break;
                    case UNAUTHORIZED:
                    case IO_EXCEPTION:
                    case INTERNAL_SERVER_ERROR:
                        // The three server or IO failures get an orange tint; any result not
                        // listed gets the same problem icon tinted red.
                        syncIcon.setColorFilter(ContextCompat.getColor(this, R.color.arancione_scuro), PorterDuff.Mode.SRC_ATOP);
                        syncIcon.setImageResource(R.drawable.ic_pin_sync_problem);
                        break;
                    default:
                        syncIcon.setColorFilter(ContextCompat.getColor(this, R.color.rosso), PorterDuff.Mode.SRC_ATOP);
                        syncIcon.setImageResource(R.drawable.ic_pin_sync_problem);
                        break;
                }
            }

            // The icon and the progress bar are shown in turn: while sync runs the bar is visible
            // and the icon gone, otherwise the reverse.
            syncIcon.setVisibility(isSyncInProgress ? View.GONE : View.VISIBLE);
        }

        if (progressBar != null) {
            progressBar.setVisibility(isSyncInProgress ? View.VISIBLE : View.GONE);
        }

        if(googleErrorIcon != null) {

            int visibility = googleErrorIcon.getVisibility();

            // During sync a visible warning icon is only made INVISIBLE, keeping its space; an
            // icon that is already GONE or INVISIBLE is left as it is.
            if(isSyncInProgress) {
                if(visibility == View.VISIBLE) {
                    googleErrorIcon.setVisibility(View.INVISIBLE);
                    return;
                }
            } else {

                final int googlePlayServicesState = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

                // 0 is the library's success code, so the warning icon is removed entirely.
                if(googlePlayServicesState == 0) {
                    googleErrorIcon.setVisibility(View.GONE);
                    return;
                }

                // Codes 1, 2, 3 and 9 get an orange tint and every other non-zero code a red one;
                // in both cases the icon becomes visible.
                switch (googlePlayServicesState) {
                    case 1:
                    case 2:
                    case 3:
                    case 9:
                        googleErrorIcon.setColorFilter(ContextCompat.getColor(this, R.color.arancione_scuro), PorterDuff.Mode.SRC_ATOP);
                        googleErrorIcon.setVisibility(View.VISIBLE);
                    return;
                    default:
                        googleErrorIcon.setColorFilter(ContextCompat.getColor(this, R.color.rosso), PorterDuff.Mode.SRC_ATOP);
                        googleErrorIcon.setVisibility(View.VISIBLE);
                    return;
                }

            }

        }

    }

    /**
     * Hides countView when Play Services is available; otherwise it asks the library for a
     * resolution dialog with request code 1002 and shows it if one is returned. The dialog is
     * stored in errorDialog so later icon updates or onPause dismiss it.
     */
    public final void checkPlayServices(View countView) {
        final GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        final int googlePlayServicesState = googleApi.isGooglePlayServicesAvailable(this);

        if(googlePlayServicesState == 0) {
            countView.setVisibility(View.GONE);
            return;
        }

        errorDialog = googleApi.getErrorDialog(this, googlePlayServicesState, 1002, null);
        if(errorDialog != null) {
            errorDialog.show();
        }
    }

    public void showNoInfo() {
        UiUtils.showToast("NO INFO");
    }

    /**
     * The view getters default to null, and updateSyncIcon skips any view that comes back null, so
     * a subclass only overrides the ones its layout has.
     */
    public ProgressBar getProgressBar() {return null;}
    public ImageView getSyncIconView() {return null;}
    public ImageView getPlayServicesView() {return null;}
    public void onLoginStateChanged(boolean cachedUserExists) {}
    public void onDataChanged(boolean userFileId) {}
    public void onSyncFinished() {}
    public void onUnreadChanged(int count) {}
    public void onHomeUp() {}
    /**
     * Returns null when the launching intent has no "userId" extra, using -1 as the absent marker;
     * an intent carrying 42 yields 42, while one carrying -1 also yields null.
     */
    public Integer getUserId() {
        final int userId = getIntent().getIntExtra("userId",-1);
        if(userId != -1) {
            return userId;
        } else {
            return null;
        }
    }

    public void updateSyncProgress(String id, int sync, int totale) {}

    public void onFileUpdated(String type, int id, String key, String field) {}

    /**
     * Memorizza viste e colori dell'indicatore, valido solo se tutte le viste sono presenti
     * @param attivaView vista mostrata o nascosta in onResume
     * @param syncIconView icona
     * @param counterView vista contatore
     * @param colorActive id colore normale
     * @param colorOld id colore alternativo
     */
    public final void setupSyncIndicator(View attivaView, ImageView syncIconView, View counterView, int colorActive, int colorOld) {
        // The state object is assigned even if getting a color throws, so any field after the
        // failing step keeps whatever SyncIndicatorState starts with; onResume only starts battery
        // monitoring when complete is true.
        SyncIndicatorState state = new SyncIndicatorState();
        try {
            state.activeView = attivaView;
            state.syncIcon = syncIconView;
            state.counterView = counterView;
            state.activeColor = ContextCompat.getColor(MyApplication.appContext, colorActive);
            state.oldColor = ContextCompat.getColor(MyApplication.appContext, colorOld);
            // complete is true only when all three views were passed; onResume needs it before it
            // starts battery monitoring.
            state.complete = attivaView != null && syncIconView != null && counterView != null;
        } catch(Exception e) {
            ErrorLogger.report(e, true);
        }
        syncIndicatorState = state;
    }

    /**
     * Programma un'esecuzione poco dopo la prossima mezzanotte.
     */
    public final void scheduleMidnightRefresh() {
        // Clearing the queue first keeps exactly one pending refresh, even if this is called again
        // before midnight.
        dayChangeHandler.removeCallbacksAndMessages(null);
        final long currentTimeMillis = TimeSync.getTime();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTimeMillis);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        // The target is 00:00:00.500 of the next day in the default time zone. Example: with
        // TimeSync time at 23:59:00.000, the delay is 60,500 ms.
        cal.set(Calendar.MILLISECOND, 500);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        // The delay is measured against TimeSync's clock but posted on the uptime clock, because
        // Handler.postAtTime takes an uptimeMillis timestamp.
        long triggerAtMillis = cal.getTimeInMillis() - currentTimeMillis;
        // After refreshing the icons the runnable schedules the following midnight, so the refresh
        // repeats daily until onPause clears the handler.
        Runnable r = () -> {
            updateSyncIcon();
            scheduleMidnightRefresh();
        };
        dayChangeHandler.postAtTime(r, SystemClock.uptimeMillis() + triggerAtMillis);
    }

    /**
     * Imposta la toolbar come action bar, con il logo come icona di navigazione
     */
    public final void setupToolbar(Toolbar id) {
        toolbar = id;

        // Must come before setting the navigation icon, so the toolbar acting as action bar also
        // shows the logo as its navigation icon.
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_toolbar_logo);
            }

    /**
     * Called from both onCreate and onResume; each call that finds a user id starts a new
     * PreviewSizeTask on the thread pool and overwrites userLoadTask.
     */
    public final void startUserLoad() {
        if (!enabled) {
            return;
        }
        final Integer userId = getUserId();
        if (userId != null) {
            userLoadTask = new PreviewSizeTask(this, userId);
            userLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /** Hook run before the toolbar opens another screen. */
    public void prepareNavigation() {}

    public final void checkSyncOrLogin() {
        SyncResult resultLogin;

        // An unregistered device opens LoginActivity with request code 1001 to update credentials;
        // every other result opens the sync dialog under a fixed tag, so onCreate can find it
        // again.
        MainSync cacheCleaner = new MainSync();
        resultLogin = cacheCleaner.getSyncResult();

        switch (resultLogin) {
            case DISPOSITIVO_NON_REGISTRATO:
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("UPDATE_CREDENTIALS", true);
                startActivityForResult(intent, 1001);
                break;
            default:
                SyncDialogFragment frag = new SyncDialogFragment();
                frag.show(getFragmentManager(), "SyncDialogFragment");
                syncDialog = frag;
                break;
        }
    }

    @Override
    public void onDialogResult(int id, int resultCode, Bundle data) {
        switch (id) {
            // 1002 is the request code of the logout confirmation from the menu; a resultCode of 1
            // clears all of the app's user data through ActivityManager, and other codes do
            // nothing.
            case 1002:
                switch (resultCode) {
                    case 1:
                        ActivityManager am = (ActivityManager) MyApplication.appContext.getSystemService(ACTIVITY_SERVICE);
                        am.clearApplicationUserData();
                    break;
                    default: {}
                }
                break;
            default: {}
        }
    }

    /**
     * Aggiorna il badge con il numero di notifiche.
     */
    public final void updateBadge() {
        BadgeDrawable badge = notificationBadge;
        if(badge != null) {
            // A count of 0 or less hides the badge rather than showing zero.
            if (badgeCount > 0) {
                badge.setNumber(badgeCount);
                notificationBadge.setVisible(true);
            } else {
                badge.setVisible(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startUserLoad();
        syncDialog = (SyncDialogFragment) getFragmentManager().findFragmentByTag("SyncDialogFragment");
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.toolbar_menu, menu);
        // The badge is created only once; its attachment is posted to the toolbar so it runs after
        // the toolbar has laid out its menu item.
        if(enabled && getUserId() != null) {
            if(notificationBadge == null) {
                notificationBadge = BadgeDrawable.create(this);
                final View b = toolbar;
                b.post(() -> BadgeUtils.attachBadgeDrawable(notificationBadge, toolbar, R.id.action_notifications));
            } else {
                notificationBadge.setVisible(true);
            }
            updateBadge();
            return true;
        } else {
            // Without a user, or when disabled, the notifications item is hidden and any existing
            // badge is hidden too.
            if(notificationBadge != null) notificationBadge.setVisible(false);
            menu.findItem(R.id.action_notifications).setVisible(false);
            return true;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if(id == android.R.id.home) {
            onHomeUp();
        } else if(id == R.id.action_notifications) {
            // The notifications screen opens only when a user id is known; prepareNavigation runs
            // before it starts, and the id is passed on under the same extra key.
            Integer userId = getUserId();
            if(userId != null) {
                prepareNavigation();
                Intent intent = new Intent(this, ServerNotificationsActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
            }
        } else if (id == R.id.action_sync) {
            // Manual sync is ignored until the first sync has been completed.
            if (DatabaseHelper.isPrimaSyncDone()) {
                DatabaseHelper.runSyncTasks();
            }
        }
        else if (id == R.id.action_settings) {
            startActivity(new Intent(this, LocalSettingsActivity.class));
        }
        else if (id == R.id.action_changelog) {
            new ChangeLogDialogFragment().show(getFragmentManager(), "ChangeLogDialogFragment");
        }
        else if (id == R.id.action_info) {
            new InfoDialogFragment().show(getFragmentManager(), "InfoDialogFragment");
        } else if (id == R.id.action_dumpDB) {
            final ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
            // Only UNIT_DESCRIPTIONS is in the set, so the loop over all targets dumps just that
            // table, in enum order.
            final HashSet<IridayProvider.UriTarget> tables = new HashSet<>(Arrays.asList(IridayProvider.UriTarget.UNIT_DESCRIPTIONS));
            Log.d(DbDebug.TAG, "###### Inizio dump");
            for (IridayProvider.UriTarget table : IridayProvider.UriTarget.values()) {
                if (tables.contains(table)) {
                    Uri uri = table.getUri();
                    Log.d(DbDebug.TAG, "Dump " + table);
                    DbDebug.dumpQuery(contentResolver, uri, null);
                }
            }
            Cursor cursor = null;
            try {
                // Logs the ERRORS row count through a count(*) projection; the cursor is closed in
                // finally even if reading it throws.
                cursor = contentResolver.query(IridayProvider.UriTarget.ERRORS.getUri(), new String[]{"count(*) as count"}, null, null, null);
                if (cursor != null && cursor.moveToNext()) {
                    Log.d(DbDebug.TAG, "Numero Errors: " + cursor.getInt(0));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            Log.d(DbDebug.TAG, "###### Fine dump");
        } else if (id == R.id.action_debug_custom) {
            UiUtils.showToast("LOG");
            final String[] queries = {"select sqlite_version();", "PRAGMA journal_mode;", "PRAGMA cache_size;",
                    "PRAGMA auto_vacuum;", "PRAGMA encoding;", "PRAGMA page_size;", "PRAGMA synchronous;"};
            final ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
            Log.d(DbDebug.TAG, "######### getConfig");
            for (String query : queries) {
                Log.d(DbDebug.TAG, "");
                Log.d(DbDebug.TAG, query);
                Log.d(DbDebug.TAG, "##############");
                Log.d(DbDebug.TAG, query);
                Log.d(DbDebug.TAG, "----------------------------");
                DbDebug.dumpQuery(contentResolver, IridayProvider.UriTarget.RAW_QUERY.getUri(), query);
                Log.d(DbDebug.TAG, "##############");
            }
        } else if (id == R.id.action_toastInfo) {
            showNoInfo();
        } else if (id == R.id.action_flushDB) {
            // The provider action counts as success when it returns any non-null value; a null
            // result shows the error toast.
            final String msg = DbUtils.callProviderAction(getContentResolver(),IridayProvider.DbCommand.FLUSH_DB) != null ? "DB file FLUSHED" : "ERRORE";
            UiUtils.showToast(msg);
        } else if(id == R.id.action_device_logout) {
            // Uses request code 1002, so a confirmation reaches the data-clearing branch of
            // onDialogResult.
            ConfirmDialogFragment.showConfirm(this, R.string.preferences_conferma_logout_title, R.string.preferences_conferma_logout_message, 1002, null);
        } else if(id == R.id.action_raw_query) {
            new RawQueryDialogFragment(0).show(getFragmentManager(), "DebugRawQueryDialogFragment");
        }

        // Every item, handled or not, is still passed to the superclass, and its return value is
        // used.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // This undoes the registration made in onPostResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        // Dialogs are dismissed and dropped so the paused activity holds no shown dialog;
        // updateSyncIcon and onCreate find or create them again.
        if (syncDialog != null) {
            syncDialog.dismiss();
            syncDialog = null;
        }
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
        if (userLoadTask != null) {
            // Cancels without interrupting the worker thread.
            userLoadTask.cancel(false);
        }
        if (batteryMonitor != null) {
            // The stopped flag and the cleared handler stop any pending battery check; the
            // receiver is unregistered on the same context it was registered with.
            batteryMonitor.stopped = true;
            batteryMonitor.handler.removeCallbacksAndMessages(null);
            final TaggedReceiver batteryReceiver = batteryMonitor.receiver;
            if (batteryReceiver != null) {
                batteryMonitor.context.unregisterReceiver(batteryReceiver);
            }
            batteryMonitor = null;
        }
        if (dayChangeHandler != null) {
            dayChangeHandler.removeCallbacksAndMessages(null);
        }
        super.onPause();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        // All seven local actions go to syncReceiver, which stays registered until onPause.
        IntentFilter filterStart = new IntentFilter("it.mimedex.iriday.action.syncStart");
        filterStart.addAction("it.mimedex.iriday.action.syncEnd");
        filterStart.addAction("it.mimedex.iriday.action.fileUpdated");
        filterStart.addAction("it.mimedex.iriday.action.refreshData");
        filterStart.addAction("it.mimedex.iriday.action.refreshSyncTime");
        filterStart.addAction("it.mimedex.iriday.action.notificationsSyncStart");
        filterStart.addAction("it.mimedex.iriday.action.notificationsSyncEnd");

        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, filterStart);
        // A fresh handler is made on every resume, so scheduleMidnightRefresh always has a
        // non-null handler to post on.
        dayChangeHandler = new Handler();
        scheduleMidnightRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        startUserLoad();
        // Runs after startUserLoad so the icons reflect the current sync state as soon as the
        // screen is visible.
        updateSyncIcon();
        if(syncIndicatorState != null) {
            // monitoraggio batteria solo sotto Android 9 e se abilitato
            if(syncIndicatorState.complete && Build.VERSION.SDK_INT < Build.VERSION_CODES.P && KioskUtils.isLockTaskActive()) {
                // The battery checker's handler, receiver, context and check task are wired before
                // the first run, and that check runs at once rather than waiting for a battery
                // broadcast.
                final BatteryChecker bIntent = new BatteryChecker();
                bIntent.handler = new Handler();
                TaggedReceiver receiver = bIntent.receiver = new TaggedReceiver(bIntent, 2);
                bIntent.context = this;
                bIntent.mainActivity = this;
                batteryMonitor = bIntent;
                bIntent.checkTask = bIntent::updateBatteryIndicator;
                bIntent.checkTask.run();
                // Low, okay, power connected and power disconnected broadcasts are all sent to the
                // checker's receiver, which onPause unregisters.
                final IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_LOW);
                filter.addAction(Intent.ACTION_BATTERY_OKAY);
                filter.addAction(Intent.ACTION_POWER_CONNECTED);
                filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                registerReceiver(receiver, filter);
                ((View) syncIndicatorState.activeView).setVisibility(View.VISIBLE);
                return;
            }
            ((View) syncIndicatorState.activeView).setVisibility(View.GONE);
        }
    }
}
