package it.mimedex.iriday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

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
import java.util.HashSet;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.mimedex.iriday.mes.R;
import unnamed.GroupKey;
import unnamed.MesMode;
import unnamed.NavigationPath;
import unnamed.NavigationType;
import unnamed.StageRowType;

/**
 * DRAFT (menu helper): J13 stage menu (commands built from the synced stage 100, ticket command
 * opening the tickets screen for it) and J24 deferred reports (day list, date stepping). Move to
 * src/test once LavoriActivity builds (screen cycle) and the start request class exists.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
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
        new MainSyncWorker(RuntimeEnvironment.getApplication(), new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
                Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null)).doWork();
    }

    @After
    public void tearDown() {
        server.destroy();
    }

    private static void idleUntil(BooleanSupplier done) throws Exception {
        for (int n = 0; n < 200 && !done.getAsBoolean(); n++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static LavoriActivity lavori(MesMode mode) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LavoriActivity.class)
                .putExtra("userId", 1).putExtra("loginExpiration", 0).putExtra("mesMode", mode)
                .putExtra("navigationPath", NavigationPath.DEFAULT).putExtra("navigation", NavigationType.ARTICLE_STAGES);
        return Robolectric.buildActivity(LavoriActivity.class, i).setup().get();
    }

    /** J13: the menu of stage 100 lists the ticket command (tickets from stages are on), which opens the tickets form for it. */
    @Test
    public void stageMenuTicketOpensTicketsForTheStage() throws Exception {
        LavoriActivity a = lavori(MesMode.REAL_TIME);
        idleUntil(() -> a.headless.articlesById.get(100) != null);
        a.showSelection(new GroupKey(StageRowType.NORMAL, 100), new HashSet());
        idleUntil(() -> a.currentDialog instanceof MenuLavoroDialogFragment
                && !((MenuLavoroDialogFragment) a.currentDialog).commandList.isEmpty());
        MenuLavoroDialogFragment menu = (MenuLavoroDialogFragment) a.currentDialog;
        int ticket = menu.commandList.indexOf(MenuLavoroDialogFragment.MenuCommand.TICKET);
        assertTrue(ticket >= 0);
        assertNotEquals(MenuLavoroDialogFragment.MenuCommand.NESSUN_COMANDO, menu.commandList.get(0));
        menu.onClick(null, ticket);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TicketsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(100, next.getIntExtra("articleStageId", -1));
    }

    /** J24: the deferred-report screen shows today's (empty) list; stepping back a day changes the date shown. */
    @Test
    public void reportsListStepsBackOneDay() throws Exception {
        LavoriActivity a = lavori(MesMode.DEFERRED_REPORT_INSERT);
        ReportsFragment reports = a.adapter2;
        assertNotNull(reports);
        idleUntil(() -> !a.headless.firstLoad);
        assertEquals(View.VISIBLE, reports.emptyView.getVisibility());
        assertEquals(View.VISIBLE, reports.addButton.getVisibility());
        String today = reports.dateText.getText().toString();
        reports.onClick(reports.yesterdayButton);
        idleUntil(() -> !a.headless.firstLoad);
        assertNotEquals(today, reports.dateText.getText().toString());
        assertTrue(reports.tomorrowButton.isEnabled());
    }
}
