package it.mimedex.iriday;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.mimedex.iriday.mes.R;

/** J34: send the programs of a stage to a machine through SendProgramsActivity against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class SendProgramsJobsTest {
    private Process server;

    @Before
    public void setUp() throws Exception {
        server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "0")
                .directory(new File(System.getProperty("user.dir"))).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        String url = line.substring(line.indexOf("http://"));
        HttpURLConnection c = (HttpURLConnection) new URL(url + "/token").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("grant_type=client_credentials&client_id=dev-test&company_code=DEMO&username=admin&password=admin"
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        RuntimeEnvironment.getApplication().getSharedPreferences("authPrefs", Context.MODE_PRIVATE).edit()
                .putString("apiUrl", url).putString("deviceUuid", "dev-test").commit();
    }

    @After
    public void tearDown() {
        server.destroy();
    }

    @Test
    public void programsReachTheMachine() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SendProgramsActivity.class)
                .putExtra("userId", 1).putExtra("loginExpiration", 60).putExtra("articleStageId", 100).putExtra("machineId", 1);
        SendProgramsActivity a = Robolectric.buildActivity(SendProgramsActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.sendButton).performClick();
        for (int n = 0; n < 100 && a.headlessFragment.state.response == null; n++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView message = a.findViewById(R.id.messageTV);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Programmi inviati alla macchina", message.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.retryButton).getVisibility());
    }
}
