/*
 * Drives LavoriActivity, the work screen, through the commands of a stage's menu and checks their
 * effects in the database, and in some tests on the server or on screen. setUp starts the server
 * process and syncs, switches off deferred insertion and records a quiz completion. Each test then
 * opens the screen and waits until its stage is loaded. command() opens the menu and clicks one
 * command by its index, and one() reads a single SQL value through the provider's RAW_QUERY
 * target. Activities are seeded with running() before the screen opens, so the screen loads them
 * with the stage.
 */
package it.mimedex.iriday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.mimedex.iriday.IridayProvider.UriTarget;
import it.mimedex.iriday.mes.R;
import it.mimedex.iriday.MenuLavoroDialogFragment.MenuCommand;
import unnamed.DatabaseHelper;
import unnamed.GroupKey;
import unnamed.MesMode;
import unnamed.NavigationPath;
import unnamed.NavigationType;
import unnamed.StageRowType;
import unnamed.StopCausal;

/** On the work screen: the stage menu's commands start, pause/stop, declare, complete and check. */
@RunWith(RobolectricTestRunner.class)
public class SequencesJobsTest {
    /**
     * Process returned by startAndSync; tearDown hands it to StubServerSupport.stop after every
     * test.
     */
    private Process server;
    /**
     * Screen under test, set by open() or directly by a test; one() and command() use it, so it
     * must be set before they run.
     */
    private LavoriActivity activity;

    @Before
    public void setUp() throws Exception {
        // Started first, because every test later opens the screen or syncs against this server.
        server = StubServerSupport.startAndSync();
        // real-time work (the seed's company reports in deferred mode, which hides the stage actions)
        RuntimeEnvironment.getApplication().getSharedPreferences("settingPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("mesDeferredInsert", false).commit();
        // the quiz due at the start of role 1's work was done today
        ContentValues quiz = new ContentValues();
        quiz.put("UserId", 1);
        quiz.put("RoleId", 1);
        quiz.put("QuizId", 1);
        // Uses the current time, so the completion falls on the day the test runs.
        quiz.put("LastCompletionTimestamp", System.currentTimeMillis());
        RuntimeEnvironment.getApplication().getContentResolver().insert(UriTarget.QUIZ_LAST_COMPLETION_DENORMS.getUri(), quiz);
    }

    /** The work screen as PinActivity starts it (real-time stage list of the user). */
    private void open() throws Exception {
        // User 1 and stage 100 are the pair most tests here use.
        open(1, 100);
    }

    /**
     * stageId is only used to tell when loading is over.
     */
    private void open(int userId, int stageId) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LavoriActivity.class)
                .putExtra("userId", userId).putExtra("navigationPath", NavigationPath.DEFAULT)
                .putExtra("navigation", NavigationType.ARTICLE_STAGES).putExtra("mesMode", MesMode.REAL_TIME)
                .putExtra("loginExpiration", 0);
        activity = Robolectric.buildActivity(LavoriActivity.class, i).setup().get();
        // Waits until the headless fragment holds the stage in articlesById; the later commands
        // and assertions on that stage rely on it.
        StubServerSupport.idleUntil(() -> activity.headless.articlesById.get(stageId) != null);
    }

    @After
    public void tearDown() throws Exception {
        // As an @After method it runs even when the test failed, so the server process is stopped
        // every time.
        StubServerSupport.stop(server);
    }

    private String one(String sql) {
        // Returns the first column of the first row as a string, or null when the query yields no
        // row. Numbers arrive as text, hence comparisons with "1", and columns joined with || let
        // one call check several values, e.g. "1,1,1,1".
        try (Cursor c = activity.getContentResolver().query(UriTarget.RAW_QUERY.getUri(), null, sql, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Opens the stage's command menu (as a row's menu icon does) and clicks the given command. */
    private void command(int stageId, MenuCommand command) throws Exception {
        activity.showSelection(new GroupKey(StageRowType.NORMAL, stageId), null);
        // Lets the dialog fragment be added, so it can be found by its tag MenuLavoroDF.
        shadowOf(Looper.getMainLooper()).idle();
        MenuLavoroDialogFragment menu = (MenuLavoroDialogFragment) activity.getFragmentManager().findFragmentByTag("MenuLavoroDF");
        assertNotNull(menu);
        // The test waits until commandList is non-empty before looking for the command in it.
        StubServerSupport.idleUntil(() -> !menu.commandList.isEmpty());
        // On failure the message lists the commands that were offered.
        assertTrue(menu.commandList.toString(), menu.commandList.contains(command));
        // The row clicked is the command's index in commandList, which assumes the dialog lists
        // the commands in that order.
        int row = menu.commandList.indexOf(command);
        ((androidx.appcompat.app.AlertDialog) menu.getDialog()).getListView().performItemClick(null, row, row);
        // Runs what the command posted to the main thread, such as the next dialog the tests then
        // look up by tag.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A running supervised activity of user 1 on stage 100, machine 1. */
    private void running() {
        // Supervised (1) is the default; switchToAttendedThenStopWithCausal seeds an unattended
        // one with 0.
        running(1);
    }

    private void running(int supervised) {
        ContentValues act = new ContentValues();
        // Fixed key by which the tests find this activity's rows and its produced quantities.
        act.put("SyncKey", "aa-run");
        act.put("ArticleStageId", 100);
        act.put("MachineId", 1);
        act.put("StartUserId", 1);
        act.put("IsSupervised", supervised);
        act.put("IsDummyUser", 0);
        act.put("IsDeferred", 0);
        // Started one minute ago and with no EndTimestamp, so the activity is still running.
        act.put("StartTimestamp", System.currentTimeMillis() - 60000);
        act.put("SyncState", 1);
        act.put("DbVersion", DatabaseHelper.incrementActualDbVersion());
        // Every caller does this before open(), so the screen loads the stage together with this
        // activity.
        RuntimeEnvironment.getApplication().getContentResolver().insert(UriTarget.ACTUAL_ACTIVITIES.getUri(), act);
    }

    /** The first view under root whose tag matches (rows keep their item in the tag). */
    private static View tagged(View root, java.util.function.Predicate<Object> match) {
        // Searches depth-first in child order, checking each view before its children; returns
        // null when nothing under root matches.
        if (root.getTag() != null && match.test(root.getTag())) return root;
        if (root instanceof ViewGroup) for (int n = 0; n < ((ViewGroup) root).getChildCount(); n++) {
            View v = tagged(((ViewGroup) root).getChildAt(n), match);
            if (v != null) return v;
        }
        return null;
    }

    @Test
    public void startOnTheStageMachineWritesTheActivityForTheSync() throws Exception {
        open();
        command(100, MenuCommand.AVVIA_PRESIDIATO_SU_MACCHINA_LIBERA);
        // The row appears after the command's background work, so the test waits for exactly one
        // row for stage 100.
        StubServerSupport.idleUntil(() -> "1".equals(one("SELECT COUNT(*) FROM tActualActivities WHERE ArticleStageId = 100")));
        // Start user 1, machine 1, supervised, and SyncState 1 before any sync.
        assertEquals("1,1,1,1", one("SELECT StartUserId || ',' || MachineId || ',' || IsSupervised || ',' || SyncState FROM tActualActivities WHERE ArticleStageId = 100"));
        StubServerSupport.sync();
        // After a sync round the same row is expected at SyncState 2.
        assertEquals("2", one("SELECT SyncState FROM tActualActivities WHERE ArticleStageId = 100"));
    }

    @Test
    public void switchToAttendedThenStopWithCausal() throws Exception {
        // Unattended activity (IsSupervised 0) that the command switches to supervised.
        running(0);
        open();
        command(100, MenuCommand.PASSA_A_MODALITA_PRESIDIATA_MACCHINA_SINGOLA);
        // Waits for the new supervised row; the next check shows the old one was given an end
        // time.
        StubServerSupport.idleUntil(() -> one("SELECT SyncKey FROM tActualActivities WHERE ArticleStageId = 100 AND IsSupervised = 1") != null);
        // the unattended activity ends and a supervised one goes on in its place
        assertEquals("0", one("SELECT COUNT(*) FROM tActualActivities WHERE SyncKey = 'aa-run' AND EndTimestamp IS NULL"));
        // Waits until the stage held by the headless fragment lists one record and that record is
        // not aa-run, before the stop command is given.
        StubServerSupport.idleUntil(() -> { ArticleStage s = (ArticleStage) activity.headless.articlesById.get(100);
            return s != null && s.history.size() == 1 && !"aa-run".equals(s.history.get(0).workRecord.syncKey); });
        command(100, MenuCommand.STOP_MACCHINA_SINGOLA);
        StopCausalDialogFragment causals = (StopCausalDialogFragment) activity.getFragmentManager().findFragmentByTag("StopCausalDF");
        assertNotNull(causals);
        // Both the loaded flag and a bound row for causal 1 are needed, since that row is clicked
        // next.
        StubServerSupport.idleUntil(() -> causals.loaded && tagged(causals.recyclerView, t -> t instanceof StopCausal && ((StopCausal) t).id == 1) != null);
        tagged(causals.recyclerView, t -> t instanceof StopCausal && ((StopCausal) t).id == 1).performClick();
        causals.confirmButton.performClick();
        // The stop ends the supervised activity and stores causal 1 on it.
        StubServerSupport.idleUntil(() -> "1".equals(one("SELECT StopCausalId FROM tActualActivities WHERE ArticleStageId = 100 AND IsSupervised = 1 AND EndTimestamp IS NOT NULL")));
    }

    @Test
    public void producedPiecesAreDeclaredAndRevised() throws Exception {
        running();
        open();
        command(100, MenuCommand.SCARICA_PEZZI_ATTIVITA_SINGOLA);
        ScaricaPezziDialog pieces = (ScaricaPezziDialog) activity.getFragmentManager().findFragmentByTag("ScaricaPezziDF");
        assertNotNull(pieces);
        // The quantity field exists only once the dialog's rows are bound.
        StubServerSupport.idleUntil(() -> pieces.recyclerView.findViewById(R.id.quantityET) != null);
        ((EditText) pieces.recyclerView.findViewById(R.id.quantityET)).setText("5");
        pieces.confirmButton.performClick();
        StubServerSupport.idleUntil(() -> one("SELECT Quantity FROM tArticleStageProducedQuantities WHERE ActualActivitySyncKey = 'aa-run'") != null);
        // 5 pieces entered are expected as 50000, so stored quantities are the count times 10000;
        // later checks use the same scale.
        assertEquals("50000", one("SELECT Quantity FROM tArticleStageProducedQuantities WHERE ActualActivitySyncKey = 'aa-run'"));
        command(100, MenuCommand.REVISIONA_PEZZI_ATTIVITA_SINGOLA);
        ScaricaPezziDialog revision = (ScaricaPezziDialog) activity.getFragmentManager().findFragmentByTag("ScaricaPezziDF");
        // The revision dialog has the same tag, so the wait also requires a new instance rather
        // than the closed declaration dialog.
        StubServerSupport.idleUntil(() -> revision != pieces && revision.recyclerView.findViewById(R.id.quantityET) != null);
        // a revision takes 3 of the 5 pieces back
        ((EditText) revision.recyclerView.findViewById(R.id.quantityET)).setText("3");
        revision.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 5 declared and 3 taken back leave (5 − 3) × 10000 = 20000 across the activity's rows.
        assertEquals("20000", one("SELECT SUM(Quantity) FROM tArticleStageProducedQuantities WHERE ActualActivitySyncKey = 'aa-run'"));
    }

    /** After pieces are declared, the stage's card in the work list shows the new count at once. */
    @Test
    public void declaredPiecesShowOnTheStageCard() throws Exception {
        running();
        open();
        // The adapter field holds the list fragment, whose RecyclerView shows the stage cards.
        androidx.recyclerview.widget.RecyclerView rv = ((LavoriListFragment) activity.adapter).recyclerView;
        java.util.function.Supplier<String> card = () -> {
            // Measuring and laying out by hand makes the RecyclerView bind its view holders;
            // without this, findViewHolderForAdapterPosition returns null.
            rv.measure(0, 0);
            rv.layout(0, 0, 1000, 3000);
            int pos = 0;
            while (((unnamed.StageListItem) activity.headless.articleStages.get(pos)).stage.sequence != 100) pos++;
            return ((android.widget.TextView) rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.prodottiTV)).getText().toString();
        };
        // 0 pieces declared out of 50 before the declaration.
        assertEquals("PZ 0 / 50", card.get());
        command(100, MenuCommand.SCARICA_PEZZI_ATTIVITA_SINGOLA);
        ScaricaPezziDialog pieces = (ScaricaPezziDialog) activity.getFragmentManager().findFragmentByTag("ScaricaPezziDF");
        StubServerSupport.idleUntil(() -> pieces.recyclerView.findViewById(R.id.quantityET) != null);
        ((EditText) pieces.recyclerView.findViewById(R.id.quantityET)).setText("5");
        pieces.confirmButton.performClick();
        // Waits until the stage held by the headless fragment has totalHours above zero before
        // reading the card again.
        StubServerSupport.idleUntil(() -> ((ArticleStage) activity.headless.articlesById.get(100)).totalHours.signum() > 0);
        // The 5 declared pieces now show against the same 50.
        assertEquals("PZ 5 / 50", card.get());
    }

    /** A quantity refused as too high (check set to block) can be corrected and saved. */
    @Test
    public void correctedQuantityIsSavedAfterTheBlockingWarning() throws Exception {
        // The check level is stored in settingPrefs by its ordinal.
        RuntimeEnvironment.getApplication().getSharedPreferences("settingPrefs", Context.MODE_PRIVATE).edit()
                .putInt("mesAsQuantityExceededCheck", Settings.ConstraintLevel.BLOCK.ordinal()).commit();
        running();
        open();
        command(100, MenuCommand.SCARICA_PEZZI_ATTIVITA_SINGOLA);
        ScaricaPezziDialog pieces = (ScaricaPezziDialog) activity.getFragmentManager().findFragmentByTag("ScaricaPezziDF");
        StubServerSupport.idleUntil(() -> pieces.recyclerView.findViewById(R.id.quantityET) != null);
        EditText quantity = pieces.recyclerView.findViewById(R.id.quantityET);
        quantity.setText("500");
        pieces.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Under the BLOCK level, 500 is refused and the confirm button is disabled.
        assertTrue(!pieces.confirmButton.isEnabled());
        quantity.setText("8");
        shadowOf(Looper.getMainLooper()).idle();
        // Editing the quantity enables the button again.
        assertTrue(pieces.confirmButton.isEnabled());
        pieces.confirmButton.performClick();
        StubServerSupport.idleUntil(() -> one("SELECT Quantity FROM tArticleStageProducedQuantities WHERE ActualActivitySyncKey = 'aa-run'") != null);
        // 8 pieces at 10000 per piece.
        assertEquals("80000", one("SELECT Quantity FROM tArticleStageProducedQuantities WHERE ActualActivitySyncKey = 'aa-run'"));
    }

    /** The pieces dialog of an activity on a machine names that machine (its code). */
    @Test
    public void piecesDialogNamesTheActivityMachine() throws Exception {
        running();
        open();
        command(100, MenuCommand.SCARICA_PEZZI_ATTIVITA_SINGOLA);
        ScaricaPezziDialog pieces = (ScaricaPezziDialog) activity.getFragmentManager().findFragmentByTag("ScaricaPezziDF");
        StubServerSupport.idleUntil(() -> pieces.recyclerView.findViewById(R.id.machineCodeTV) != null);
        // Expected code of machine 1, the machine of the running activity.
        assertEquals("TORNIO-01", ((android.widget.TextView) pieces.recyclerView.findViewById(R.id.machineCodeTV)).getText().toString());
    }

    /** A completion request is written, reaches the server, and its cancellation reaches the server too. */
    @Test
    public void completionRequestIsWrittenAndCanBeCancelled() throws Exception {
        // User 2 and stage 101 are the pair used for the completion request.
        open(2, 101);
        command(101, MenuCommand.COMPLETA);
        // the sequence asks the pieces produced (mesArticleStageQuantityOnCompletion): none to declare
        StubServerSupport.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("ScaricaPezziDF") != null);
        ((ScaricaPezziDialog) activity.getFragmentManager().findFragmentByTag("ScaricaPezziDF")).skipButton.performClick();
        // Skipping the pieces dialog lets the request be written as one row for stage 101.
        StubServerSupport.idleUntil(() -> "1".equals(one("SELECT COUNT(*) FROM tArticleStageRequestedEvents WHERE ArticleStageId = 101")));
        StubServerSupport.sync();
        // After the sync, the server hands one closing request to another device.
        assertEquals(1, StubServerSupport.secondDeviceGets("updatedArticleStageClosingRequests").size());
        command(101, MenuCommand.ANNULLA_RICHIESTA_COMPLETAMENTO);
        // The cancel removes the local request at once, without a wait.
        assertEquals("0", one("SELECT COUNT(*) FROM tArticleStageRequestedEvents WHERE ArticleStageId = 101"));
        // the server no longer hands the cancelled request to other devices
        StubServerSupport.sync();
        // After the next sync, the other device receives none.
        assertEquals(0, StubServerSupport.secondDeviceGets("updatedArticleStageClosingRequests").size());
    }

    @Test
    public void qualityControlsAreRecordedForTheStage() throws Exception {
        running();
        open();
        command(100, MenuCommand.CONTROLLO_QUALITA);
        QualityCheckDialogFragment qc = (QualityCheckDialogFragment) activity.getFragmentManager().findFragmentByTag("QualityDF");
        assertNotNull(qc);
        // The passed switch exists only after the control group's rows are bound.
        StubServerSupport.idleUntil(() -> qc.recyclerView.findViewById(R.id.passedSW) != null);
        // pieces checked (the record's quantity); the group's switch (passed by default) fails both its controls
        assertEquals(View.VISIBLE, qc.recyclerView.findViewById(R.id.quantityLayout).getVisibility());
        ((EditText) qc.recyclerView.findViewById(R.id.quantityET)).setText("2");
        // A single click turns the switch from passed to failed.
        qc.recyclerView.findViewById(R.id.passedSW).performClick();
        ((androidx.appcompat.app.AlertDialog) qc.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 2 pieces stored as 20000, together with the record's user 1.
        assertEquals("20000,1", one("SELECT Quantity || ',' || UserId FROM tQualityControlRecords"));
        // Two values for stage 100's controls and none valid, since the group's switch failed
        // both.
        assertEquals("2,0", one("SELECT COUNT(*) || ',' || SUM(v.IsValid) FROM tQualityControlValues v JOIN tQualityControlsForArticleStages q"
                + " ON v.QualityControlForArticleStageId = q._id WHERE q.ArticleStageId = 100"));
    }

    /** Cancelling the quality controls counts as the user's action: the login's expiry starts again. */
    @Test
    public void cancellingQualityControlsKeepsTheLoginAlive() throws Exception {
        running();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LavoriActivity.class)
                .putExtra("userId", 1).putExtra("navigationPath", NavigationPath.DEFAULT)
                .putExtra("navigation", NavigationType.ARTICLE_STAGES).putExtra("mesMode", MesMode.REAL_TIME)
                .putExtra("loginExpiration", 60);
        // Opened directly because open() passes a loginExpiration of 0, while this test needs 60.
        activity = Robolectric.buildActivity(LavoriActivity.class, i).setup().get();
        StubServerSupport.idleUntil(() -> activity.headless.articlesById.get(100) != null);
        command(100, MenuCommand.CONTROLLO_QUALITA);
        QualityCheckDialogFragment qc = (QualityCheckDialogFragment) activity.getFragmentManager().findFragmentByTag("QualityDF");
        // 50 seconds pass, still within the 60, before the cancel.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(50));
        ((androidx.appcompat.app.AlertDialog) qc.getDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // 20 more seconds make 70 in all, past 60, so the screen stays open only if the cancel
        // restarted the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(20));
        assertTrue(!activity.isFinishing());
    }

    /** The start sequence asks the custom id, then shows the guidelines (mesGuidelinesOnActivityStart), then starts. */
    @Test
    public void startAsksTheCustomIdThenShowsTheGuidelines() throws Exception {
        // Sets mesGuidelinesOnActivityStart to 2 and enables custom ids, the settings under which
        // the start shows both dialogs.
        RuntimeEnvironment.getApplication().getSharedPreferences("settingPrefs", Context.MODE_PRIVATE).edit()
                .putInt("mesGuidelinesOnActivityStart", 2).putBoolean("mesEnableActualActivityCustomId", true).commit();
        open();
        command(100, MenuCommand.AVVIA_PRESIDIATO_SU_MACCHINA_LIBERA);
        StubServerSupport.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("SelezionaCustomIdDialogFragment") != null);
        CustomIdDialogFragment customId = (CustomIdDialogFragment) activity.getFragmentManager().findFragmentByTag("SelezionaCustomIdDialogFragment");
        // The text is padded with spaces; the row later holds LOT-7, so the id is stored trimmed.
        customId.customIdEditText.setText(" LOT-7 ");
        ((androidx.appcompat.app.AlertDialog) customId.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GuidelinesDialogFragment guidelines = (GuidelinesDialogFragment) activity.getFragmentManager().findFragmentByTag("GuidelinesDF");
        assertNotNull(guidelines);
        assertEquals("Usare utensile T12", ((android.widget.TextView) guidelines.getDialog().findViewById(R.id.articleStageGuidelinesTV)).getText().toString());
        // Nothing is started while the guidelines are open.
        assertEquals("0", one("SELECT COUNT(*) FROM tActualActivities WHERE ArticleStageId = 100"));
        guidelines.getDialog().findViewById(R.id.okButton).performClick();
        StubServerSupport.idleUntil(() -> one("SELECT CustomId FROM tActualActivities WHERE ArticleStageId = 100") != null);
        // The trimmed custom id and machine 1 are stored on the new activity.
        assertEquals("LOT-7,1", one("SELECT CustomId || ',' || MachineId FROM tActualActivities WHERE ArticleStageId = 100"));
    }

    /** A stage that wants a signature at its first start asks it first; the signature is kept as the stage's document. */
    @Test
    public void startSignatureIsAskedAndStoredBeforeTheStart() throws Exception {
        ContentValues sign = new ContentValues();
        sign.put("IsSignatureForStartRequired", 1);
        // Makes stage 100 require a signature before it starts.
        RuntimeEnvironment.getApplication().getContentResolver().update(UriTarget.ARTICLE_STAGES.getUri(), sign, "_id = 100", null);
        new java.io.File(unnamed.StorageDir.DOCUMENTI.getPath()).mkdirs(); // as the splash's token task does
        open();
        command(100, MenuCommand.AVVIA_PRESIDIATO_SU_MACCHINA_LIBERA);
        // Instead of writing a row, the start opens another activity for a result.
        StubServerSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult pad = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4, pad.requestCode);
        // No activity exists yet: the start waits for the signature.
        assertEquals("0", one("SELECT COUNT(*) FROM tActualActivities WHERE ArticleStageId = 100"));
        unnamed.SignatureData data = new unnamed.SignatureData();
        data.referenceRowId = 100;
        data.signerName = "Mario Rossi";
        data.timestamp = System.currentTimeMillis();
        data.bytes = new byte[] {1, 2, 3};
        data.mimeType = unnamed.ImageFiles.PNG;
        // Hands the signature back as the result of that request, under the Signature extra.
        shadowOf(activity).receiveResult(pad.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("Signature", data));
        StubServerSupport.idleUntil(() -> "1".equals(one("SELECT COUNT(*) FROM tActualActivities WHERE ArticleStageId = 100")));
        // Once the start goes ahead, the signature is found as a document of row 100 in
        // tArticleStages.
        assertEquals("1", one("SELECT COUNT(*) FROM tDocuments WHERE TableName = 'tArticleStages' AND ReferenceTableRowId = 100"));
    }
}
