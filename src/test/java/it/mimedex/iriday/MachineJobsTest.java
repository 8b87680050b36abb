package it.mimedex.iriday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import it.mimedex.iriday.IridayProvider.UriTarget;
import it.mimedex.iriday.mes.R;
import unnamed.DatabaseHelper;
import unnamed.MesMode;
import unnamed.NavigationPath;
import unnamed.NavigationType;

/**
 * Machine detail, started as a machine-bound tablet does, on the stub server's data (machine 1
 * TORNIO-01, stage 100 of scope 1, user 1 with role 1): the running stage is shown and the quick
 * "+1" records one produced piece; the machine menu pauses the running activity.
 */
@RunWith(RobolectricTestRunner.class)
public class MachineJobsTest {
    private Process server;
    private ContentResolver cr;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        cr = RuntimeEnvironment.getApplication().getContentResolver();
        server = StubServerSupport.startAndSync();
    }

    @After
    public void tearDown() throws Exception {
        StubServerSupport.stop(server);
    }

    private String one(String sql) {
        try (Cursor c = cr.query(UriTarget.RAW_QUERY.getUri(), null, sql, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** A running supervised activity of user 1 on stage 100, machine 1. */
    private void running(String syncKey) {
        ContentValues act = new ContentValues();
        act.put("SyncKey", syncKey);
        act.put("ArticleStageId", 100);
        act.put("MachineId", 1);
        act.put("StartUserId", 1);
        act.put("IsSupervised", 1);
        act.put("IsDummyUser", 0);
        act.put("IsDeferred", 0);
        act.put("StartTimestamp", System.currentTimeMillis() - 60000);
        act.put("SyncState", 1);
        act.put("DbVersion", DatabaseHelper.incrementActualDbVersion());
        cr.insert(UriTarget.ACTUAL_ACTIVITIES.getUri(), act);
    }

    /** The user passed today's periodic quiz of role 1 (else the quiz blocks the station). */
    private void passedTodaysQuiz() {
        ContentValues quiz = new ContentValues();
        quiz.put("SyncKey", "uq-1");
        quiz.put("UserId", 1);
        quiz.put("RoleId", 1);
        quiz.put("QuizId", 1);
        quiz.put("UserQuizTimestamp", System.currentTimeMillis());
        quiz.put("CompletedTimestamp", System.currentTimeMillis());
        quiz.put("SyncState", 1);
        quiz.put("DbVersion", DatabaseHelper.incrementActualDbVersion());
        cr.insert(UriTarget.USER_QUIZZES.getUri(), quiz);
    }

    /** LavoriActivity bound to machine 1 (TORNIO-01), as PinActivity starts it on a machine-bound tablet, its first load done. */
    private static LavoriActivity boundMachineScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LavoriActivity.class)
                .putExtra("navigationPath", NavigationPath.MACHINE_BOUND).putExtra("mesMode", MesMode.REAL_TIME)
                .putExtra("navigation", NavigationType.ARTICLE_STAGES).putExtra("userId", 1).putExtra("machineBoundId", 1);
        LavoriActivity activity = Robolectric.buildActivity(LavoriActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void boundMachineShowsItsRunningStageAndRecordsOnePiece() throws Exception {
        running("aa-machine");
        passedTodaysQuiz();

        LavoriActivity activity = boundMachineScreen();

        MachineDetailFragment detail = (MachineDetailFragment) activity.adapter;
        assertEquals("TORNIO-01", detail.machineCodeTV.getText().toString());
        assertNotNull("the running stage is the current one", detail.currentStage);
        assertEquals(100, detail.currentStage.key.id);
        assertFalse("a supervised activity of the user cannot be joined again", detail.firstActionButton.icon.isEnabled());

        // quick entry (MesMachineStationQuantityUnitaryIncrement, default on): one piece, no dialog
        detail.producedQuantityLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10000", one("SELECT Quantity FROM tArticleStageProducedQuantities WHERE ArticleStageId = 100 AND MachineId = 1 AND ActualActivitySyncKey = 'aa-machine'"));

        // machine menu (machines list row): "pause" ends the running activity on machine 1
        Intent list = new Intent(activity.getIntent()).putExtra("navigationPath", NavigationPath.MACHINES_ACTIVITIES);
        list.removeExtra("machineBoundId");
        LavoriActivity machines = Robolectric.buildActivity(LavoriActivity.class, list).setup().get();
        RecyclerView rv = ((LavoriListFragment) machines.adapter).recyclerView;
        StubServerSupport.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        int pos = 0;
        while (((MachinesAdapter) rv.getAdapter()).machines.get(pos).id != 1) pos++;
        rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.actionIV).performClick();
        MachineMenuDialogFragment menu = (MachineMenuDialogFragment) machines.currentDialog;
        StubServerSupport.idleUntil(() -> menu.actions.contains(MachineMenuDialogFragment.MachineMenuAction.PAUSA));
        menu.onClick(null, menu.actions.indexOf(MachineMenuDialogFragment.MachineMenuAction.PAUSA));
        assertNotNull(one("SELECT EndTimestamp FROM tActualActivities WHERE SyncKey = 'aa-machine'"));
    }

    /** On an unavailable machine (ending allowed by the seed's settings) the state icon opens the end of the unavailability at once. */
    @Test
    public void unavailableMachineStateIconOpensItsUnavailabilityEnding() throws Exception {
        ContentValues u = new ContentValues();
        u.put("_id", 7);
        u.put("MachineId", 1);
        u.put("StartTimestamp", 1000L);
        u.put("Title", "Guasto");
        cr.insert(UriTarget.MACHINE_UNAVAILABILITIES.getUri(), u);
        LavoriActivity activity = boundMachineScreen();

        MachineDetailFragment detail = (MachineDetailFragment) activity.adapter;
        detail.machineStateIV.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MachineUnavailabilityEndingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("machineId", 0));
        assertEquals("TORNIO-01", next.getStringExtra("machineCode"));
    }

    /** A company that hides search on a limited machine stage list (demo2): with no stage limit set, the machine's stage list keeps its search field. */
    @Test
    public void machineStageListKeepsSearchWithoutStageLimit() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("authPrefs", 0).edit().putString("companyCode", "demo2").commit();
        unnamed.CompanyEnum.refresh();
        java.lang.reflect.Field company = unnamed.CompanyEnum.class.getDeclaredField("thisCompanyEnum");
        company.setAccessible(true);
        running("aa-search"); // a running activity makes stage 100 the machine's current stage
        try {
            LavoriActivity activity = boundMachineScreen();
            activity.headless.session.settings.stagesForMachineDetail = true;
            activity.navigateTo(NavigationPath.MACHINE_BOUND, 1, "TORNIO-01");
            shadowOf(Looper.getMainLooper()).idle();
            LavoriListFragment list = (LavoriListFragment) activity.adapter;
            assertEquals(unnamed.EntityType.ARTICLE_STAGES_FOR_MACHINE_DETAIL, list.getDetailType());
            assertEquals(android.view.View.VISIBLE, list.searchEditText.getVisibility());
        } finally {
            company.set(null, unnamed.CompanyEnum.NOT_ENUMERATED);
        }
    }

    /** A stage scheduled to start within the next day is startable on the machine; it is not blocked for its schedule. */
    @Test
    public void stageScheduledWithinADayIsNotBlockedOnTheMachine() throws Exception {
        passedTodaysQuiz();
        ContentValues plan = new ContentValues();
        plan.put("ArticleStageId", 100);
        plan.put("StartTimestamp", System.currentTimeMillis() + 3600000L);
        plan.put("EndTimestamp", System.currentTimeMillis() + 7200000L);
        cr.insert(UriTarget.SCHEDULED_ACTIVITIES.getUri(), plan);

        LavoriActivity activity = boundMachineScreen();

        MachineDetailFragment detail = (MachineDetailFragment) activity.adapter;
        assertNotNull("stage 100 is the next one", detail.nextStage);
        assertEquals(100, detail.nextStage.item.stage.sequence);
        assertFalse(detail.nextPlaySupervisedButton.entries.contains(unnamed.ActionBlockReason.SCHEDULATION));
    }
}
