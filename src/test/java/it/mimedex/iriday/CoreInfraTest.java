/*
 * Checks that an authorized request made through JsonRequestTask.send renews a stale token once
 * and repeats itself, and that it stops at the 401 when the server refuses the device. A stub
 * Python server is started as a child process for each test. The device is registered on it over
 * plain HTTP. The prefs under "authPrefs" are then filled with the server URL, the device id and a
 * token, which send reads. tearDown kills the server whether or not the test passed.
 */
package it.mimedex.iriday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;


import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ApiEndpoint;
import unnamed.HttpClient;
import unnamed.HttpMethod;
import unnamed.HttpResponse;
import unnamed.JsonRequestTask;

/** Authorized server requests (JsonRequestTask.send): token renewal after a 401, refused device. */
@RunWith(RobolectricTestRunner.class)
public class CoreInfraTest {
    /**
     * Child process running the stub server; set by startServer and killed in tearDown.
     */
    private Process server;

    @After
    public void tearDown() {
        // Null when the test failed before startServer ran.
        if (server != null) server.destroy();
    }

    private String startServer() throws Exception {
        File dir = new File(System.getProperty("user.dir"));
        // Port 0 lets the server choose a free port, so the URL is known only from what the server
        // prints.
        server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "0").directory(dir).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        return line.substring(line.indexOf("http://"));
    }

    private static SharedPreferences authPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("authPrefs", Context.MODE_PRIVATE);
    }

    /** Test data: a device registered on the server earlier (what LoginActivity does). */
    private static void register(String url, String uuid) throws Exception {
        // Posts a client-credentials form to /token, so the server knows this device id before the
        // test uses it.
        HttpURLConnection c = (HttpURLConnection) new URL(url + "/token").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("grant_type=client_credentials&client_id=" + uuid
                    + "&company_code=DEMO&username=admin&password=admin").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void staleTokenIsReplacedOnceAndTheRequestRepeated() throws Exception {
        String url = startServer();
        register(url, "dev-core-1");
        // commit() writes the values synchronously, so send sees the stale token on its first try.
        authPrefs().edit().putString("apiUrl", url).putString("deviceUuid", "dev-core-1")
                .putString("token", "stale").commit();

        // The test expects the stale token to get a 401, then a renewal for the registered device,
        // then one repeat of the GET.
        HttpResponse response = JsonRequestTask.send(HttpMethod.GET, new HttpClient(), ApiEndpoint.TIME_SYNC_API.getUrl(), null);

        assertEquals(200, response.statusCode);
        // The time-sync body is a single positive number once the repeat succeeds.
        assertTrue(Long.parseLong(response.body.trim()) > 0);
        assertNotEquals("stale", authPrefs().getString("token", null));

        // A device the server does not know keeps the 401 (no endless renewal).
        authPrefs().edit().putString("deviceUuid", "dev-unknown").putString("token", "stale").commit();
        // Renewal fails for an unknown device, so the 401 is returned instead of another round of
        // renewal.
        assertEquals(401, JsonRequestTask.send(HttpMethod.GET, new HttpClient(), ApiEndpoint.TIME_SYNC_API.getUrl(), null).statusCode);
    }
}
