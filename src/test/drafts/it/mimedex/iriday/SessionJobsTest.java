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
import androidx.test.core.app.ApplicationProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import it.mimedex.iriday.mes.R;
import unnamed.LoginFragment;
import unnamed.LoadState;
import unnamed.PasswordEntryDialogFragment;

/** Device registration, PIN login with attendance and main menu, local settings, crash screen, change log. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
    private Process server;

    @After
    public void tearDown() {
        if (server != null) server.destroy();
    }

    /** Starts stubs/server on a free port and returns its address. */
    private String startServer() throws Exception {
        File dir = new File(System.getProperty("user.dir"));
        server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "0").directory(dir).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        return line.substring(line.indexOf("http://"));
    }

    /** Runs the main looper until the condition holds (AsyncTasks work on background threads). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private static SharedPreferences prefs(String name) {
        return ApplicationProvider.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void fill(LoginFragment form, String server, String company, String user, String password) {
        form.customServerCheck.setChecked(true);
        form.serverEdit.setText(server);
        form.companyCodeEdit.setText(company);
        form.usernameEdit.setText(user);
        form.passwordEdit.setText(password);
        form.loginButton.performClick();
    }

    @Test
    public void registrationStoresTheDeviceCredentials() throws Exception {
        String url = startServer();
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = c.get();
        LoginFragment form = activity.loginFragment;

        // An empty field is refused by the form: no request starts.
        fill(form, url, "DEMO", "admin", "");
        assertNotNull(form.passwordEdit.getError());
        assertTrue(form.loginButton.isEnabled());

        // A wrong password shows the server's error and brings the form back.
        fill(form, url, "DEMO", "admin", "wrong");
        await(() -> activity.getFragmentManager().findFragmentByTag("InsuccessoDialogFragment") != null);
        assertEquals("Nome utente o password errati",
                activity.getFragmentManager().findFragmentByTag("InsuccessoDialogFragment").getArguments().getString("messaggio"));
        assertNull(prefs("authPrefs").getString("token", null));

        fill(form, url, "DEMO", "admin", "admin");
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SharedPreferences auth = prefs("authPrefs");
        assertEquals(url, auth.getString("apiUrl", null));
        assertTrue(auth.getBoolean("isapiUrlCustom", false));
        assertNotNull(auth.getString("token", null));
        assertNotNull(auth.getString("deviceUuid", null));
        assertEquals("DEMO", auth.getString("companyCode", null));
        assertEquals("Officine Demo Srl", auth.getString("companyName", null));
        assertTrue(auth.getLong("tokenExpiration", 0) > 0);
    }

    private static void typePin(Fragment keypad, String pin) {
        for (char ch : pin.toCharArray()) {
            keypad.getView().findViewWithTag(ch).performClick();
        }
    }

    @Test
    public void pinLoginClocksInAndOpensTheMainMenu() throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        ContentValues user = new ContentValues();
        user.put("_id", 7);
        user.put("FirstName", "Mario");
        user.put("LastName", "Rossi");
        user.put("Badge", "1111");
        user.put("IsDisabled", 0);
        app.getContentResolver().insert(IridayProvider.UriTarget.USERS.getUri(), user);
        prefs("settingPrefs").edit().putInt("pinLenght", 4).putInt("mesAttendanceMode", 0).commit();
        prefs("timePrefs").edit().putBoolean("statusOk", true).commit();

        PinActivity activity = Robolectric.buildActivity(PinActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // A wrong PIN is refused.
        typePin(activity.keypadFragment, "9999");
        await(() -> activity.getFragmentManager().findFragmentByTag("PinNotValidDialogFragment") != null);
        assertNull(activity.pinController.session.user);

        typePin(activity.keypadFragment, "1111");
        await(() -> activity.getFragmentManager().findFragmentByTag("PinPromptFragment") != null);
        assertEquals(7, activity.pinController.session.user.id);
        Fragment prompt = activity.getFragmentManager().findFragmentByTag("PinPromptFragment");
        assertEquals("Mario", ((TextView) prompt.getView().findViewById(R.id.nomeUtenteNoPhotoTV)).getText().toString());

        // Clock in: an open attendance row for the user.
        prompt.getView().findViewById(R.id.loginButton).performClick();
        await(() -> !activity.pinController.busy);
        try (Cursor cr = app.getContentResolver().query(IridayProvider.UriTarget.ATTENDANCES.getUri(),
                new String[]{"ExitTimestamp"}, "UserId = 7", null, null)) {
            assertEquals(1, cr.getCount());
            cr.moveToFirst();
            assertTrue(cr.isNull(0));
        }

        // Main menu: ACTIVITIES opens the work lists for the user.
        activity.onResult(unnamed.MainMenuItem.ACTIVITIES, false);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LavoriActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("userId", -1));
    }

    /** J27: from the due list to the item's history, a new record with one maintenance is saved for the sync. */
    @Test
    public void maintenanceRecordIsSavedForTheNextSync() throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        insert(IridayProvider.UriTarget.USERS, "_id", 7, "FirstName", "Mario", "LastName", "Rossi", "Badge", "1111", "IsDisabled", 0);
        insert(IridayProvider.UriTarget.MACHINES, "_id", 1, "Code", "TORNIO-01", "MachineTypeId", 1, "IsIntegrated", 0, "IsDisabled", 0);
        insert(IridayProvider.UriTarget.MAINTENANCE_TYPES, "_id", 3, "Code", "LUB");
        insert(IridayProvider.UriTarget.MAINTENANCE_FOR_MACHINES, "_id", 5, "MaintenanceTypeId", 3, "MachineId", 1, "ToTimeFinishLine", 100);
        Intent intent = new Intent(app, MaintenancesActivity.class).putExtra("userId", 7).putExtra("loginExpiration", 60);
        MaintenancesActivity activity = Robolectric.buildActivity(MaintenancesActivity.class, intent).setup().get();

        // Machines only: the due list opens at once; title + the machine.
        await(() -> activity.getFragmentManager().findFragmentByTag("MaintenancesListFragment") != null);
        MaintenancesListFragment list = (MaintenancesListFragment) activity.getFragmentManager().findFragmentByTag("MaintenancesListFragment");
        await(() -> list.expansionState.result != null && list.adapter.getItemCount() == 2);
        layout(list.recyclerView);
        list.recyclerView.getChildAt(1).findViewById(R.id.editIV).performClick();

        // History: title, new record (no role needed), no records yet.
        await(() -> activity.getFragmentManager().findFragmentByTag("MaintenancesHistoryFragment") != null);
        MaintenanceHistoryFragment history = (MaintenanceHistoryFragment) activity.getFragmentManager().findFragmentByTag("MaintenancesHistoryFragment");
        await(() -> history.maybe == LoadState.FINALIZED && history.adapter.getItemCount() == 3);
        layout(history.recyclerView);
        history.recyclerView.getChildAt(1).findViewById(R.id.newRecordView).performClick();

        await(() -> activity.getFragmentManager().findFragmentByTag("MaintenancesNewRecordDialogFragment") != null);
        MaintenanceNewRecordDialogFragment dialog = (MaintenanceNewRecordDialogFragment) activity.getFragmentManager().findFragmentByTag("MaintenancesNewRecordDialogFragment");
        await(() -> dialog.status == LoadState.FINALIZED);
        assertTrue(!dialog.okButton.isEnabled());
        layout(dialog.recyclerView);
        dialog.recyclerView.getChildAt(1).findViewById(R.id.selectedCB).performClick();
        layout(dialog.recyclerView);
        ((EditText) dialog.recyclerView.getChildAt(1).findViewById(R.id.hoursET)).setText("1.5");
        assertTrue(dialog.okButton.isEnabled());
        dialog.okButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor c = app.getContentResolver().query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null,
                "SELECT _se.UserId, _re.MaintenanceHours, _re.SyncState FROM tMaintenanceMachineSessions _se JOIN tMaintenanceMachineReports _re"
                        + " ON _se.SyncKey = _re.MaintenanceMachineSessionSyncKey WHERE _se.MachineId = 1 AND _re.MaintenanceForMachineId = 5", null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(7, c.getInt(0));
            assertEquals(1.5, c.getDouble(1), 0.0);
            assertEquals(1, c.getInt(2));
        }
    }

    /** J4: a user with two expertise areas picks one on the prompt; the choice is stored and shown. */
    @Test
    public void pinPromptChoosesTheExpertiseArea() throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        insert(IridayProvider.UriTarget.USERS, "_id", 7, "FirstName", "Mario", "LastName", "Rossi", "Badge", "1111", "IsDisabled", 0);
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
        assertEquals(2, activity.pinController.pinState.menuData.details.items.size());
        TextView area = prompt.getView().findViewById(R.id.expertiseAreaValueTV);
        assertEquals("-------", area.getText().toString());

        area.performClick();
        await(() -> activity.getFragmentManager().findFragmentByTag("ExpertiseAreaSelectDialogFragment") != null);
        ExpertiseAreaDialogFragment dialog = (ExpertiseAreaDialogFragment) activity.getFragmentManager().findFragmentByTag("ExpertiseAreaSelectDialogFragment");
        await(() -> dialog.loaded && dialog.adapter.getItemCount() == 3);
        layout(dialog.areaList);
        dialog.areaList.getChildAt(1).performClick(); // rows: none, ELETT, MECC (by code)

        try (Cursor c = app.getContentResolver().query(IridayProvider.UriTarget.USER_EXPERTISE_AREA_SELECTED.getUri(),
                new String[]{"ExpertiseAreaId"}, "UserId = 7", null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(2, c.getInt(0));
        }
        await(() -> "ELETT".equals(area.getText().toString()));
    }

    private static void insert(IridayProvider.UriTarget target, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Integer) values.put((String) pairs[i], (Integer) pairs[i + 1]);
            else values.put((String) pairs[i], (String) pairs[i + 1]);
        }
        ApplicationProvider.getApplicationContext().getContentResolver().insert(target.getUri(), values);
    }

    private static void layout(RecyclerView view) {
        view.measure(0, 0);
        view.layout(0, 0, 800, 1600);
    }
}
