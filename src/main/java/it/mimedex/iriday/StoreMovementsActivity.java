/*
 * Runs store movements, where a menu fragment leads to a movement form for a chosen TransferType
 * and deletions are confirmed in a dialog. A headless fragment, found by tag or newly created,
 * holds the Session from the intent's userId and loginExpiration. It also holds the default store
 * from preferences, the chosen camera, the locked stores and the running MovementsLoadTask. Each
 * resume and each user change cancel that task and start a new one on the serial executor, and
 * pausing cancels it. A confirmed deletion marks the row in the provider, refreshes the container
 * and starts MainSync.
 */
package it.mimedex.iriday;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import it.mimedex.iriday.mes.R;
import unnamed.ColorIds;
import unnamed.CompanyEnum;
import unnamed.ContainerFragment;
import unnamed.InsuccessListener;
import unnamed.DebugLog;
import unnamed.TransferType;
import unnamed.DefaultStore;
import unnamed.StoreController;
import unnamed.StoreLocks;
import unnamed.DatabaseHelper;

public class StoreMovementsActivity extends BaseMesActivity implements InsuccessListener {
    static {
        DebugLog.makeLogTag("StoreMovActv");
    }

    public static class StoreMovementsHeadlessFragment extends SessionFragment {
        static {
            DebugLog.makeLogTag("StoreMovHeadless");
        }
        @Override
        public final int getLoginExpiration() {
            return movementData.settings.loginExpirationSeconds;
        }

        public boolean loaded = false;

        public StoreController movement;
        /** The stores locked on the form, kept across movements. */
        public final StoreLocks movementContext = new StoreLocks();
        public Session movementData;

        public int cameraType;
        public int cameraId;


        /**
         * Final and filled in the constructor; storeId stays null when no default is saved.
         */
        public final DefaultStore defaultStore;

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            int userId = getArguments().getInt("userId");
            int loginExpiration = getArguments().getInt("loginExpiration", 60);
            movementData = new Session(userId, null, null, loginExpiration);

            // Back camera first, then front: type 0 or 1 with its id, or -1 and -1 when neither is
            // saved.
            cameraType = -1;
            SharedPreferences prefs = MyApplication.appContext.getSharedPreferences("cameraPrefs", Context.MODE_PRIVATE);
            cameraId = prefs.getInt("backCameraId", -1);
            if (cameraId != -1) cameraType = 0;
            else {
                cameraId = prefs.getInt("frontCameraId", -1);
                if (cameraId != -1) cameraType = 1;
            }
        }

        public StoreMovementsHeadlessFragment() {
            DefaultStore defaultStore = new DefaultStore();
            // Runs in the constructor, before the fragment is attached, so the application context
            // is used instead of getActivity.
            SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
            String defaultStr = prefs.getString("defaultStore", null);
            // A missing value or "-1" means no default; e.g. "12" gives storeId 12. Any other
            // value has to be an integer string, since parseInt throws on anything else.
            defaultStore.storeId = (defaultStr != null && !defaultStr.equals("-1")) ? Integer.parseInt(defaultStr) : null;
            this.defaultStore = defaultStore;
        }

        public MovementsLoadTask task;

        @Override
        public final void onPause() {
            // cancel(false) does not interrupt the worker thread; the task is expected to notice
            // the cancel itself, and onPostResume starts a fresh one.
            if (task != null) task.cancel(false);
            super.onPause();
        }
    }

    public StoreMovementsHeadlessFragment headlessFragment;

    @Override
    public final void onDataChanged(boolean userChanged) {
        if (userChanged) {
            StoreMovementsHeadlessFragment state = headlessFragment;
            // The old task is cancelled before the new one is queued; the serial executor runs
            // them one after another.
            if (state.task != null) state.task.cancel(false);
            state.task = new MovementsLoadTask(state);
            state.task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    @Override
    public final SessionFragment getSessionState() {
        return headlessFragment;
    }

    public final void startMovement(TransferType action) {
        StoreMovementsFragment fragment = new StoreMovementsFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("userId", headlessFragment.getUserId());
        arguments.putSerializable("movementType", action);
        fragment.setArguments(arguments);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, "StoreMovementsFragment");
        // Added to the back stack so Back returns to the menu.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public final void onDialogResult(int dialogReference, int result, Bundle args) {
        switch (dialogReference) {
            case 1:
                // Result 1 confirms the deletion of the movement whose id came in the dialog
                // arguments.
                if (result == 1) {
                    int movementId = args.getInt("movementId");
                    ContentValues row = new ContentValues();
                    // DbVersion is read and the row is updated under DatabaseHelper.lock, so the version
                    // matches the write.
                    synchronized (DatabaseHelper.lock) {
                        row.put("DbVersion", DatabaseHelper.getActualDbVersion());
                        row.put("SyncState", 3);
                        // Only the row with that _id is changed.
                        getContentResolver().update(IridayProvider.UriTarget.STORE_MOVEMENTS.getUri(), row, "_id = " + movementId, null);
                    }
                    // Assumes whatever sits in the container implements ContainerFragment; an
                    // empty container skips the refresh.
                    ContainerFragment fragment = (ContainerFragment) getFragmentManager().findFragmentById(R.id.container);
                    if (fragment != null) fragment.refresh();
                    // Starts the main sync so the change is sent.
                    new MainSync().syncNow();
                }
                break;
            default:
                super.onDialogResult(dialogReference, result, args);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorIds.configureWindow(getWindow());

        // Portrait is forced only when CompanyEnum.LCM is the current company and the smallest
        // screen width is under 600dp; e.g. a 411dp phone is locked, an 800dp tablet is not.
        if (CompanyEnum.LCM.isThisCompany() && getResources().getConfiguration().smallestScreenWidthDp < 600) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_store_movements);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        ColorIds.applyWindowInsets(findViewById(R.id.standardActivityHeaderLayout));
        bindViews();

        FragmentManager fm = getFragmentManager();
        headlessFragment = (StoreMovementsHeadlessFragment) fm.findFragmentByTag("StoreMovementsHeadless");

        if (headlessFragment == null) {
            headlessFragment = new StoreMovementsHeadlessFragment();
            headlessFragment.setArguments(getIntent().getExtras());
            fm.beginTransaction()
                    .add(headlessFragment, "StoreMovementsHeadless")
                    .commit();
        }

        Fragment fragment = fm.findFragmentById(R.id.container);
        // The menu is added only on a fresh start; after recreation the restored fragment stays.
        if (fragment == null) {
            fragment = new StoreMovementsMenuFragment();
            fm.beginTransaction()
                    .add(R.id.container, fragment, "StoreMovementsMenuFragment")
                    .commit();
        }
    }

    @Override
    public final void onPostResume()
    {
        super.onPostResume();

        StoreMovementsHeadlessFragment state;

        // Shows the user once the first load has finished, then restarts the load.
        if (headlessFragment.loaded) showUser(headlessFragment.movementData.user);
        if (headlessFragment.task != null) headlessFragment.task.cancel(false);
        state = headlessFragment;
        state.task = new MovementsLoadTask(state);
        state.task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
