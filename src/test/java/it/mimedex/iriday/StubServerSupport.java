package it.mimedex.iriday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import unnamed.SyncResult;

/** Work screen tests: stubs/server started, the device registered with it (/token) and the first main sync run. */
final class StubServerSupport {
    private StubServerSupport() {
    }

    static Process startAndSync() throws Exception {
        Process server = start();
        sync();
        return server;
    }

    /** stubs/server started (args: e.g. "--data" and a seed file) and the device registered with it (/token); the address is url(). */
    static Process start(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("python3", "stubs/server/server.py", "--port", "0"));
        command.addAll(List.of(args));
        Process server = new ProcessBuilder(command).directory(new File(System.getProperty("user.dir"))).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        String url = line.substring(line.indexOf("http://"));
        register(url, "dev-test");
        RuntimeEnvironment.getApplication().getSharedPreferences("authPrefs", Context.MODE_PRIVATE).edit()
                .putString("apiUrl", url).putString("deviceUuid", "dev-test").commit();
        return server;
    }

    /** Registers a device (client_id) with the server at url, as LoginTask does (/token); answers the token. */
    static String register(String url, String clientId) throws Exception {
        return com.google.gson.JsonParser.parseString(post(url + "/token", "grant_type=client_credentials&client_id=" + clientId
                + "&company_code=DEMO&username=admin&password=admin", null)).getAsJsonObject().get("access_token").getAsString();
    }

    /** Another device's request to the stand-in (form or JSON body, bearer token if any); answers the body. */
    static String post(String url, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The list a second device (dev-2, registered with the same server) gets at its first sync. */
    static com.google.gson.JsonArray secondDeviceGets(String list) throws Exception {
        String token = register(url(), "dev-2");
        com.google.gson.JsonArray rows = com.google.gson.JsonParser.parseString(post(url() + "/api/raccoltadatisync2", "{}", token))
                .getAsJsonObject().getAsJsonArray(list);
        return rows == null ? new com.google.gson.JsonArray() : rows;
    }

    static String url() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("authPrefs", Context.MODE_PRIVATE).getString("apiUrl", null);
    }

    /** Lets the app's tasks still running end (they would write through the next test's application), then stops the server. */
    static void stop(Process server) throws InterruptedException {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, java.util.concurrent.TimeUnit.SECONDS);
        server.destroy();
    }

    /** FileProvider keeps each authority's roots in a static cache: a previous test's files folder would stay the root. */
    static void clearFileProviderRoots() throws ReflectiveOperationException {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main sync worker in the test thread. */
    static void sync() {
        new MainSyncWorker(RuntimeEnvironment.getApplication(), new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
                Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null)).doWork();
        assertEquals(SyncResult.SUCCESSO, new MainSync().getSyncResult());
    }

    /** Runs the main looper until done holds (AsyncTasks finish on background threads). */
    static void idleUntil(BooleanSupplier done) throws Exception {
        for (int n = 0; n < 200 && !done.getAsBoolean(); n++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
