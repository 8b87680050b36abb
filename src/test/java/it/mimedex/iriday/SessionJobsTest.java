/*
 * Exercises the app's session flows end to end under Robolectric: first launch and device
 * registration, PIN login with clock-in and clock-out, attendance sync between tablets, the PIN
 * screen's icons, the expertise-area choice, local and advanced settings, the crash screen and the
 * change log. Each test seeds SharedPreferences and content-provider rows before building its
 * activity, because the screens read them while they are created. Tests that need a backend start
 * a stub server child process and keep it in the shared server field so tearDown can destroy it.
 * Background work is driven by await, which keeps draining the main looper until a condition
 * holds.
 */
package it.mimedex.iriday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;

import it.mimedex.iriday.mes.R;
import unnamed.DatabaseHelper;
import unnamed.LoginFragment;
import unnamed.LoadState;
import unnamed.PasswordEntryDialogFragment;

/** Launch, device registration, PIN login with attendance and main menu, local settings, crash screen, change log. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
    /**
     * Child process of the stub server for the current test, set by startServer or from
     * StubServerSupport; stays null in tests without a backend.
     */
    private Process server;

    /**
     * Runs both before and after each test: after, it stops the process; before, it resets the
     * static sync flags, which outlive test instances, so leftovers from any earlier test are
     * cleared.
     */
    @Before
    @After
    public void tearDown() {
        if (server != null) server.destroy();
        DatabaseHelper.primaSyncCache = null; // static: each test starts before its first sync
        MainSync.syncInProgress.set(false); // static: a sync another test queued never ran (no WorkManager here)
    }

    /** Starts stubs/server on a free port and returns its address. */
    private String startServer() throws Exception {
        // The script path is relative, so the process runs in the directory the tests were started
        // from.
        File dir = new File(System.getProperty("user.dir"));
        // Port 0 lets the script pick a free port; stderr is merged into stdout, so the first line
        // read may be an error line instead of the address.
        server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "0").directory(dir).redirectErrorStream(true).start();
        // Blocks until the server prints its first line; if the process exits first, line is null
        // and the next line throws.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        return line.substring(line.indexOf("http://"));
    }

    /** Runs the main looper until the condition holds (AsyncTasks work on background threads). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 800 rounds of 25 ms, about 20 seconds; each round runs the main-thread callbacks
        // that background tasks posted.
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // A final drain runs callbacks posted during the last check; the assertion then fails the
        // test on timeout.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** A device registered on the server earlier, as LoginTask leaves it. */
    private static void register(String url, String uuid) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST to the token endpoint.
        HttpURLConnection c = (HttpURLConnection) new URL(url + "/token").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // Form-encoded body; the device uuid is sent as client_id, so later tests can register
            // distinct devices.
            out.write(("grant_type=client_credentials&client_id=" + uuid + "&company_code=DEMO&username=admin&password=admin").getBytes(StandardCharsets.UTF_8));
        }
        // Reading the status code sends the request and waits for the reply.
        assertEquals(200, c.getResponseCode());
        // commit writes synchronously, so the activity built next reads the address and device
        // uuid.
        prefs("authPrefs").edit().putString("apiUrl", url).putString("deviceUuid", uuid).commit();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void fill(LoginFragment form, String server, String company, String user, String password) {
        // The custom-server box is checked before the address is typed; the registration test
        // later expects isapiUrlCustom to be stored as true.
        form.customServerCheck.setChecked(true);
        form.serverEdit.setText(server);
        form.companyCodeEdit.setText(company);
        form.usernameEdit.setText(user);
        form.passwordEdit.setText(password);
        // The click runs the form's own validation; only a valid form starts a request.
        form.loginButton.performClick();
    }

    @Test
    public void launchOpensRegistrationThenSyncsAndOpensThePin() throws Exception {
        String url = startServer();
        // Granting the splash's required permissions keeps it from stopping at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SplashBaseActivity.requiredPermissions);

        // No registered device: the registration form, for request 1001.
        SplashScreenActivity first = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // peek leaves the intent in place for the get on the next line.
        await(() -> shadowOf(first).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The registration form is started for result with request code 1001, so the splash
        // receives its outcome.
        assertEquals(1001, login.requestCode);

        // A registered device: token, first sync from the server, then the PIN screen.
        register(url, "dev-launch");
        // A new splash instance is built after register so that its setup reads the stored
        // credentials.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // By the time the headless fragment reaches SYNC, the token has been stored, as the next
        // assertion checks.
        await(() -> splash.headlessFragment.state == SplashScreenState.SYNC);
        assertNotNull(prefs("authPrefs").getString("token", null));
        // The worker is run directly on the test thread; Runnable::run as the background executor
        // runs any task handed to it inline, and the run attempt count is 0.
        new MainSyncWorker(splash, new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null)).doWork();
        // The splash finishes once it has started the PIN screen.
        await(splash::isFinishing);
        assertEquals(PinActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Here the selection is a whole SELECT statement sent through the raw-query URI; it shows
        // that the sync wrote the server's users into tUsers.
        try (Cursor c = splash.getContentResolver().query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null,
                "SELECT Badge FROM tUsers WHERE FirstName = 'Mario'", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("1111", c.getString(0));
        }
    }

    @Test
    public void registrationStoresTheDeviceCredentials() throws Exception {
        String url = startServer();
        // setup takes the activity through create, start and resume, so the login fragment's views
        // exist.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = c.get();
        LoginFragment form = activity.loginFragment;

        // An empty field is refused by the form: no request starts.
        fill(form, url, "DEMO", "admin", "");
        assertNotNull(form.passwordEdit.getError());
        // The button stays enabled, which shows validation stopped the form before any request
        // disabled it.
        assertTrue(form.loginButton.isEnabled());

        // A wrong password shows the server's error and brings the form back.
        fill(form, url, "DEMO", "admin", "wrong");
        // The failure dialog carries the server's message in its arguments under the key
        // "messaggio".
        await(() -> activity.getFragmentManager().findFragmentByTag("InsuccessoDialogFragment") != null);
        assertEquals("Nome utente o password errati",
                activity.getFragmentManager().findFragmentByTag("InsuccessoDialogFragment").getArguments().getString("messaggio"));
        // A failed login stores no token.
        assertNull(prefs("authPrefs").getString("token", null));

        fill(form, url, "DEMO", "admin", "admin");
        // On success the activity finishes with RESULT_OK, the result the splash's request 1001
        // waits for.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SharedPreferences auth = prefs("authPrefs");
        assertEquals(url, auth.getString("apiUrl", null));
        assertTrue(auth.getBoolean("isapiUrlCustom", false));
        assertNotNull(auth.getString("token", null));
        assertNotNull(auth.getString("deviceUuid", null));
        assertEquals("DEMO", auth.getString("companyCode", null));
        assertEquals("Officine Demo Srl", auth.getString("companyName", null));
        // The expiration is stored as a long, which must be greater than zero.
        assertTrue(auth.getLong("tokenExpiration", 0) > 0);
    }

    private static void typePin(Fragment keypad, String pin) {
        // Each keypad key is looked up by a tag equal to its Character; findViewWithTag compares
        // with equals, so a key tagged with the String "1" would not match '1'.
        for (char ch : pin.toCharArray()) {
            keypad.getView().findViewWithTag(ch).performClick();
        }
    }

    @Test
    public void pinLoginClocksInAndOpensTheMainMenu() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ContentValues user = new ContentValues();
        // Id 7 and badge 1111: the PIN typed below matches the badge, and the attendance queries
        // select UserId 7.
        user.put("_id", 7);
        user.put("FirstName", "Mario");
        user.put("LastName", "Rossi");
        user.put("Badge", "1111");
        user.put("IsDisabled", 0);
        app.getContentResolver().insert(IridayProvider.UriTarget.USERS.getUri(), user);
        // A PIN length of 4 makes the keypad submit after four keys; attendance mode 0 is the mode
        // this flow runs in.
        prefs("settingPrefs").edit().putInt("pinLenght", 4).putInt("mesAttendanceMode", 0).commit();
        prefs("timePrefs").edit().putBoolean("statusOk", true).commit();

        PinActivity activity = Robolectric.buildActivity(PinActivity.class).setup().get();
        // Draining the looper attaches the keypad fragment's view before typePin looks up its
        // keys.
        shadowOf(Looper.getMainLooper()).idle();

        // A wrong PIN is refused.
        typePin(activity.keypadFragment, "9999");
        await(() -> activity.getFragmentManager().findFragmentByTag("PinNotValidDialogFragment") != null);
        // After the refusal no user is set on the session.
        assertNull(activity.pinController.session.user);

        typePin(activity.keypadFragment, "1111");
        await(() -> activity.getFragmentManager().findFragmentByTag("PinPromptFragment") != null);
        // The session user is now the inserted row, id 7.
        assertEquals(7, activity.pinController.session.user.id);
        Fragment prompt = activity.getFragmentManager().findFragmentByTag("PinPromptFragment");
        assertEquals("Mario", ((TextView) prompt.getView().findViewById(R.id.nomeUtenteNoPhotoTV)).getText().toString());

        // Clock in: an open attendance row for the user.
        prompt.getView().findViewById(R.id.loginButton).performClick();
        // busy is cleared once the clock-in work has finished.
        await(() -> !activity.pinController.busy);
        try (Cursor cr = app.getContentResolver().query(IridayProvider.UriTarget.ATTENDANCES.getUri(),
                new String[]{"ExitTimestamp"}, "UserId = 7", null, null)) {
            // Exactly one row with no exit time means one open attendance.
            assertEquals(1, cr.getCount());
            cr.moveToFirst();
            assertTrue(cr.isNull(0));
        }

        // Main menu: ACTIVITIES opens the work lists for the user.
        prompt.getView().findViewWithTag(unnamed.MainMenuItem.ACTIVITIES).performClick();
        // The shadow records the started intent without launching the work screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LavoriActivity.class.getName(), next.getComponent().getClassName());
        // The user id is passed as an extra, with -1 as the default if it is missing.
        assertEquals(7, next.getIntExtra("userId", -1));

        // Clock out: the open row gets its exit time.
        prompt.getView().findViewById(R.id.logoutButton).performClick();
        await(() -> !activity.pinController.busy);
        try (Cursor cr = app.getContentResolver().query(IridayProvider.UriTarget.ATTENDANCES.getUri(),
                new String[]{"ExitTimestamp"}, "UserId = 7", null, null)) {
            // Still one row, now with an exit time, so clock-out updated the open row instead of
            // adding another.
            assertTrue(cr.moveToFirst() && !cr.isNull(0) && cr.getCount() == 1);
        }
    }

    /** A user who clocked in and out on another tablet is not open here after this tablet's sync; one still in is. */
    @Test
    public void attendanceClosedOnAnotherTabletIsNotOpenHere() throws Exception {
        // The returned process is kept in server so that tearDown destroys it.
        server = StubServerSupport.start();
        String token = StubServerSupport.register(StubServerSupport.url(), "dev-other");
        // One hour ago in milliseconds; user 1's exit comes 60000 ms, one minute, after entry.
        long t = System.currentTimeMillis() - 3600000;
        // Posted as the other device: user 1 has entry and exit, user 2 an entry only.
        StubServerSupport.post(StubServerSupport.url() + "/api/raccoltadatisync2", "{\"attendances\": {\"1\": [{\"entryTimestamp\": " + t + ", \"exitTimestamp\": " + (t + 60000) + "}],"
                + " \"2\": [{\"entryTimestamp\": " + t + "}]}}", token);

        // This tablet then syncs and receives both users' attendances.
        StubServerSupport.sync();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(IridayProvider.UriTarget.ATTENDANCES.getUri(),
                new String[]{"UserId"}, "ExitTimestamp IS NULL", null, null)) {
            // Exactly one open row after the sync, belonging to user 2.
            assertTrue(c.getCount() == 1 && c.moveToFirst());
            assertEquals(2, c.getInt(0));
        }
    }

    /** The PIN screen's Play services icon shows the services' state (no Play services here: tinted dark orange). */
    @Test
    public void pinScreenTintsThePlayServicesIcon() {
        // Only the PIN length is set; the activity is built with no server and no user.
        prefs("settingPrefs").edit().putInt("pinLenght", 4).commit();
        PinActivity activity = Robolectric.buildActivity(PinActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ImageView icon = activity.findViewById(R.id.googlePlayServicesIV);
        assertEquals(android.view.View.VISIBLE, icon.getVisibility());
        // PorterDuffColorFilter compares by color and mode, so the icon's filter must match dark
        // orange with SRC_ATOP.
        assertEquals(new android.graphics.PorterDuffColorFilter(activity.getColor(R.color.arancione_scuro),
                android.graphics.PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());
    }

    /** After a sync, the PIN screen's sync icon opens the sync dialog with the main sync's outcome. */
    @Test
    public void pinSyncIconShowsTheSyncOutcome() throws Exception {
        // The stub server has already completed a main sync when the PIN screen opens.
        server = StubServerSupport.startAndSync();
        PinActivity activity = Robolectric.buildActivity(PinActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.syncIV).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View main = activity.syncDialogFragment.mainSyncBlock;
        assertEquals(activity.getString(R.string.sync_dialog_title_successo), ((TextView) main.findViewById(R.id.esitoTV)).getText().toString());
        // After a successful sync the last-attempt value is hidden.
        assertEquals(android.view.View.GONE, main.findViewById(R.id.lastSyncAttemptValue).getVisibility());
    }

    /** A user with two expertise areas picks one on the prompt; the choice is stored and shown. */
    @Test
    public void pinPromptChoosesTheExpertiseArea() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        insert(IridayProvider.UriTarget.USERS, "_id", 7, "FirstName", "Mario", "LastName", "Rossi", "Badge", "1111", "IsDisabled", 0);
        // Three areas exist, but only areas 1 and 2 are linked to the user below; area 1 is
        // flagged as main.
        insert(IridayProvider.UriTarget.EXPERTISE_AREAS, "_id", 1, "Code", "MECC");
        insert(IridayProvider.UriTarget.EXPERTISE_AREAS, "_id", 2, "Code", "ELETT");
        insert(IridayProvider.UriTarget.EXPERTISE_AREAS, "_id", 3, "Code", "IDR");
        insert(IridayProvider.UriTarget.USER_EXPERTISE_AREAS, "UserId", 7, "ExpertiseAreaId", 1, "IsMain", 1);
        insert(IridayProvider.UriTarget.USER_EXPERTISE_AREAS, "UserId", 7, "ExpertiseAreaId", 2, "IsMain", 0);
        prefs("settingPrefs").edit().putInt("pinLenght", 4).putInt("mesAttendanceMode", 0).commit();
        prefs("timePrefs").edit().putBoolean("statusOk", true).commit();

        PinActivity activity = Robolectric.buildActivity(PinActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        typePin(activity.keypadFragment, "1111");
        await(() -> activity.getFragmentManager().findFragmentByTag("PinPromptFragment") != null);
        Fragment prompt = activity.getFragmentManager().findFragmentByTag("PinPromptFragment");
        // The menu data holds the user's two linked areas.
        assertEquals(2, activity.pinController.pinState.menuData.details.items.size());
        TextView area = prompt.getView().findViewById(R.id.expertiseAreaValueTV);
        // The value shows dashes until a choice is stored, even though area 1 is flagged as main.
        assertEquals("-------", area.getText().toString());

        area.performClick();
        await(() -> activity.getFragmentManager().findFragmentByTag("ExpertiseAreaSelectDialogFragment") != null);
        ExpertiseAreaDialogFragment dialog = (ExpertiseAreaDialogFragment) activity.getFragmentManager().findFragmentByTag("ExpertiseAreaSelectDialogFragment");
        // The dialog loads its rows in the background; three rows are the two linked areas plus
        // the empty choice.
        await(() -> dialog.loaded && dialog.adapter.getItemCount() == 3);
        // A RecyclerView creates its child rows only after measure and layout; without this,
        // getChildAt returns null.
        layout(dialog.areaList);
        // Row 1 is ELETT, area id 2, which the query below expects.
        dialog.areaList.getChildAt(1).performClick(); // rows: none, ELETT, MECC (by code)

        try (Cursor c = app.getContentResolver().query(IridayProvider.UriTarget.USER_EXPERTISE_AREA_SELECTED.getUri(),
                new String[]{"ExpertiseAreaId"}, "UserId = 7", null, null)) {
            // One selection row for user 7, holding area 2.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(2, c.getInt(0));
        }
        // The label is updated asynchronously after the choice is stored.
        await(() -> "ELETT".equals(area.getText().toString()));
    }

    /**
     * The arguments alternate column name and value; an odd count makes pairs[i + 1] go out of
     * bounds.
     */
    private static void insert(IridayProvider.UriTarget target, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            // Integer values are stored as integers, and anything else is cast to String, so any
            // other type throws ClassCastException.
            if (pairs[i + 1] instanceof Integer) values.put((String) pairs[i], (Integer) pairs[i + 1]);
            else values.put((String) pairs[i], (String) pairs[i + 1]);
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(target.getUri(), values);
    }

    private static void layout(RecyclerView view) {
        // Spec 0 is UNSPECIFIED with size 0; the fixed 800 by 1600 bounds then give the list room
        // to lay out all its rows.
        view.measure(0, 0);
        view.layout(0, 0, 800, 1600);
    }

    @Test
    public void advancedSettingsNeedTheirPassword() {
        // Store management is enabled before the activity is created, so the main page builds with
        // the store settings visible.
        RuntimeEnvironment.getApplication().getSharedPreferences("settingPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("mesEnableStoreManagement", true).commit();
        LocalSettingsActivity activity = Robolectric.buildActivity(LocalSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The main settings page is the fragment in the container.
        SetMainFragment main = (SetMainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull(main.findPreference("boundMachine"));
        // the company's store management shows the store settings
        assertTrue(main.findPreference("storeMovements").isVisible());

        // The click handler is called directly with the preference, which opens the password
        // dialog.
        main.onPreferenceClick(main.findPreference("advancedSettingsOpen"));
        shadowOf(Looper.getMainLooper()).idle();
        PasswordEntryDialogFragment dialog = (PasswordEntryDialogFragment) activity.getFragmentManager().findFragmentByTag("PasswordEntryDialogFragment");
        dialog.passwordEditText.setText("not the password");
        // The handler is called with a null view; this test relies on it reading only the password
        // field.
        dialog.onClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        // A wrong password sets an error on the field, and the container keeps the main page.
        assertNotNull(dialog.passwordEditText.getError());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SetMainFragment);
        // The administrator's password (README) opens the advanced page
        dialog.passwordEditText.setText("iriday-admin");
        dialog.onClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The right password replaces the container's fragment with the advanced page.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof unnamed.AdvancedSettingsFragment);
    }

    @Test
    public void crashScreenRestartsFromTheSplash() {
        CrashActivity activity = Robolectric.buildActivity(CrashActivity.class).setup().get();
        activity.findViewById(R.id.okButton).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The class is compared by name, as a string.
        assertEquals("it.mimedex.iriday.SplashScreenActivity", next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the restart drop the back stack, so the splash starts a
        // fresh task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changeLogListsBothFilesNewestFirst() {
        // A plain Activity is enough as host, because the dialog only needs a fragment manager.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChangeLogDialogFragment dialog = new ChangeLogDialogFragment();
        dialog.show(host.getFragmentManager(), "ChangeLog");
        shadowOf(Looper.getMainLooper()).idle();
        ChangeLogAdapter adapter = (ChangeLogAdapter) dialog.changeLogView.getAdapter();
        // title, 6.11.0 with two changes, 6.10.0 with one change
        assertEquals(6, adapter.getItemCount());
        // Positions: 0 is the title, 1 the 6.11.0 header, 2 and 3 its changes, 4 the 6.10.0
        // header, 5 its change.
        assertEquals("6.11.0", adapter.items.get(1).version);
        assertEquals("6.10.0", adapter.items.get(4).version);
        // The holder is created with the view type of position 2 and bound by hand, so the list
        // needs no layout.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(dialog.changeLogView, adapter.getItemViewType(2));
        adapter.bindViewHolder(holder, 2);
        assertEquals("Maven build with Robolectric tests", ((TextView) holder.itemView.findViewById(R.id.contentTV)).getText().toString());
    }

    /** The PIN screen after the first sync from stubs/server. */
    private PinActivity pinScreenAfterSync() throws Exception {
        server = StubServerSupport.startAndSync();
        // statusOk is set after the sync, so the PIN screen built next reads it.
        prefs("timePrefs").edit().putBoolean("statusOk", true).commit();
        PinActivity activity = Robolectric.buildActivity(PinActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Types the PIN and returns the prompt it opens. */
    private static Fragment login(PinActivity activity, String pin) throws Exception {
        typePin(activity.keypadFragment, pin);
        // Login opens the prompt asynchronously, so the lookup waits for its tag.
        await(() -> activity.getFragmentManager().findFragmentByTag("PinPromptFragment") != null);
        return activity.getFragmentManager().findFragmentByTag("PinPromptFragment");
    }

    /** The keypad takes its length from the synced settings (badgeLength), so a seed user's 4-digit PIN logs in. */
    @Test
    public void syncedBadgeLengthLetsAFourDigitPinLogIn() throws Exception {
        PinActivity activity = pinScreenAfterSync();
        login(activity, "2222");
        // Badge 2222 belongs to user 2 in the synced data.
        assertEquals(2, activity.pinController.session.user.id);
    }

    /** The main menu's work list opens at the synced navigation start (11: the customer orders). */
    @Test
    public void mainMenuWorkListOpensAtTheSyncedNavigationStart() throws Exception {
        PinActivity activity = pinScreenAfterSync();
        // This is written after the PIN screen was created, so the work-list start is read when
        // the menu item is clicked.
        prefs("settingPrefs").edit().putInt("articleStagesNavigationStart", 11).commit(); // as the sync stores it (the seed has 3, the stages)
        login(activity, "1111").getView().findViewWithTag(unnamed.MainMenuItem.ACTIVITIES).performClick();
        assertEquals(unnamed.NavigationType.CUSTOMER_ORDERS_TO_PRODUCTION_ORDERS_TO_ARTICLE_STAGES,
                shadowOf(activity).getNextStartedActivity().getSerializableExtra("navigation"));
    }

    /** The work screen's session user carries the user's names (the work details get them). */
    @Test
    public void workScreenUserCarriesTheNames() throws Exception {
        server = StubServerSupport.startAndSync();
        // The extras the work screen reads; user 1 is a synced user, and loginExpiration is 0.
        Intent work = new Intent(RuntimeEnvironment.getApplication(), LavoriActivity.class).putExtra("userId", 1)
                .putExtra("navigationPath", unnamed.NavigationPath.DEFAULT).putExtra("navigation", unnamed.NavigationType.ARTICLE_STAGES)
                .putExtra("mesMode", unnamed.MesMode.REAL_TIME).putExtra("loginExpiration", 0);
        LavoriActivity lavori = Robolectric.buildActivity(LavoriActivity.class, work).setup().get();
        // 7 is passed as the job whose details are opened.
        lavori.openJobDetails(7);
        Intent details = shadowOf(lavori).getNextStartedActivity();
        // The names come from the synced row of user 1.
        assertEquals("Mario", details.getStringExtra("nomeUtente"));
        assertEquals("Rossi", details.getStringExtra("cognomeUtente"));
    }

    /** Credentials update left with Back before the server answers: the late answer must not crash the app. */
    @Test
    public void registrationLeftBeforeTheAnswerDoesNotCrash() throws Exception {
        // With the first sync marked as done, the login screen opens as it does for a device
        // already set up.
        prefs("syncSharedPrefs").edit().putBoolean("primaSyncEffettuata", true).commit();
        // A socket bound to a free port that never accepts or answers, so the request stays
        // pending.
        try (java.net.ServerSocket slowServer = new java.net.ServerSocket(0)) {
            ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
            LoginActivity.LoginHeadlessFragment headless = c.get().headlessFragment;
            fill(c.get().loginFragment, "http://127.0.0.1:" + slowServer.getLocalPort(), "DEMO", "admin", "admin");
            // Back is pressed and the activity is destroyed before any answer arrives.
            c.get().onBackPressed();
            c.pause().stop().destroy();
            slowServer.close(); // the answer never comes: the request ends with an error
            // The wake lock is released once the request ends with its error, which shows that its
            // completion ran after the activity was gone.
            await(() -> !headless.wakeLock.isHeld());
        }
    }

    /** A rotation on the advanced settings page keeps the user on that page. */
    @Test
    public void advancedSettingsPageSurvivesARotation() {
        ActivityController<LocalSettingsActivity> c = Robolectric.buildActivity(LocalSettingsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SetMainFragment main = (SetMainFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.container);
        main.onPreferenceClick(main.findPreference("advancedSettingsOpen"));
        shadowOf(Looper.getMainLooper()).idle();
        PasswordEntryDialogFragment dialog = (PasswordEntryDialogFragment) c.get().getFragmentManager().findFragmentByTag("PasswordEntryDialogFragment");
        dialog.passwordEditText.setText("iriday-admin");
        dialog.onClick(null);
        shadowOf(Looper.getMainLooper()).idle();

        // recreate simulates a configuration change such as a rotation; the container must come
        // back with the advanced page.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof unnamed.AdvancedSettingsFragment);
    }

    /** A user with one main-menu action gets cancel once, in the grid, also when the prompt is resumed while its check still runs. */
    @Test
    public void pinPromptOffersCancelOnceAfterAResume() throws Exception {
        insert(IridayProvider.UriTarget.USERS, "_id", 7, "FirstName", "Mario", "LastName", "Rossi", "Badge", "1111", "IsDisabled", 0);
        // Disabling shipmentscheck leaves this user with one main-menu action.
        prefs("settingPrefs").edit().putInt("pinLenght", 4).putInt("mesAttendanceMode", 0).putString("mesMainMenuDisabledChoices", "shipmentscheck").commit();
        prefs("timePrefs").edit().putBoolean("statusOk", true).commit();
        ActivityController<PinActivity> c = Robolectric.buildActivity(PinActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment prompt = login(c.get(), "1111");
        // background loads wait until released, so the prompt's check is still running after the resume
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(new org.robolectric.android.util.concurrent.PausedExecutorService());
        // Pause and resume restart the prompt's check while the earlier one has already run.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel appears once in the menu grid, while the separate right and cancel buttons stay
        // hidden.
        assertNotNull(((android.view.ViewGroup) prompt.getView().findViewById(R.id.menuLL)).findViewWithTag(unnamed.MainMenuItem.ANNULLA));
        assertEquals(android.view.View.GONE, prompt.getView().findViewById(R.id.rightSmallButton).getVisibility());
        assertEquals(android.view.View.GONE, prompt.getView().findViewById(R.id.annullaButton).getVisibility());
    }
}
