/*
 * Shows a user's server notifications and lets the user toggle one notification's read state or
 * confirm a batch read. A headless fragment, found by tag or newly created, holds
 * NotificationsData with a Session for the intent's userId and runs NotificationLoadTask on the
 * serial executor. The visible NotifListFragment draws from that data. Each resume redraws the
 * views and restarts the load, and so does a successful login, while pausing, starting a new fetch
 * or tearing down the session cancels it. The activity publishes its user in
 * ServerNotificationsSync.shownUserId under userTargetsLock, and read changes are written to the
 * provider and then pushed with SettingsCleaner.syncNow.
 */
package it.mimedex.iriday;

import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import java.net.HttpURLConnection;

import it.mimedex.iriday.mes.R;
import unnamed.TimeSync;
import unnamed.ColorIds;
import unnamed.DebugLog;
import unnamed.LoadState;
import unnamed.NotificationItem;
import unnamed.NotificationListing;
import unnamed.NotificationClickListener;
import unnamed.NotificationsData;
import unnamed.PendingReadState;
import unnamed.ReadState;
import unnamed.SettingsCleaner;
import unnamed.DatabaseHelper;

public class ServerNotificationsActivity extends BaseMesActivity implements NotificationClickListener {
    static {
        DebugLog.makeLogTag("NotifAct");
    }

    public static class ServerNotificationsHeadlessFragment extends SessionFragment {
        public static final String TAG = DebugLog.makeLogTag("NotifHeadless");
        public NotificationsData state;
        /**
         * When true, onDataChanged shows the session's user again before redrawing.
         */
        public boolean reloadPending = false;

        public LoadState status = LoadState.NOT_EXECUTED;
        public NotificationLoadTask loadTask;
        /**
         * Only tearDownSession uses it here, where it is cancelled and its connection is closed.
         */
        public PrevSyncNotificationsTask fetchTask;

        @Override
        public final int getLoginExpiration() {
            // Reads the session built in onCreate, so it needs onCreate to have run.
            return state.session.settings.loginExpirationSeconds;
        }

        @Override
        public final void tearDownSession() {
            super.tearDownSession();
            cancelFetch();
            // Copied to a local so the null check and the later calls see the same task.
            PrevSyncNotificationsTask fetchTask = this.fetchTask;
            if(fetchTask != null) {
                // AsyncTask.cancel(false) does not interrupt the worker thread, so the HTTP
                // connection is also disconnected to end a request already in progress.
                fetchTask.cancel(false);
                HttpURLConnection connection = fetchTask.transport.connection;
                if (connection != null) connection.disconnect();
            }
        }

        public final void startFetch() {
            // Any previous load is cancelled first; the serial executor then runs queued loads one
            // after another.
            cancelFetch();
            loadTask = new NotificationLoadTask(this);
            loadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }

        public final void cancelFetch() {
            if(loadTask != null) {
                // notifyAll wakes any thread in wait() on userTargetsLock so it can notice the
                // cancel; Java requires that monitor to be held to notify.
                loadTask.cancel(false);
                synchronized (ServerNotificationsSync.userTargetsLock) {
                    ServerNotificationsSync.userTargetsLock.notifyAll();
                }
            }
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // getInt with no default yields 0 if userId is missing.
            int userId = getArguments().getInt("userId");

            NotificationsData state = new NotificationsData();
            // Only the user id is known here; the other session fields start as null and 0.
            state.session = new Session(userId, null, null, 0);
            this.state = state;
        }

        @Override
        public final void onPause() {
            // The load is cancelled on pause and started again in onPostResume.
            cancelFetch();
            super.onPause();
        }
    }

    public NotifListFragment contentFragment;
    public ServerNotificationsHeadlessFragment headlessFragment;

    @Override
    public final void onLoginStateChanged(boolean success) {
        // After a failed login no load is started, and only the progress indicator is refreshed.
        if(success) headlessFragment.startFetch();
        else contentFragment.updateProgressVisibility();
    }

    @Override
    public final void onDataChanged(boolean userChanged) {
        if (headlessFragment.reloadPending) showUser(headlessFragment.state.session.user);
        contentFragment.updateViews();
    }

    @Override
    public final SessionFragment getSessionState() {
        return headlessFragment;
    }

    public final void toggleReadState(int notificationId) {
        // An id not in the current listing leaves both the database and the screen untouched.
        NotificationItem item = headlessFragment.state.listing.itemsById.get(notificationId);
        if(item != null) {
            boolean markAsRead = !item.isRead;
            // The provider write takes a new DbVersion under DatabaseHelper.lock, so the next
            // notifications sync (which sends the versions after its last one) carries it.
            synchronized (DatabaseHelper.lock) {
                ContentValues registro = new ContentValues();
                registro.put("IsRead", markAsRead);
                registro.put("ReadTimestamp", TimeSync.getTime());
                registro.put("ReadDbVersion", DatabaseHelper.incrementActualDbVersion());
                registro.put("ReadSyncState", 1);
                ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
                // The where clause matches this notification and the current user, so only this
                // user's target row changes.
                contentResolver.update(IridayProvider.UriTarget.NOTIFICATION_TARGET_USERS.getUri(), registro, "NotificationId = " + notificationId + " AND UserId = " + getUserId(),null);
            }
            // The in-memory item and counter are changed after the database write to mirror it;
            // e.g. with 5 unread, marking an unread item read leaves 4.
            boolean wasRead = item.isRead;
            item.isRead = !wasRead;
            NotificationListing notifications = headlessFragment.state.listing;
            if(!wasRead) notifications.unreadCount--;
            else notifications.unreadCount++;
            contentFragment.updateViews();
            // Starts a notifications sync so the change is sent.
            new SettingsCleaner().syncNow();
        }
    }

    @Override
    public final void onDialogResult(int dialogReference, int result, Bundle args) {
        switch (dialogReference) {
            case 1:
                // Result 1 confirms the dialog: a PENDING read state for this user, covering
                // notifications up to the given id and showing time, is stored under
                // pendingReadsLock before the sync is started.
                if (result == 1) {
                    synchronized (ServerNotificationsSync.pendingReadsLock) {
                        PendingReadState stato = new PendingReadState();
                        stato.state = ReadState.PENDING;
                        stato.userId = getUserId();
                        stato.topNotificationId = args.getInt("notificationId");
                        stato.topShowingTimestamp = args.getLong("showingTimestamp");
                        ServerNotificationsSync.pendingReadStates.put(stato.userId, stato);
                        contentFragment.updateProgressVisibility();
                    }
                    new SettingsCleaner().syncNow();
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
        // Set under userTargetsLock, the same lock cancelFetch notifies on; a missing extra gives
        // 0.
        synchronized (ServerNotificationsSync.userTargetsLock) {
            ServerNotificationsSync.shownUserId = getIntent().getIntExtra("userId", 0);
        }

        setContentView(R.layout.activity_notifications);
        ColorIds.applyWindowInsets(findViewById(R.id.standardActivityHeaderLayout));
        enabled = false;

        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        bindViews();
        FragmentManager fm = getFragmentManager();
        headlessFragment = (ServerNotificationsHeadlessFragment) fm.findFragmentByTag("ServerNotificationsHeadless");

        if (headlessFragment == null) {
            headlessFragment = new ServerNotificationsHeadlessFragment();
            headlessFragment.setArguments(getIntent().getExtras());
            fm.beginTransaction()
                    .add(headlessFragment, "ServerNotificationsHeadless")
                    .commit();
        }

        if(savedInstanceState == null) {
            contentFragment = new NotifListFragment();
            fm.beginTransaction()
                    .add(R.id.container, contentFragment)
                    .commit();
        }
        else contentFragment = (NotifListFragment) fm.findFragmentById(R.id.container);
    }

    @Override
    public final void onDestroy() {
        synchronized (ServerNotificationsSync.userTargetsLock) {
            // Cleared only while it still holds this activity's user, so a value set meanwhile by
            // another screen for a different user is kept; equals on a null shownUserId is false.
            if (Integer.valueOf(getIntent().getIntExtra("userId", 0)).equals(ServerNotificationsSync.shownUserId)) {
                ServerNotificationsSync.shownUserId = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public final void onPostResume()
    {
        super.onPostResume();
        // The views are redrawn from the data already held before the new load starts.
        onDataChanged(true);
        headlessFragment.startFetch();
    }
}
