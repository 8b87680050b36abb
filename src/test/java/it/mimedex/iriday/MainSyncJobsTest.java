/*
 * Runs the app's main sync against a stub server process started for each test, along with the
 * workers, push service and broadcast receivers around it. sync() requests unique work "MainSync"
 * as the app does and checks that it was enqueued. It then runs MainSyncWorker.doWork on the test
 * thread, since no WorkManager scheduler runs, and returns the SyncResult that MainSync stored.
 * Tests then inspect the local database through RAW_QUERY, SharedPreferences, WorkManager unique
 * work or what the stub server would give a second device. Some tests reuse UI helpers from
 * StageToolsJobsTest and QuizJobsTest.
 */
package it.mimedex.iriday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;


import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.mimedex.iriday.IridayProvider.DbCommand;
import it.mimedex.iriday.IridayProvider.UriTarget;
import it.mimedex.iriday.MenuLavoroDialogFragment.MenuCommand;
import it.mimedex.iriday.mes.R;
import unnamed.DatabaseHelper;
import unnamed.SyncResult;

/** Main sync with stubs/server, error reports, file upload, push and receivers; what a second device gets. */
@RunWith(RobolectricTestRunner.class)
public class MainSyncJobsTest {
    /**
     * Started in setUp and stopped in tearDown, so each test talks to its own stub server.
     */
    private Process server;
    private ContentResolver cr;

    @Before
    public void setUp() throws Exception {
        // Resolver from the Robolectric application, used for inserts and raw queries.
        cr = RuntimeEnvironment.getApplication().getContentResolver();
        // The device registered with the server (as LoginTask does); the app fetches its token itself.
        server = StubServerSupport.start();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the process so the next test can start its own.
        StubServerSupport.stop(server);
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Parameters to run a worker in the test thread (the test has no WorkManager scheduler). */
    private static WorkerParameters params(Data input) {
        // Builds parameters with a random work id, the given input, no tags, run attempt 0 and an
        // inline executor. Work the worker posts to that executor therefore runs on the calling
        // thread; the remaining collaborators are null.
        return new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(), new WorkerParameters.RuntimeExtras(),
                0, Runnable::run, null, null, null, null);
    }

    /** Requests a main sync as the app does (unique work "MainSync") and runs that worker. */
    private SyncResult sync() throws Exception {
        // Records the server time before the run so a successful sync can be shown to have stored
        // a newer one.
        long before = new MainSync().getServerTime();
        new MainSync().syncNow();
        // Checks that syncNow enqueued the unique work before the worker is run by hand.
        assertFalse(work("MainSync").isEmpty());
        new MainSyncWorker(RuntimeEnvironment.getApplication(), params(Data.EMPTY)).doWork();
        // After doWork returns, the in-progress flag must be released, or later syncs and push
        // handling would see a sync still running.
        assertFalse(MainSync.syncInProgress.isRunning());
        SyncResult result = new MainSync().getSyncResult();
        // Only a SUCCESSO result must advance the server time; failed results are returned to the
        // caller as they are.
        if (result == SyncResult.SUCCESSO) assertTrue(new MainSync().getServerTime() > before);
        return result;
    }

    /**
     * Returns column 0 of the first row as text, or null when no row comes back; counts therefore
     * read as strings such as "2".
     */
    private String one(String sql) {
        try (Cursor c = cr.query(UriTarget.RAW_QUERY.getUri(), null, sql, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Blocks on the future; the list is empty when nothing was ever enqueued under that name.
     */
    private static List<WorkInfo> work(String name) throws Exception {
        return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork(name).get();
    }

    @Test
    public void firstSyncFillsTheDatabaseFromTheServer() throws Exception {
        assertEquals(SyncResult.SUCCESSO, sync());
        assertEquals("1111", one("SELECT Badge FROM tUsers WHERE FirstName = 'Mario' AND LastName = 'Rossi'"));
        assertEquals("2", one("SELECT COUNT(*) FROM tMachines"));
        assertEquals("1", one("SELECT COUNT(*) FROM tUserRoles WHERE UserId = 1 AND RoleId = 1"));
        assertEquals("500000", one("SELECT Quantity FROM tArticles WHERE _id = 10 AND RootArticleId = 10"));
        assertEquals("Tornitura albero", one("SELECT Description FROM tArticleStageDescriptions WHERE ArticleStageId = 100 AND Locale = 'it_IT'"));
        assertTrue(prefs("settingPrefs").getBoolean("mesEnablePin", false));
        // The seed's device setting is kept where Session reads it, as a boolean.
        assertFalse(prefs("deviceRemoteSettings").getBoolean("mesDisableLoginExpiration", true));
        // The first successful sync marks the initial sync as done.
        assertTrue(DatabaseHelper.isPrimaSyncDone());
        // The next run is scheduled by the delayed request worker.
        assertEquals(WorkInfo.State.ENQUEUED, work("DelayedReqMainSync").get(0).getState());
    }

    @Test
    public void componentBomDeliveryNoteAndQuizLinksLand() throws Exception {
        assertEquals(SyncResult.SUCCESSO, sync());
        // A component's parents are its bill of materials; fields stored under other column names land too.
        assertEquals("40000", one("SELECT ChildQuantity FROM tBom WHERE ParentArticleId = 20 AND ChildArticleId = 21"));
        assertEquals("2026-12-15", one("SELECT EmissionDateString FROM tAccountingDocuments WHERE LocalTypology = 1"));
        assertEquals("1", one("SELECT COUNT(*) FROM tQuizTopicRoles WHERE QuizTopicId = 1 AND RoleId = 1"));
        assertEquals("2", one("SELECT TopicQuestionsNumber FROM tQuizRules WHERE _id = 1"));
    }

    @Test
    public void deviceChangesReachTheServerAndAreMarkedSent() throws Exception {
        assertEquals(SyncResult.SUCCESSO, sync());
        // Each local row takes a fresh DbVersion from DatabaseHelper.incrementActualDbVersion
        // before the second sync sends it.
        ContentValues a = new ContentValues();
        a.put("UserId", 1);
        a.put("EntryTimestamp", 1790000000000L);
        a.put("DbVersion", DatabaseHelper.incrementActualDbVersion());
        cr.insert(UriTarget.ATTENDANCES.getUri(), a);
        ContentValues act = new ContentValues();
        act.put("SyncKey", "aa-1");
        act.put("ArticleStageId", 100);
        act.put("StartUserId", 2);
        act.put("IsSupervised", 1);
        act.put("IsDeferred", 0);
        act.put("StartTimestamp", 1790000000000L);
        // SyncState starts at 1; after the sync the activity is expected at 2.
        act.put("SyncState", 1);
        act.put("DbVersion", DatabaseHelper.incrementActualDbVersion());
        cr.insert(UriTarget.ACTUAL_ACTIVITIES.getUri(), act);

        assertEquals(SyncResult.SUCCESSO, sync());
        // The server stored the attendance and gave it its id; the activity was sent.
        assertTrue(Integer.parseInt(one("SELECT ServerAttendanceId FROM tAttendances WHERE UserId = 1")) > 0);
        // Still one row, so the server's answer updated the local attendance rather than adding a
        // second.
        assertEquals("1", one("SELECT COUNT(*) FROM tAttendances"));
        assertEquals("2", one("SELECT SyncState FROM tActualActivities WHERE SyncKey = 'aa-1'"));
    }

    /** A picking synced here reaches a new device (this app wiped, registered as dev-2), whose first sync stores it. */
    @Test
    public void pickingReachesASecondDevice() throws Exception {
        assertEquals(SyncResult.SUCCESSO, sync());
        // user 3 picks 4 VITE-M8 for stage 201 on the picking list: row 0 is the component, 1 its first lot, 2 that lot's stock
        LavoriActivity a = StageToolsJobsTest.lavori(3);
        StageToolsJobsTest.command(StageToolsJobsTest.menu(a, 201), MenuCommand.PICKING_LIST_COMSUMO);
        PickingListDialog d = StageToolsJobsTest.shown(a, "PickingListDF");
        StubServerSupport.idleUntil(() -> d.pickingState != null && d.pickingState.groupState != null);
        ((EditText) StageToolsJobsTest.row(d.recyclerView, 2).findViewById(R.id.requestedQuantityET)).setText("4");
        // Confirming stores the picking locally; the next sync sends it to the server.
        d.confirmButton.performClick();
        assertEquals(SyncResult.SUCCESSO, sync());

        // Simulates a new device: the database is rebuilt and the sync preferences cleared. The
        // token is dropped, and the device id becomes dev-2, registered with the stub, so the next
        // sync starts from nothing.
        DbUtils.callProviderAction(cr, DbCommand.RESET_DB);
        prefs("mainSyncPrefs").edit().clear().commit();
        prefs("authPrefs").edit().remove("token").putString("deviceUuid", "dev-2").commit();
        StubServerSupport.register(StubServerSupport.url(), "dev-2");
        assertEquals(SyncResult.SUCCESSO, sync());
        // The 4 typed in row 2 arrives as quantity 40000 on lot 1, linked to a picking list with
        // IsReturn 0.
        assertEquals("40000,1,0", one("SELECT m.Quantity || ',' || m.LotId || ',' || p.IsReturn FROM tStoreMovements m JOIN tPickingLists p ON m.PickingListSyncKey = p.SyncKey"));
    }

    /** A quiz answered here reaches the server with its questions and their answers. */
    @Test
    public void quizAnswersReachTheServer() throws Exception {
        QuizQuestionFragment question = QuizJobsTest.openQuestion(cr);
        // Answer 92 is chosen, and the same id must be found in the server's completed quiz.
        QuizJobsTest.tap(question, 92);
        question.getActivity().findViewById(R.id.okButton).performClick();
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SyncResult.SUCCESSO, sync());
        // Asks the stub server for the named array a second device would receive.
        JsonArray quizzes = StubServerSupport.secondDeviceGets("completedUserQuizzes");
        assertEquals(1, quizzes.size());
        assertEquals(92, quizzes.get(0).getAsJsonObject().getAsJsonArray("userQuizQuestions").get(0).getAsJsonObject()
                .getAsJsonArray("userQuizAnswers").get(0).getAsJsonObject().get("quizQuestionAnswerId").getAsInt());
    }

    @Test
    public void refusedTokenIsRenewedAndUnknownDeviceGoesBackToRegistration() throws Exception {
        // The stub refuses this token, so the sync must fetch a new one and still succeed.
        prefs("authPrefs").edit().putString("token", "expired").commit();
        assertEquals(SyncResult.SUCCESSO, sync());
        assertNotEquals("expired", prefs("authPrefs").getString("token", null));

        // With no token and an id the server does not know, the sync fails as
        // DISPOSITIVO_NON_REGISTRATO and clears deviceUuid.
        prefs("authPrefs").edit().remove("token").putString("deviceUuid", "unknown-device").commit();
        assertEquals(SyncResult.DISPOSITIVO_NON_REGISTRATO, sync());
        assertNull(prefs("authPrefs").getString("deviceUuid", null));
    }

    @Test
    public void errorReportIsPostedAfterASync() throws Exception {
        ErrorLogger.saveException(new IllegalStateException("test failure"), true);
        assertEquals(SyncResult.SUCCESSO, sync());
        // The sync's end enqueues ErrorsPostWorker, which records what the server took.
        assertFalse(work("ErrorsPost").isEmpty());
        new ErrorsPostWorker(RuntimeEnvironment.getApplication(), params(Data.EMPTY)).doWork();
        // The default -1 means the key is absent; any value from 0 up shows the worker recorded
        // the server's reply.
        assertTrue(prefs("errorsPrefs").getLong("lastSyncDbVersion", -1) >= 0);
    }

    @Test
    public void userPhotoIsUploadedAfterASync() throws Exception {
        assertEquals(SyncResult.SUCCESSO, sync());
        // The file starts with the JPEG start-of-image marker FF D8 followed by a few filler
        // bytes.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        ContentValues img = new ContentValues();
        img.put("_userId", 1);
        img.put("Code", "1");
        img.put("TypeId", 0);
        img.put("MimeType", "image/jpeg");
        // StateId starts at 5; after the upload worker runs it is expected at 1.
        img.put("StateId", 5);
        img.put("SyncKey", "photo-1");
        img.put("Path", photo.getPath());
        img.put("FullSizeImagePath", photo.getPath());
        img.put("ImageTimestamp", 1790000000000L);
        img.put("DbVersion", DatabaseHelper.incrementActualDbVersion());
        // The upsert URI with no selection stores the image row for user 1.
        cr.update(UriTarget.USER_IMAGE_UPSERT.getUri(), img, null, null);

        assertEquals(SyncResult.SUCCESSO, sync());
        // The sync's end schedules the uploads.
        assertFalse(work("upload_0").isEmpty());
        new FileTransferWorker(RuntimeEnvironment.getApplication(),
                params(new Data.Builder().putString("transferType", "UPLOAD").build())).doWork();
        assertEquals("1", one("SELECT StateId FROM tImages WHERE SyncKey = 'photo-1'"));
    }

    /** A new push token is kept and sent by the next main sync, which marks it sent. */
    @Test
    public void newPushTokenIsSentByTheNextSync() throws Exception {
        assertEquals(SyncResult.SUCCESSO, sync());
        // The new token is kept with its sent flag false until a sync delivers it.
        Robolectric.buildService(FcmListenerService.class).create().get().onNewToken("tok-1");
        assertFalse(prefs("fcmPrefs").getBoolean("tokenInviatoAlServer", true));
        assertEquals(SyncResult.SUCCESSO, sync());
        assertTrue(prefs("fcmPrefs").getBoolean("tokenInviatoAlServer", false));
    }

    @Test
    public void pushMessageEnqueuesTheSyncAndReceiversDoTheirPart() throws Exception {
        assertEquals(SyncResult.SUCCESSO, sync());
        // Cancels the MainSync work left by the first sync so the next check sees the work the
        // push enqueues.
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).cancelUniqueWork("MainSync");
        Bundle data = new Bundle();
        data.putString("type", "sync");
        // The push's server time is 1000 ms after the last sync's, so the push counts as newer.
        data.putString("serverTime", String.valueOf(new MainSync().getServerTime() + 1000));
        FcmListenerService service = Robolectric.buildService(FcmListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(WorkInfo.State.ENQUEUED, work("MainSync").get(0).getState());
        // Clears the flag the push set, so the next check shows whether the stale push sets it
        // again.
        MainSync.syncInProgress.set(false);

        // A push older than the last sync is ignored.
        data.putString("serverTime", "1");
        service.onMessageReceived(new RemoteMessage(data));
        assertFalse(MainSync.syncInProgress.isRunning());

        // Three soft failures are recorded; a boot broadcast must reset the count to 0.
        prefs("mainSyncPrefs").edit().putInt("softFailNum", 3).commit();
        new BootBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(0, new MainSync().getSoftFailCount());

        new TimeChangedBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_TIME_CHANGED));
        // A clock change makes the receiver store a time offset in timePrefs.
        assertTrue(prefs("timePrefs").contains("currentTimeOffset"));
    }
}
