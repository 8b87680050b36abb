package it.mimedex.iriday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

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

import it.mimedex.iriday.mes.R;
import unnamed.DetailItem;
import unnamed.QuantityType;
import unnamed.RequestResult;
import unnamed.RowType;

/**
 * DRAFT (dettagli helper): J26 work details (DATI rows from the database, history event delete
 * reaching the server's sync) and J31 label print (job reaching stubs/server). Move to src/test once
 * DettagliLavoroActivity and PrintActivity build (they wait on the screen cycle).
 */
@RunWith(RobolectricTestRunner.class)
public class DettagliJobsTest {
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
        sync();
    }

    @After
    public void tearDown() {
        server.destroy();
    }

    private static void sync() throws Exception {
        new MainSyncWorker(RuntimeEnvironment.getApplication(), new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
                Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null)).doWork();
    }

    private static void idleUntil(BooleanSupplier done) throws Exception {
        for (int n = 0; n < 200 && !done.getAsBoolean(); n++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static DettagliLavoroActivity details() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DettagliLavoroActivity.class)
                .putExtra("articleStageId", 100).putExtra("userId", 1).putExtra("loginExpiration", 0);
        DettagliLavoroActivity a = Robolectric.buildActivity(DettagliLavoroActivity.class, i).setup().get();
        idleUntil(() -> !a.dataFragment.layoutCache.sections.items.isEmpty());
        return a;
    }

    @Test
    public void datiTabShowsTheStageFromTheDatabase() throws Exception {
        DettagliLavoroActivity a = details();
        boolean stageHeader = false;
        for (Object o : a.dataFragment.layoutCache.sections.items) {
            DetailItem row = (DetailItem) o;
            stageHeader |= row.rowType == RowType.HEADER && "TOR".equals(row.headerInfo.value);
        }
        assertTrue(stageHeader);
    }

    @Test
    public void deletedHistoryEventIsRemovedAndSynced() throws Exception {
        ContentValues v = new ContentValues();
        v.put("SyncKey", "k-del");
        v.put("ArticleStageId", 100);
        v.put("UserId", 1);
        v.put("Quantity", 20000L);
        v.put("Timestamp", TimeSync_now());
        v.put("DbVersion", 1L);
        v.put("SyncState", 1);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(IridayProvider.UriTarget.ARTICLE_STAGE_PRODUCED_QUANTITIES.getUri(), v);
        DettagliLavoroActivity a = details();
        Bundle args = new Bundle();
        args.putSerializable("editableDataType", QuantityType.ARTICLE_STAGE_PRODUCED_QUANTITY);
        args.putString("syncKey", "k-del");
        a.onDialogResult(1, 1, args);
        try (Cursor c = a.getContentResolver().query(IridayProvider.UriTarget.ARTICLE_STAGE_PRODUCED_QUANTITIES.getUri(),
                null, "SyncKey = ?", new String[]{"k-del"}, null)) {
            assertEquals(0, c.getCount());
        }
        sync();
        assertEquals(unnamed.SyncResult.SUCCESSO, new MainSync().getSyncResult());
    }

    private static long TimeSync_now() {
        return unnamed.TimeSync.getTime();
    }

    @Test
    public void articleLabelPrintReachesTheServer() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PrintActivity.class)
                .putExtra("userId", 1).putExtra("loginExpiration", 0).putExtra("articleId", 10)
                .putExtra("target", PrintTarget.ARTICLE).putExtra("caller", PrintActivity.PrintCaller.MAIN_MENU);
        PrintActivity a = Robolectric.buildActivity(PrintActivity.class, i).setup().get();
        idleUntil(() -> a.headless.printData != null && a.headless.printData.article != null
                && a.headless.menuStage == unnamed.LoadState.FINALIZED);
        assertEquals("ALB-100", a.headless.printData.article.code);
        ((EditText) a.findViewById(R.id.numLabelCopiesLL).findViewById(R.id.editText)).setText("2");
        a.findViewById(R.id.printButton).performClick();
        idleUntil(() -> a.headless.printStatus != RequestResult.ONGOING);
        assertEquals(RequestResult.SUCCEEDED, a.headless.printStatus);
        assertNotNull(a.printDialog);
    }
}
