package it.mimedex.iriday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.RuntimeEnvironment;

import it.mimedex.iriday.IridayProvider.UriTarget;
import it.mimedex.iriday.mes.R;
import unnamed.RequestResult;

/** J35: end a machine unavailability against stubs/server (seeded with one open unavailability of machine 1). */
@RunWith(RobolectricTestRunner.class)
public class MaintJobsTest {
    private Process server;

    @Before
    public void setUp() throws Exception {
        File dir = new File(System.getProperty("user.dir"));
        String seed = new String(Files.readAllBytes(new File(dir, "stubs/server/data.json").toPath()), StandardCharsets.UTF_8);
        File data = File.createTempFile("maint", ".json");
        Files.write(data.toPath(), seed.replaceFirst("\"tables\"\\s*:\\s*\\{", "\"tables\": {\"updatedMachineUnavailabilities\": "
                + "[{\"_id\": 7, \"machineId\": 1, \"startTimestamp\": 1000, \"title\": \"Guasto\"}], ").getBytes(StandardCharsets.UTF_8));
        server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "0", "--data", data.getPath()).directory(dir).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        String url = line.substring(line.indexOf("http://"));
        HttpURLConnection c = (HttpURLConnection) new URL(url + "/token").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("grant_type=client_credentials&client_id=dev-test&company_code=DEMO&username=admin&password=admin".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        RuntimeEnvironment.getApplication().getSharedPreferences("authPrefs", Context.MODE_PRIVATE).edit()
                .putString("apiUrl", url).putString("deviceUuid", "dev-test").commit();
        new MainSync().syncNow();
        await(() -> "Guasto".equals(one("SELECT Title FROM tMachineUnavailabilities WHERE _id = 7")));
    }

    @After
    public void tearDown() {
        server.destroy();
    }

    @Test
    public void endsTheChosenUnavailability() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MachineUnavailabilityEndingActivity.class)
                .putExtra("machineId", 1).putExtra("machineCode", "TORNIO-01").putExtra("userId", 1).putExtra("loginExpiration", 60);
        MachineUnavailabilityEndingActivity activity = Robolectric.buildActivity(MachineUnavailabilityEndingActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 400, 800);
        list.getChildAt(0).performClick();
        activity.findViewById(R.id.sendButton).performClick();
        await(() -> activity.headlessFragment.result.status == RequestResult.SUCCEEDED);
        assertNotNull(one("SELECT EndTimestamp FROM tMachineUnavailabilities WHERE _id = 7"));
        await(() -> activity.findViewById(R.id.emptyTV).getVisibility() == View.VISIBLE);
    }

    private static String one(String sql) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(UriTarget.RAW_QUERY.getUri(), null, sql, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
