package it.mimedex.iriday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import it.mimedex.iriday.mes.R;
import unnamed.SettingsCleaner;
import unnamed.SyncResult;

/** Tickets (J28) and server notifications (J33) against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class NotifJobsTest {
    private Process server;
    private String url;

    @Before
    public void setUp() throws Exception {
        File dir = new File(System.getProperty("user.dir"));
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "stubs/server/data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject n = new JsonObject();
        n.addProperty("notificationId", 7);
        n.addProperty("type", 8);
        n.addProperty("alertType", 0);
        n.addProperty("title", "Turno cambiato");
        n.addProperty("message", "Da lunedì turno B");
        n.addProperty("showingTimestamp", 1000L);
        JsonArray users = new JsonArray();
        users.add(1);
        n.add("userIds", users);
        JsonArray list = new JsonArray();
        list.add(n);
        data.add("notifications", list);
        JsonObject tables = data.getAsJsonObject("tables");
        tables.add("updatedTicketTypes", JsonParser.parseString("[{\"_id\":1,\"isTicketDescriptionRequired\":false,\"ticketTypeCode\":\"GUASTO\",\"color\":\"#C62828\"}]"));
        tables.add("updatedTicketSteps", JsonParser.parseString("[{\"_id\":1,\"stepCode\":\"APERTO\",\"visualOrder\":1,\"isClosed\":false}]"));
        tables.add("updatedTicketPriorities", JsonParser.parseString("[{\"_id\":1,\"priorityOrder\":1}]"));
        File file = File.createTempFile("notif", ".json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "0", "--data", file.getPath()).directory(dir).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        url = line.substring(line.indexOf("http://"));
        post("/token", "grant_type=client_credentials&client_id=dev-test&company_code=DEMO&username=admin&password=admin", null);
        prefs("authPrefs").edit().putString("apiUrl", url).putString("deviceUuid", "dev-test").commit();
    }

    @After
    public void tearDown() {
        server.destroy();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private String post(String path, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
        c.setDoOutput(true);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private String one(String sql) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sql, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static SyncResult mainSync() throws InterruptedException {
        prefs("mainSyncPrefs").edit().remove("esito").commit();
        new MainSync().syncNow();
        await(() -> !MainSync.syncInProgress.isRunning() && new MainSync().getSyncResult() != SyncResult.NULL
                && new MainSync().getSyncResult() != SyncResult.LOCAL_ERROR);
        return new MainSync().getSyncResult();
    }

    @Test
    public void newTicketNeedsATitleThenIsSavedAndReachesTheServer() throws Exception {
        assertEquals(SyncResult.SUCCESSO, mainSync());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketsActivity.class).putExtra("userId", 1).putExtra("loginExpiration", 300);
        ActivityController<TicketsActivity> controller = Robolectric.buildActivity(TicketsActivity.class, intent).setup();
        TicketsActivity activity = controller.get();
        await(() -> activity.headless.ticketsReady);

        // TICKETS list → new ticket → type choice (typology heading, then the type).
        activity.findViewById(R.id.newTicketIV).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TicketTypeSelectDialogFragment types = (TicketTypeSelectDialogFragment) activity.getFragmentManager().findFragmentByTag("TicketTypeSelectDialogFragment");
        await(() -> types.typeSelected && types.recyclerView.getChildCount() > 1);
        types.recyclerView.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TicketFragment form = (TicketFragment) activity.getFragmentManager().findFragmentByTag("TicketFragment");
        await(() -> form.ticketData != null && form.ticketData.loaded && form.recyclerView.getChildCount() > 1);
        View save = (View) form.buttonViews.get(ToolbarAction.SAVE);

        // The title is required: the save is refused and nothing is written.
        save.performClick();
        assertEquals("0", one("SELECT COUNT(*) FROM tTickets"));
        assertEquals(View.VISIBLE, form.getView().findViewById(R.id.popupTV).getVisibility());

        ((EditText) form.recyclerView.getChildAt(1).findViewById(R.id.valueET)).setText("Perdita olio pressa");
        prefs("mainSyncPrefs").edit().remove("esito").commit();
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", one("SELECT COUNT(*) FROM tTickets WHERE Title = 'Perdita olio pressa' AND TicketTypeId = 1 AND SyncState = 1"));

        // The next main sync carries it to the server's store.
        await(NotifJobsTest::mainSyncDone);
        String token = post("/token", "grant_type=client_credentials&client_id=dev-test", null);
        String bearer = JsonParser.parseString(token).getAsJsonObject().get("access_token").getAsString();
        String all = post("/api/raccoltadatisync2", "{\"lastSyncTime\":0}", bearer);
        assertTrue(all.contains("Perdita olio pressa"));
        controller.pause().stop().destroy();
    }

    private static boolean mainSyncDone() {
        return !MainSync.syncInProgress.isRunning() && new MainSync().getSyncResult() == SyncResult.SUCCESSO;
    }

    @Test
    public void serverNotificationShowsAndItsReadMarkReachesTheServer() throws Exception {
        // The notifications sync as the app requests it (push message, boot, retry).
        new SettingsCleaner().syncNow();
        await(() -> new SettingsCleaner().getSyncResult() == SyncResult.SUCCESSO);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServerNotificationsActivity.class).putExtra("userId", 1);
        ActivityController<ServerNotificationsActivity> controller = Robolectric.buildActivity(ServerNotificationsActivity.class, intent).setup();
        ServerNotificationsActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("Turno cambiato", ((TextView) row.findViewById(R.id.titleTV)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.unreadsTV)).getText().toString());

        // A tap on the read indicator marks it read on the device, and the next sync sends the mark.
        row.findViewById(R.id.isReadFL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", ((TextView) activity.findViewById(R.id.unreadsTV)).getText().toString());
        // The mark requested a notifications sync; the server's own page of the user's
        // notifications then says read.
        String token = post("/token", "grant_type=client_credentials&client_id=dev-test", null);
        String bearer = JsonParser.parseString(token).getAsJsonObject().get("access_token").getAsString();
        await(() -> serverSaysRead(bearer));
        controller.pause().stop().destroy();
    }

    private boolean serverSaysRead(String token) {
        try {
            String page = post("/api/appnotifprevsync", "{\"userId\":1,\"lastNotificationId\":99,\"lastShowingTimestamp\":99999}", token);
            return page.contains("\"isRead\": true");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
