/*
 * Drives the work screen (LavoriActivity) in two modes against a stub server that
 * StubServerSupport starts and syncs before each test. lavori builds the activity for user 1, rows
 * reports how many rows the work list holds, and clickRow finds a stage's row and taps one of its
 * views. The stage-menu test taps the action button of stage 100 and follows the ticket command to
 * the tickets screen. The deferred-report test walks the chain of dialogs (machine, duration,
 * quantity, completion, note), saves and syncs, and three further tests start from that saved
 * report to check listing, editing and deleting it.
 */
package it.mimedex.iriday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.mimedex.iriday.mes.R;
import unnamed.MesMode;
import unnamed.NavigationPath;
import unnamed.NavigationType;
import unnamed.StageListItem;

/**
 * Stage menu (commands built from the synced stage 100, ticket command opening the tickets
 * screen for it) and deferred reports (a report added, saved and sent).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
    /**
     * Server process started in setUp and stopped in tearDown.
     */
    private Process server;

    @Before
    public void setUp() throws Exception {
        // Starts the stub and syncs, so the seed (stage 100, machine 1) is in the local database
        // before any screen opens.
        server = StubServerSupport.startAndSync();
    }

    @After
    public void tearDown() throws Exception {
        StubServerSupport.stop(server);
    }

    /**
     * All tests open the screen as user 1 with the default path and article-stages navigation;
     * only the mode differs, and setup() runs the activity up to resumed.
     */
    private static LavoriActivity lavori(MesMode mode) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LavoriActivity.class)
                .putExtra("userId", 1).putExtra("loginExpiration", 0).putExtra("mesMode", mode)
                .putExtra("navigationPath", NavigationPath.DEFAULT).putExtra("navigation", NavigationType.ARTICLE_STAGES);
        return Robolectric.buildActivity(LavoriActivity.class, i).setup().get();
    }

    private static int rows(LavoriActivity a) {
        // The adapter field is cast to the list fragment; callers that use a mode where it may not
        // be one check its type before calling.
        RecyclerView rv = ((LavoriListFragment) a.adapter).recyclerView;
        // Returns -1 while the list or its adapter is not built yet, so waiting for rows > 0 keeps
        // polling instead of throwing.
        return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** Clicks the view viewId of the work list's row of the stage. */
    private static void clickRow(RecyclerView rv, int stageId, int viewId) {
        // A tall layout binds the stage's row, so findViewHolderForAdapterPosition does not return
        // null for it.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        ArrayList rows = ((ArticleStagesAdapter2) rv.getAdapter()).items;
        int pos = 0;
        while (((StageListItem) rows.get(pos)).stage.sequence != stageId) pos++;
        rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(viewId).performClick();
        // Idle so the dialog or screen change started by the click is in place before the caller
        // looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The menu of stage 100 lists the ticket command (tickets from stages are on), which opens the tickets form for it. */
    @Test
    public void stageMenuTicketOpensTicketsForTheStage() throws Exception {
        LavoriActivity a = lavori(MesMode.REAL_TIME);
        // Stage 100 must be loaded into the headless fragment before its row can be tapped.
        StubServerSupport.idleUntil(() -> a.headless.articlesById.get(100) != null);
        // the row's action button of stage 100 in the work list
        StubServerSupport.idleUntil(() -> rows(a) > 0);
        clickRow(((LavoriListFragment) a.adapter).recyclerView, 100, R.id.actionIV);
        // Waits until the current dialog is the stage menu and its command list is filled.
        StubServerSupport.idleUntil(() -> a.currentDialog instanceof MenuLavoroDialogFragment
                && !((MenuLavoroDialogFragment) a.currentDialog).commandList.isEmpty());
        MenuLavoroDialogFragment menu = (MenuLavoroDialogFragment) a.currentDialog;
        int ticket = menu.commandList.indexOf(MenuLavoroDialogFragment.MenuCommand.TICKET);
        assertTrue(ticket >= 0);
        // The first command must be a real one, not the no-command placeholder.
        assertNotEquals(MenuLavoroDialogFragment.MenuCommand.NESSUN_COMANDO, menu.commandList.get(0));
        // onClick with a null dialog and the ticket's index acts as a tap on that entry.
        menu.onClick(null, ticket);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TicketsActivity.class.getName(), next.getComponent().getClassName());
        // The tickets screen must receive stage 100 as articleStageId; -1 would mean the extra is
        // missing.
        assertEquals(100, next.getIntExtra("articleStageId", -1));
    }

    /** A deferred report added for stage 100 (machine, duration, quantity, no completion, note) is saved as a deferred activity and sent. */
    @Test
    public void deferredReportIsAddedSavedAndSent() throws Exception {
        LavoriActivity a = lavori(MesMode.DEFERRED_REPORT_INSERT);
        ReportsFragment reports = a.adapter2;
        StubServerSupport.idleUntil(() -> !a.headless.firstLoad);
        // Before any report exists, the reports pane shows its empty view.
        assertEquals(View.VISIBLE, reports.emptyView.getVisibility());
        reports.addButton.performClick();
        // Add switches the first pane to the work list, which must have rows before the stage can
        // be tapped.
        StubServerSupport.idleUntil(() -> a.adapter instanceof LavoriListFragment && rows(a) > 0);
        clickRow(((LavoriListFragment) a.adapter).recyclerView, 100, R.id.rowView);
        MachineSelectionDialogFragment machines = (MachineSelectionDialogFragment) a.dialogFragment;
        StubServerSupport.idleUntil(() -> !machines.options.isEmpty());
        // Chooses machine 1 by its position in the options list; the dialog then advances to the
        // duration step.
        machines.onClick(null, machines.options.indexOf(machines.options.stream().filter(m -> m.id == 1).findFirst().get()));
        shadowOf(Looper.getMainLooper()).idle();
        DeferredDurationDialog duration = (DeferredDurationDialog) a.dialogFragment;
        // Two hours, checked later as 7,200,000 ms between start and end (2 × 3600 × 1000).
        duration.hoursPicker.setValue(2);
        ((AlertDialog) duration.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DeferredQuantityDialogFragment quantity = (DeferredQuantityDialogFragment) a.dialogFragment;
        // The typed 5 is expected stored as 50000 in the produced quantity.
        quantity.quantityEditText.setText("5");
        quantity.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DeferredCompletionDialog) a.dialogFragment).getDialog().findViewById(R.id.pauseLL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DefNoteDialogFragment note = (DefNoteDialogFragment) a.dialogFragment;
        note.noteEditText.setText("Turni A");
        ((AlertDialog) note.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Save becomes visible only once the report is complete.
        assertEquals(View.VISIBLE, reports.saveButton.getVisibility());
        reports.saveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sync sends the saved report; after it the query expects SyncState 2.
        StubServerSupport.sync();
        // Joins the deferred activity of stage 100 to its produced quantity by SyncKey, checking
        // machine, duration, sync state, note and quantity in one row.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null,
                "SELECT a.MachineId, a.EndTimestamp - a.StartTimestamp, a.SyncState, a.Notes, q.Quantity FROM tActualActivities a"
                        + " JOIN tArticleStageProducedQuantities q ON q.ActualActivitySyncKey = a.SyncKey WHERE a.ArticleStageId = 100 AND a.IsDeferred = 1", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
            assertEquals(7200000L, c.getLong(1));
            assertEquals(2, c.getInt(2));
            assertEquals("Turni A", c.getString(3));
            assertEquals(50000, c.getLong(4));
        }
    }

    /** The reports list shows the whole day from midnight: a report saved today is listed again when the screen opens anew. */
    @Test
    public void deferredReportOfTodayIsListedWhenTheScreenOpensAgain() throws Exception {
        // Runs the whole add, save and send flow first, then opens the screen anew.
        deferredReportIsAddedSavedAndSent();
        LavoriActivity again = lavori(MesMode.DEFERRED_REPORT_INSERT);
        StubServerSupport.idleUntil(() -> !again.headless.firstLoad);
        // The empty view is gone because the report saved today is loaded again.
        assertEquals(View.GONE, again.adapter2.emptyView.getVisibility());
    }

    /** A stored report reopens with its quantity, and saving it with only its note changed keeps its produced quantity. */
    @Test
    public void deferredReportReopensWithItsQuantity() throws Exception {
        deferredReportIsAddedSavedAndSent();
        LavoriActivity again = lavori(MesMode.DEFERRED_REPORT_INSERT);
        StubServerSupport.idleUntil(() -> !again.headless.firstLoad);
        RecyclerView rv = again.adapter2.recyclerView;
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        // Tapping mainLL selects the report; editNoteIV then opens its note dialog.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainLL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.editNoteIV).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DefNoteDialogFragment note = (DefNoteDialogFragment) again.dialogFragment;
        note.noteEditText.setText("Turni B");
        ((AlertDialog) note.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        again.adapter2.saveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null,
                "SELECT a.Notes, q.Quantity FROM tActualActivities a JOIN tArticleStageProducedQuantities q ON q.ActualActivitySyncKey = a.SyncKey"
                        + " WHERE a.ArticleStageId = 100 AND a.IsDeferred = 1", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Turni B", c.getString(0));
            // The quantity is still 50000 after a save that changed only the note.
            assertEquals(50000, c.getLong(1));
        }
    }

    /** An unattended report (not counted in the day's total) is deleted: the total stays empty, not minus its hours. */
    @Test
    public void deletingAnUnattendedReportKeepsTheTotal() throws Exception {
        deferredReportIsAddedSavedAndSent();
        android.content.ContentValues unattended = new android.content.ContentValues();
        // Marks the saved report unattended directly through the provider, without going through
        // the UI.
        unattended.put("IsSupervised", 0);
        RuntimeEnvironment.getApplication().getContentResolver().update(IridayProvider.UriTarget.ACTUAL_ACTIVITIES.getUri(), unattended,
                "ArticleStageId = 100 AND IsDeferred = 1", null);
        LavoriActivity again = lavori(MesMode.DEFERRED_REPORT_INSERT);
        StubServerSupport.idleUntil(() -> !again.headless.firstLoad);
        // An unattended report is not counted, so the total already shows "-" before the delete.
        assertEquals("-", again.adapter2.totalHoursText.getText().toString());
        RecyclerView rv = again.adapter2.recyclerView;
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainLL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        again.adapter2.deleteButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the delete the total is still "-", and not a negative value from subtracting the
        // report's two hours.
        assertEquals("-", again.adapter2.totalHoursText.getText().toString());
    }
}
