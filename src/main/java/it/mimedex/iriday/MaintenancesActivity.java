/*
 * Runs the maintenance screens for a user: lists per maintenance item type and a history view,
 * swapped in one container. A headless session fragment, found by tag, holds the user session and
 * the loaded maintenance data. On first start MaintenancesLoadTask fills the screen; after
 * recreation the restored fragment is kept and the progress bar hidden. When a maintenance session
 * is confirmed for deletion, one provider batch removes it by sync key and records the deletion.
 * The visible fragment is then reloaded and a sync is started.
 */
package it.mimedex.iriday;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

import unnamed.TimeSync;
import unnamed.ColorIds;
import unnamed.DebugLog;
import unnamed.LoadState;
import unnamed.MaintenanceData;
import unnamed.ItemType;
import unnamed.MaintenanceHistory;
import unnamed.DatabaseHelper;

public class MaintenancesActivity extends BaseMesActivity {

    static {
        DebugLog.makeLogTag("MaintenActv");
    }

    /**
     * Task that loads the first screen, started from onCreate only when the container is empty.
     */
    public MaintenancesLoadTask loadTask;

    public MaintenancesHeadlessFragment headlessFragment;
    public View progressBar;
    public View noneTextView;

    @Override
    public final void onDataChanged(boolean editing) {
        // Only edits trigger a reload, and only for the fragment currently in the container. A
        // list is simply reloaded. A history has its running task cancelled and is marked ONGOING
        // before a new load starts, so two loads never feed it at once.
        if (editing) {
            Fragment f = getFragmentManager().findFragmentById(R.id.container);
            if (f != null) {
                String tag = f.getTag();
                if ("MaintenancesListFragment".equals(tag)) {
                    ((MaintenancesListFragment) f).reload();
                }
                if ("MaintenancesHistoryFragment".equals(tag)) {
                    MaintenanceHistoryFragment fragment = (MaintenanceHistoryFragment) f;
                    if (fragment.historyTask != null) {
                        fragment.historyTask.cancel(true);
                    }
                    fragment.maybe = LoadState.ONGOING;
                    fragment.historyTask = new MaintenanceItemLoadTask2(fragment);
                    fragment.historyTask.execute(new Void[0]);
                }
            }
        }
    }

    @Override
    public final SessionFragment getSessionState() {
        return headlessFragment;
    }

    /**
     * The list is tagged so onDataChanged can find it. A root list is not put on the back stack,
     * so Back from it does not pop to an empty container.
     */
    public final void showListFragment(ItemType maintenanceItemType, boolean isRoot) {
        Fragment fragment = new MaintenancesListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("maintenanceItemType", maintenanceItemType);
        fragment.setArguments(bundle);
        @SuppressWarnings("deprecation")
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment, "MaintenancesListFragment");
        if (!isRoot) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    public final void refreshHistory() {
        // Does nothing until the headless fragment reports its data as ready.
        if (headlessFragment.dataReady) {
            showUser(headlessFragment.userSession.user);
        }
    }

    @Override
    public final void onDialogResult(int id, int result, Bundle extras) {
        // Dialog id 1 is the delete confirmation, and only result 1 acts. Any other id goes to the
        // base class.
        if (id == 1) {
            if (result == 1) {
                ItemType maintenanceItemType = (ItemType) extras.getSerializable("maintenanceItemType");
                String syncKey = extras.getString("sessionSyncKey");
                Uri uri;
                String tableName;
                // Maps the item type to its provider URI and table. Any other type is reported and
                // nothing is deleted.
                switch (maintenanceItemType) {
                    case MACHINE:
                        uri = IridayProvider.UriTarget.MAINTENANCE_MACHINE_SESSIONS.getUri();
                        tableName = "tMaintenanceMachineSessions";
                        break;
                    case EQUIPMENT:
                        uri = IridayProvider.UriTarget.MAINTENANCE_SERIAL_NUMBER_SESSIONS.getUri();
                        tableName = "tMaintenanceSerialNumberSessions";
                        break;
                    default:
                        ErrorLogger.reportUnsupported(maintenanceItemType, " non supportato", "MaintenanceItemType ");
                        return;
                }
                // Runs under DatabaseHelper.lock, so the sync id read, the batch and the cleanup do not
                // interleave with other code holding that lock.
                synchronized (DatabaseHelper.lock) {
                    ContentResolver cr = MyApplication.appContext.getContentResolver();
                    ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                    // Takes a new sync id for this change, together with the current synced time.
                    long syncId = DatabaseHelper.incrementActualDbVersion();
                    long timestamp = TimeSync.getTime();
                    // Rimuove la sessione...
                    String selection = "SyncKey = '" + syncKey + "'";
                    ops.add(ContentProviderOperation.newDelete(uri).withSelection(selection, null).build());
                    // ...e aggiunge l'operazione costruita da DbUtils
                    ops.add(DbUtils.buildDeletedInsertOperation(tableName, syncKey, getUserId().intValue(), syncId, timestamp));
                    try {
                        // Both operations go in one batch to the content provider authority. A
                        // failure is logged and rethrown, so onDataChanged and the sync do not
                        // run.
                        cr.applyBatch("it.mimedex.iriday.mes.contentprovider", ops);
                    } catch (RemoteException | OperationApplicationException e) {
                        ErrorLogger.saveException(e, true);
                        throw new RuntimeException("applyBatch error");
                    }
                    // Reloads the visible screen and then asks MainSync to send the change.
                    onDataChanged(true);
                    new MainSync().syncNow();
                }
            }
        } else {
            super.onDialogResult(id, result, extras);
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorIds.configureWindow(getWindow());

        setContentView(R.layout.activity_maintenances);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        ColorIds.applyWindowInsets(findViewById(R.id.standardActivityHeaderLayout));
        bindViews();
        progressBar = findViewById(R.id.progressBar);
        noneTextView = findViewById(R.id.noneTV);

        FragmentManager fm = getFragmentManager();
        headlessFragment = (MaintenancesHeadlessFragment) fm.findFragmentByTag("MaintenancesHeadless");
        if (headlessFragment == null) {
            headlessFragment = new MaintenancesHeadlessFragment();
            Bundle args = getIntent().getExtras();
            headlessFragment.setArguments(args);
            fm.beginTransaction().add(headlessFragment, "MaintenancesHeadless").commit();
        }

        // An empty container means no screen has been shown yet, so the load starts on the serial
        // executor. Any earlier task is cancelled without interrupting it.
        Fragment f = fm.findFragmentById(R.id.container);
        if (f == null) {
            if (loadTask != null) {
                loadTask.cancel(false);
            }
            loadTask = new MaintenancesLoadTask(this);
            loadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshes the history on every resume so changes made elsewhere appear.
        refreshHistory();
    }

    public static class MaintenancesHeadlessFragment extends SessionFragment {

        static {
            DebugLog.makeLogTag("MaintenHeadless");
        }

        public Session userSession;
        public MaintenancesListTask maintenanceTask;
        public MaintenanceData maintenanceData;
        public ItemStateRegistry historyAdapter;
        public MaintenanceHistory historyStatus;
        public boolean dataReady = false;

        @Override
        public final int getLoginExpiration() {
            // Expiry comes from the settings of the current user session.
            return userSession.settings.loginExpirationSeconds;
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            int userId = getArguments().getInt("userId");
            // The session uses the userId from the extras and a login expiration that defaults to
            // 60 when absent.
            int loginExpiration = getArguments().getInt("loginExpiration", 60);
            userSession = new Session(Integer.valueOf(userId), null, null, Integer.valueOf(loginExpiration));
        }
    }
}
