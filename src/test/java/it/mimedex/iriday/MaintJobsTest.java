/*
 * Drives two maintenance screens under Robolectric against a stub server process. The server is
 * seeded from stubs/server/data.json, with one extra open unavailability (_id 7, machine 1)
 * spliced into its tables. setUp starts the server and runs a full main sync, so the local
 * database holds the seed before any activity opens, and tearDown destroys the process. The tests
 * click through real views and use await to poll the main looper until the wanted state is
 * reached. They check results in the local tables with one, and on the server through post with a
 * client-credentials token.
 */
package it.mimedex.iriday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.mimedex.iriday.IridayProvider.UriTarget;
import it.mimedex.iriday.mes.R;
import unnamed.LoadState;
import unnamed.RequestResult;
import unnamed.SyncResult;

/** Maintenance record and end of a machine unavailability, on the seed of stubs/server (plus an open unavailability of machine 1). */
@RunWith(RobolectricTestRunner.class)
public class MaintJobsTest {
    /**
     * Stub server process started in setUp and destroyed in tearDown, so each test begins against
     * a freshly seeded server.
     */
    private Process server;
    /**
     * Base URL of the running stub; post appends the API path to it.
     */
    private String url;

    @Before
    public void setUp() throws Exception {
        // The seed path is relative, so it is resolved against the test's working directory.
        File dir = new File(System.getProperty("user.dir"));
        String seed = new String(Files.readAllBytes(new File(dir, "stubs/server/data.json").toPath()), StandardCharsets.UTF_8);
        File data = File.createTempFile("maint", ".json");
        // The regex matches the opening of the top-level "tables" object and inserts an
        // updatedMachineUnavailabilities array as its first member, leaving the rest of the seed
        // as it was; if the seed had no "tables" key nothing would change and the title check at
        // the end of setUp would fail.
        Files.write(data.toPath(), seed.replaceFirst("\"tables\"\\s*:\\s*\\{", "\"tables\": {\"updatedMachineUnavailabilities\": "
                + "[{\"_id\": 7, \"machineId\": 1, \"startTimestamp\": 1000, \"title\": \"Guasto\"}], ").getBytes(StandardCharsets.UTF_8));
        // The server reads the modified temp copy, so the shared seed file is never altered.
        server = StubServerSupport.start("--data", data.getPath());
        url = StubServerSupport.url();
        // The sync must come before the check below, because the unavailability reaches the local
        // table only through it.
        mainSync();
        assertEquals("Guasto", one("SELECT Title FROM tMachineUnavailabilities WHERE _id = 7"));
    }

    /** The main sync as MainSync.syncNow requests it, its worker run in the test thread (no WorkManager scheduler). */
    private static void mainSync() {
        // syncNow is called first, as the app does, and the worker is then built with
        // Runnable::run as its executor and doWork is called directly, so the whole sync finishes
        // before this method returns.
        new MainSync().syncNow();
        new MainSyncWorker(RuntimeEnvironment.getApplication(), new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
                Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null)).doWork();
        // A fresh MainSync instance reports the worker's result, so that result is held outside
        // any single instance.
        assertEquals(SyncResult.SUCCESSO, new MainSync().getSyncResult());
    }

    /**
     * Sends body as a POST (setDoOutput switches the method), adds a bearer header only when token
     * is non-null, fails the test on any status other than 200 and returns the response body as
     * UTF-8 text.
     */
    private String post(String path, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
        c.setDoOutput(true);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Checked before reading, because getInputStream throws on an error status.
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @After
    public void tearDown() {
        server.destroy();
    }

    @Test
    public void endsTheChosenUnavailability() throws Exception {
        // Opens the ending screen for machine 1 as user 1; the seeded unavailability 7 is expected
        // to be that machine's only open one, hence the single row awaited below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MachineUnavailabilityEndingActivity.class)
                .putExtra("machineId", 1).putExtra("machineCode", "TORNIO-01").putExtra("userId", 1).putExtra("loginExpiration", 300);
        MachineUnavailabilityEndingActivity activity = Robolectric.buildActivity(MachineUnavailabilityEndingActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 1);
        layout(list);
        // Robolectric's clock stands still: let the device's time pass the server's, as it does on a device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Tapping the row chooses it, and send then asks for the ending; the headless fragment's
        // result turns SUCCEEDED when the request returns.
        list.getChildAt(0).performClick();
        activity.findViewById(R.id.sendButton).performClick();
        await(() -> activity.headlessFragment.result.status == RequestResult.SUCCEEDED);
        // The ending is written locally too: row 7 now has an EndTimestamp.
        assertNotNull(one("SELECT EndTimestamp FROM tMachineUnavailabilities WHERE _id = 7"));
        // With its only open unavailability ended, the list empties and the empty text becomes
        // visible.
        await(() -> activity.findViewById(R.id.emptyTV).getVisibility() == View.VISIBLE);
    }

    /** From the due list to the item's history, a new record with one maintenance is saved for the sync. */
    @Test
    public void maintenanceRecordIsSavedForTheNextSync() throws Exception {
        MaintenanceNewRecordDialogFragment dialog = newRecordDialog();
        // OK starts disabled because no maintenance is selected and no hours are entered yet.
        assertTrue(!dialog.okButton.isEnabled());
        layout(dialog.recyclerView);
        // Child 0 is the record's title row, so child 1 is the first maintenance listed.
        dialog.recyclerView.getChildAt(1).findViewById(R.id.selectedCB).performClick();
        // Laid out again so the row reflects the selection before its hours field is filled.
        layout(dialog.recyclerView);
        ((EditText) dialog.recyclerView.getChildAt(1).findViewById(R.id.hoursET)).setText("1.5");
        assertTrue(dialog.okButton.isEnabled());
        dialog.okButton.performClick();
        // Idle so the save posted to the main looper runs before the database is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The concatenation checks three columns in one value: user 1 on the session, 1.5 hours
        // and SyncState 1 on the report joined to it by SyncKey.
        assertEquals("1|1.5|1", one("SELECT _se.UserId || '|' || _re.MaintenanceHours || '|' || _re.SyncState FROM tMaintenanceMachineSessions _se"
                + " JOIN tMaintenanceMachineReports _re ON _se.SyncKey = _re.MaintenanceMachineSessionSyncKey WHERE _se.MachineId = 1"));

        // The next main sync carries the record to the server's store.
        mainSync();
        // The token comes from the stub's client-credentials grant and is needed as the bearer for
        // the sync endpoint.
        String token = com.google.gson.JsonParser.parseString(post("/token", "grant_type=client_credentials&client_id=dev-test", null)).getAsJsonObject().get("access_token").getAsString();
        // The reply to a sync from time 0 must contain the report's hours, matched in the server's
        // own JSON spacing.
        assertTrue(post("/api/raccoltadatisync2", "{\"lastSyncTime\":0}", token).contains("\"maintenanceHours\": 1.5"));
    }

    /** The new record's title row has the insert header (no session time) and marks a worked time that is no number. */
    @Test
    public void newRecordMarksAWorkedTimeThatIsNoNumber() throws Exception {
        MaintenanceNewRecordDialogFragment dialog = newRecordDialog();
        layout(dialog.recyclerView);
        View title = dialog.recyclerView.getChildAt(0);
        // The title row's header background must be the insert colour, read back from its
        // ColorDrawable.
        assertEquals(title.getContext().getColor(R.color.maintenances_new_record_fragment_title_insert_background),
                ((android.graphics.drawable.ColorDrawable) title.findViewById(R.id.headerLL).getBackground()).getColor());
        // A new record has no session time, so its timestamp view is hidden.
        assertEquals(View.GONE, title.findViewById(R.id.timestampTV).getVisibility());
        EditText hours = title.findViewById(R.id.timeWorkedET);
        // A comma decimal is not read as a number and sets an error; the dot form below clears it.
        hours.setText("1,5");
        assertNotNull(hours.getError());
        hours.setText("1.5");
        assertEquals(null, hours.getError());
    }

    /** From the due list to machine 1's history, its new record dialog (loaded). */
    private MaintenanceNewRecordDialogFragment newRecordDialog() throws Exception {
        // The maintenances screen for user 1; each step below looks up the next fragment in the
        // activity's fragment manager by tag.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaintenancesActivity.class).putExtra("userId", 1).putExtra("loginExpiration", 60);
        MaintenancesActivity activity = Robolectric.buildActivity(MaintenancesActivity.class, intent).setup().get();

        // Machines and serial numbers: the menu chooses the machines' due list.
        await(() -> activity.getFragmentManager().findFragmentByTag("MaintenancesMenuFragment") != null);
        // The machines icon of the menu opens the due list.
        activity.getFragmentManager().findFragmentByTag("MaintenancesMenuFragment").getView().findViewById(R.id.machineMaintenancesIV).performClick();
        await(() -> activity.getFragmentManager().findFragmentByTag("MaintenancesListFragment") != null);
        MaintenancesListFragment list = (MaintenancesListFragment) activity.getFragmentManager().findFragmentByTag("MaintenancesListFragment");
        // Waits for the list's expansion state and for more than one row, so the rows below the
        // first exist.
        await(() -> list.expansionState.result != null && list.adapter.getItemCount() > 1);
        layout(list.recyclerView);
        // Clicks every edit icon whose tag is the Integer 1, the one leading to machine 1's
        // history; a null tag or a non-Integer tag never matches.
        for (int i = 0; i < list.recyclerView.getChildCount(); i++) {
            View edit = list.recyclerView.getChildAt(i).findViewById(R.id.editIV);
            if (edit != null && Integer.valueOf(1).equals(edit.getTag())) edit.performClick();
        }

        // History of machine 1: a new record with one of its maintenances, done in 1.5 hours.
        await(() -> activity.getFragmentManager().findFragmentByTag("MaintenancesHistoryFragment") != null);
        MaintenanceHistoryFragment history = (MaintenanceHistoryFragment) activity.getFragmentManager().findFragmentByTag("MaintenancesHistoryFragment");
        // Row 1 is clicked below, so the history must have finished loading more than one row.
        await(() -> history.maybe == LoadState.FINALIZED && history.adapter.getItemCount() > 1);
        layout(history.recyclerView);
        history.recyclerView.getChildAt(1).findViewById(R.id.newRecordView).performClick();
        await(() -> activity.getFragmentManager().findFragmentByTag("MaintenancesNewRecordDialogFragment") != null);
        MaintenanceNewRecordDialogFragment dialog = (MaintenanceNewRecordDialogFragment) activity.getFragmentManager().findFragmentByTag("MaintenancesNewRecordDialogFragment");
        // The dialog is returned only once loaded, so callers can read its rows and OK button at
        // once.
        await(() -> dialog.status == LoadState.FINALIZED);
        return dialog;
    }

    /**
     * Measures and lays out the list at 800 by 1600 so its adapter binds the visible rows as
     * children; otherwise getChildAt returns null for rows not yet laid out.
     */
    private static void layout(RecyclerView view) {
        view.measure(0, 0);
        view.layout(0, 0, 800, 1600);
    }

    /**
     * Runs sql as a raw query through the provider's RAW_QUERY URI, passing sql in the selection
     * argument, and returns the first column of the first row as text, or null for a null or empty
     * cursor.
     */
    private static String one(String sql) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(UriTarget.RAW_QUERY.getUri(), null, sql, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Polls up to 400 times, idling the main looper and sleeping 25 ms each round so background
     * threads advance (about 10 s at most); a last idle and the assertion then fail the test if
     * the condition still does not hold.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
