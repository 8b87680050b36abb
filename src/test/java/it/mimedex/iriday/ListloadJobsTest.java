package it.mimedex.iriday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.google.gson.JsonParser;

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
import org.robolectric.android.controller.ActivityController;

import it.mimedex.iriday.mes.R;
import unnamed.SyncResult;

/** Store movements against stubs/server: a load of the stockable article ACC-20 into MAG1. */
@RunWith(RobolectricTestRunner.class)
public class ListloadJobsTest {
    private Process server;
    private ActivityController<StoreMovementsActivity> controller;
    private String url;

    @Before
    public void setUp() throws Exception {
        server = StubServerSupport.start();
        url = StubServerSupport.url();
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

    private static String one(String sql) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sql, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Runs the main sync worker the app enqueues (the test has no WorkManager scheduler). */
    private static void sync() throws Exception {
        new MainSyncWorker(RuntimeEnvironment.getApplication(), new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null)).doWork();
        assertEquals(SyncResult.SUCCESSO, new MainSync().getSyncResult());
    }

    /** The store movements screen as the main menu opens it, on its LOAD form once the form has looked the movement up. */
    private StoreMovementsFragment openLoadForm() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreMovementsActivity.class)
                .putExtra("userId", 1).putExtra("loginExpiration", 300);
        controller = Robolectric.buildActivity(StoreMovementsActivity.class, intent).setup();
        StoreMovementsActivity activity = controller.get();
        await(() -> activity.headlessFragment.loaded);
        activity.findViewById(R.id.loadView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StoreMovementsFragment form = (StoreMovementsFragment) activity.getFragmentManager().findFragmentByTag("StoreMovementsFragment");
        await(() -> form.movement != null && !form.movement.autoLoad && form.movement.editable);
        return form;
    }

    @Test
    public void loadIsRefusedWithoutQuantityThenSavedAndSentToTheServer() throws Exception {
        sync();

        // Menu → LOAD: the form looks the movement up; the only store is chosen by itself.
        StoreMovementsFragment form = openLoadForm();
        StoreMovementsActivity activity = controller.get();
        assertEquals(1, form.movement.destinationStore.storeId);

        // The article code typed in full selects the only match.
        form.articleField.autoCompleteView.setFilteringEnabled(true);
        form.articleField.autoCompleteView.setText("ACC-20");
        await(() -> form.movement.article != null && form.movement.editable);
        assertEquals(500, form.movement.article.articleId);

        // No quantity yet: saving stays disabled.
        assertFalse(form.saveButton.isEnabled());
        ((EditText) form.getView().findViewById(R.id.quantityET)).setText("3,5");
        assertTrue(form.saveButton.isEnabled());

        form.saveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", one("SELECT COUNT(*) FROM tStoreMovements WHERE ArticleId = 500 AND DestinationStoreId = 1 AND Quantity = 35000 AND UserId = 1"));
        // The form is ready for the next movement: article cleared, the store not locked cleared too.
        assertEquals(null, form.movement.article);

        // The save requested a main sync, which carries the movement to the server.
        sync();
        String token = JsonParser.parseString(post("/token", "grant_type=client_credentials&client_id=dev-test", null))
                .getAsJsonObject().get("access_token").getAsString();
        String all = post("/api/raccoltadatisync2", "{\"lastSyncTime\":0}", token);
        assertTrue(all.contains("updatedStoreMovements"));
        assertTrue(all.contains("\"articleId\": 500"));

        // Back on the menu, the history lists the movement.
        assertTrue(activity.getFragmentManager().popBackStackImmediate());
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.historyView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StoreHistoryFragment history = (StoreHistoryFragment) activity.getFragmentManager().findFragmentByTag("StoreMovementsHistoryFragment");
        await(() -> history.adapter.getItemCount() == 1);
        controller.pause().stop().destroy();
    }

    /** An article the user picks directly flashes its selection box (which ends on its own colour), not the whole field. */
    @Test
    public void directSelectionFlashesTheSelectedItemBox() throws Exception {
        sync();
        StoreMovementsFragment form = openLoadForm();

        form.articleField.autoCompleteView.setFilteringEnabled(true);
        form.articleField.autoCompleteView.setText("ACC-20");
        await(() -> form.movement.article != null && form.movement.editable);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(null, form.articleField.container.getBackground());
        assertEquals(controller.get().getColor(R.color.store_movements_fragment_item_selected_background),
                ((android.graphics.drawable.ColorDrawable) form.articleField.selectedView.getBackground()).getColor());
        controller.pause().stop().destroy();
    }

    /** A lot code scanned in full that two articles' lots share is taken at once (the first match), not listed. */
    @Test
    public void scannedLotCodeIsTakenAtOnceEvenWhenTwoLotsShareIt() throws Exception {
        sync();
        android.content.ContentValues lot = new android.content.ContentValues();
        lot.put("_id", 5);
        lot.put("ArticleId", 502);
        lot.put("Code", "L2026-001");
        lot.put("IsObsolete", 0);
        lot.put("Timestamp", 1796637600000L);
        lot.put("UpdateTimestamp", 1796637600000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(IridayProvider.UriTarget.LOTS.getUri(), lot);
        StoreMovementsFragment form = openLoadForm();

        form.lotField.autoCompleteView.setFilteringEnabled(true);
        form.lotField.autoCompleteView.setText("L2026-001");
        await(() -> form.movement.lot != null);
        assertEquals("L2026-001", form.movement.lot.title);
        controller.pause().stop().destroy();
    }
}
