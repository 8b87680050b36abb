/*
 * Runs a PIN or badge lookup off the main thread and publishes the outcome to a PinController. The
 * constructor registers the task as the controller's loginTask. doInBackground finds the user id
 * and fills the task's own user, attendance, session and menu objects. onPostExecute, on the main
 * thread, copies these into the controller's session and pinState and then asks the current
 * BasePinActivity to handle the pending PIN. The static loaders read the content provider and
 * settingPrefs and use no instance state, so they can be called on their own.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashSet;

import it.mimedex.iriday.BasePinActivity;
import it.mimedex.iriday.ErrorLogger;
import it.mimedex.iriday.IridayProvider;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.Settings;
import it.mimedex.iriday.UserInfo;

/**
 * Looks up the user of a typed PIN (the users' Badge column) or of a badge read by the reader
 * (BadgeHw), among the users the sync stored, and loads what the PIN prompt needs: attendance,
 * menu and login settings. The result is handed to the activity through handlePendingPin; an
 * unknown code leaves the session without user, which the activity shows as an invalid PIN.
 */
public final class PinValidationTask extends AsyncTask<String, Void, Integer> {

    /** An attendance left open longer than this (14 hours) counts as closed. */
    public static final long OPEN_ATTENDANCE_MS = 50400000L;

    /**
     * The controller the result is written to; this task writes to it only from onPostExecute and
     * onCancelled.
     */
    public final PinController controller;
    /**
     * True for a PIN typed on the keypad, matched against Badge; false for a code from the badge
     * reader, matched against BadgeHw.
     */
    public final boolean fromLogin;
    public final String code;

    /**
     * Filled by doInBackground only when a user matches; otherwise it stays null and is never
     * copied.
     */
    public UserInfo user;
    public AttendanceStatus attendanceStatus;
    /**
     * Scratch objects filled in the background and later copied member by member into the
     * controller's own session and pin state, so this task writes the controller's objects only on
     * the main thread.
     */
    public final PinController.Session session = new PinController.Session();
    public final PinController.MenuData menuData = new PinController.MenuData();

    public PinValidationTask(PinController controller, boolean fromLogin, String code) {
        this.controller = controller;
        this.fromLogin = fromLogin;
        this.code = code;
        // Registers the task with the controller as soon as it is built, before it runs.
        controller.loginTask = this;
    }

    @Override
    public Integer doInBackground(String... params) {
        ContentResolver resolver = MyApplication.appContext.getContentResolver();
        String column = fromLogin ? "Badge" : "BadgeHw";
        Integer userId = null;
        // Only enabled users match (IsDisabled = 0), and the code is bound as an argument rather
        // than put into the SQL. If several rows match, the first row the cursor returns wins.
        Cursor c = resolver.query(IridayProvider.UriTarget.USERS.getUri(), new String[]{"_id"},
                column + " = ? AND IsDisabled = 0", new String[]{code}, null);
        try {
            if (c != null && c.moveToNext()) {
                userId = c.getInt(0);
            }
        } finally {
            if (c != null) c.close();
        }
        // With no match nothing else is loaded and null is returned, which onPostExecute treats as
        // an unknown code.
        if (userId != null) {
            attendanceStatus = loadAttendanceStatus(userId);
            user = new UserInfo(userId);
            // The names come from the lookup that loaded the attendance, so no second user query
            // is needed.
            user.firstName = attendanceStatus.name;
            user.lastName = attendanceStatus.surname;
            // Fills the task's scratch session and menu, not the controller's.
            loadSettings(session, menuData);
            menuData.details = PinController.ExpertiseState.load(userId);
            // Short pause before finishing, only for a typed PIN that matched
            if (fromLogin) {
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    // An interrupted pause is passed to ErrorLogger, and the lookup result is
                    // still returned.
                    ErrorLogger.saveException(e, true);
                }
            }
        }
        return userId;
    }

    @Override
    public void onPostExecute(Integer userId) {
        // running is cleared on every completion, matched or not; onCancelled does the same for a
        // cancelled task.
        controller.running = false;
        controller.pinValid = fromLogin;
        if (userId != null) {
            controller.session.user = user;
            // Values are copied into the controller's existing profile, session and pinState
            // objects instead of replacing those objects, so every other reference to them sees
            // the new values.
            controller.session.profile.loginExpiration = session.profile.loginExpiration;
            controller.session.profile.deferredSync = session.profile.deferredSync;
            controller.session.attendanceMode = session.attendanceMode;
            controller.session.navigation = session.navigation;
            controller.pinState.attendanceStatus = attendanceStatus;
            controller.pinState.menuData.availableActions = menuData.availableActions;
            controller.pinState.menuData.extraActions = menuData.extraActions;
            controller.pinState.menuData.details = menuData.details;
            // The timeout restarts only when a user matched.
            controller.restartTimeout();
        }
        // The flag is raised in both cases. The activity is called directly only when it is a
        // BasePinActivity; otherwise handlePending stays set for whoever checks it.
        controller.handlePending = true;
        if (controller.getActivity() instanceof BasePinActivity) {
            ((BasePinActivity) controller.getActivity()).handlePendingPin();
        }
    }

    @Override
    public void onCancelled(Integer userId) {
        // A cancelled task only clears running, so no user, settings or pending flag reach the
        // controller.
        controller.running = false;
    }

    /** The user's names and the state of the latest attendance. */
    public static AttendanceStatus loadAttendanceStatus(int userId) {
        ContentResolver resolver = MyApplication.appContext.getContentResolver();
        String[] args = {Integer.toString(userId)};
        AttendanceStatus status = new AttendanceStatus(userId);
        Cursor c = resolver.query(IridayProvider.UriTarget.USERS.getUri(), new String[]{"FirstName", "LastName"},
                "_id = ?", args, null);
        try {
            if (c != null && c.moveToNext()) {
                status.name = c.getString(0);
                status.surname = c.getString(1);
            }
        } finally {
            if (c != null) c.close();
        }
        // The latest attendance is the first row by EntryTimestamp descending, with the row count
        // capped through a limit query parameter on the URI.
        Uri latest = IridayProvider.UriTarget.ATTENDANCES.getUri().buildUpon().appendQueryParameter("limit", "1").build();
        c = resolver.query(latest, new String[]{"EntryTimestamp", "ExitTimestamp"}, "UserId = ?", args, "EntryTimestamp DESC");
        try {
            // It counts as open only if ExitTimestamp is null and it started less than
            // OPEN_ATTENDANCE_MS ago by TimeSync's clock. Example: an entry 10 h ago gives
            // 36,000,000 < 50,400,000, so recorded is set and recordedAt = entry. An entry 15 h
            // ago gives 54,000,000, so status stays as built, as it does when there is no
            // attendance row.
            if (c != null && c.moveToNext() && c.isNull(1)) {
                long entry = c.getLong(0);
                if (TimeSync.getTime() - entry < OPEN_ATTENDANCE_MS) {
                    status.recorded = true;
                    status.recordedAt = entry;
                }
            }
        } finally {
            if (c != null) c.close();
        }
        return status;
    }

    /**
     * Login settings from the synced "settingPrefs", and the menu: the allowed choices, the pinned
     * ones ("mesMainMenuChoices", else the first four) on the prompt, the others behind MORE.
     */
    public static void loadSettings(PinController.Session session, PinController.MenuData menuData) {
        SharedPreferences sp = MyApplication.appContext.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE);
        // These defaults apply when the sync has stored no value: 60 for the login expiration and
        // no deferred insert.
        session.profile.loginExpiration = sp.getInt("mesLoginExpiration", 60);
        session.profile.deferredSync = sp.getBoolean("mesDeferredInsert", false);
        int mode = sp.getInt("mesAttendanceMode", Settings.AttendanceMode.getDefault().ordinal());
        // A stored ordinal that is not admitted is ignored, and session.attendanceMode keeps
        // whatever it held.
        if (Settings.AttendanceMode.isAdmittedValue(mode)) {
            session.attendanceMode = Settings.AttendanceMode.values()[mode];
        }
        session.navigation = NavigationType.getEnum(sp.getInt("articleStagesNavigationStart", NavigationType.DEFAULT.getId()));

        // These items never become menu choices: the ones the settings disable, plus LOGOUT,
        // ANNULLA, MORE and HOME.
        HashSet<MainMenuItem> excluded = new HashSet<>();
        ArrayList<MainMenuItem> disabled = MainMenuItem.getListFromSettingString(sp.getString("mesMainMenuDisabledChoices", null));
        if (disabled != null) excluded.addAll(disabled);
        excluded.add(MainMenuItem.LOGOUT);
        excluded.add(MainMenuItem.ANNULLA);
        excluded.add(MainMenuItem.MORE);
        excluded.add(MainMenuItem.HOME);
        ContentResolver resolver = MyApplication.appContext.getContentResolver();
        // The other inputs gate choices by feature: deferred insert, whether any machine or
        // machine maintenance rows exist, and the store management and tickets switches.
        ArrayList<MainMenuItem> allowed = MainMenuItem.getAllowedChoicesList(excluded, session.profile.deferredSync,
                hasRows(resolver, IridayProvider.UriTarget.MACHINES_WRAP.getUri()),
                sp.getBoolean("mesEnableStoreManagement", false),
                hasRows(resolver, IridayProvider.UriTarget.MAINTENANCE_FOR_MACHINES.getUri()),
                sp.getBoolean("mesEnableTickets", false));

        ArrayList<MainMenuItem> pinned = MainMenuItem.getListFromSettingString(sp.getString("mesMainMenuChoices", null));
        // Pinned items come first, in their stored order. Items that are not allowed and
        // duplicates are skipped, and adding stops once MAIN_MENU_PINNED_CHOICES_NUM is reached.
        if (pinned != null) {
            for (MainMenuItem item : pinned) {
                if (allowed.contains(item) && !menuData.availableActions.contains(item)
                        && menuData.availableActions.size() < MainMenuItem.MAIN_MENU_PINNED_CHOICES_NUM) {
                    menuData.availableActions.add(item);
                }
            }
        }
        // Free slots are filled from allowed in its order, and every remaining item goes to
        // extraActions. Example with 4 slots: allowed A,B,C,D,E,F and pinned E,X,A (X not allowed)
        // give available E,A,B,C and extra D,F.
        for (MainMenuItem item : allowed) {
            if (menuData.availableActions.contains(item)) continue;
            if (menuData.availableActions.size() < MainMenuItem.MAIN_MENU_PINNED_CHOICES_NUM) {
                menuData.availableActions.add(item);
            } else {
                menuData.extraActions.add(item);
            }
        }
    }

    public static boolean hasRows(ContentResolver resolver, Uri uri) {
        // A null projection and a limit of 1 keep the probe to at most one row, and true means the
        // table has any row. The cursor is closed in finally even though the try block returns.
        Cursor c = resolver.query(uri.buildUpon().appendQueryParameter("limit", "1").build(), null, null, null, null);
        try {
            return c != null && c.moveToNext();
        } finally {
            if (c != null) c.close();
        }
    }
}
