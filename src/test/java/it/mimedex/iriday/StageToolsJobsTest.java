/*
 * Runs the work screen's stage tools against a stub server process that setUp starts and syncs and
 * tearDown stops, with BOM updates from the picking list switched on in settings. Each test builds
 * LavoriActivity for one user and reaches a dialog either through a stage menu command or by
 * calling one of the activity's own methods. It waits with StubServerSupport.idleUntil for
 * background work, then asserts on the dialog's views or on rows read back through the provider's
 * raw query. The static helpers menu, lavori, shown, row and command carry the shared steps.
 * tearDown also puts the static company value back to NOT_ENUMERATED.
 */
package it.mimedex.iriday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.mimedex.iriday.IridayProvider.UriTarget;
import it.mimedex.iriday.mes.R;
import unnamed.ArticleInfo;
import unnamed.CompanyEnum;
import unnamed.GroupKey;
import unnamed.LoadState;
import unnamed.MesMode;
import unnamed.NavigationPath;
import unnamed.NavigationType;
import unnamed.StageRowType;
import unnamed.TeamRowType;

/** Reject components, picking list / add raw material, team, notes, equipment. */
@RunWith(RobolectricTestRunner.class)
public class StageToolsJobsTest {
    /**
     * Handle of the stub server process started before each test. tearDown passes it to
     * StubServerSupport.stop.
     */
    private Process server;

    @Before
    public void setUp() throws Exception {
        // Started and synced before every test, ahead of the settings edit below, and kept in the
        // server field for tearDown.
        server = StubServerSupport.startAndSync();
        // The picking list may add raw materials to the bill of materials.
        RuntimeEnvironment.getApplication().getSharedPreferences("settingPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("mesEnableBomUpdate", true).commit();
    }

    @After
    public void tearDown() throws Exception {
        StubServerSupport.stop(server);
        // the company a test registered as (static, read from authPrefs) does not outlive it
        java.lang.reflect.Field company = CompanyEnum.class.getDeclaredField("thisCompanyEnum");
        company.setAccessible(true);
        company.set(null, CompanyEnum.NOT_ENUMERATED);
    }

    /** Real-time work (the seed's company reports in deferred mode, which hides the stage's start and pause). */
    private static void realTime() {
        // Turns deferred insert off. commit writes synchronously, so the value is in place before
        // the activity built afterwards reads its settings.
        RuntimeEnvironment.getApplication().getSharedPreferences("settingPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("mesDeferredInsert", false).commit();
    }

    private static String one(String sql) {
        // Returns the first column of the first row as text, or null when the query finds nothing.
        // Counts and sums therefore come back as strings such as "1" or "500000".
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(UriTarget.RAW_QUERY.getUri(), null, sql, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The stage's menu (MenuLavoroDialogFragment), once its commands are loaded. */
    static MenuLavoroDialogFragment menu(LavoriActivity a, int stageId) throws Exception {
        // Waits until the stage is in the headless holder's map, then opens the selection for that
        // stage with an empty set. It waits again until the current dialog is the menu and its
        // command list is filled.
        StubServerSupport.idleUntil(() -> a.headless.articlesById.get(stageId) != null);
        a.showSelection(new GroupKey(StageRowType.NORMAL, stageId), new HashSet());
        StubServerSupport.idleUntil(() -> a.currentDialog instanceof MenuLavoroDialogFragment
                && !((MenuLavoroDialogFragment) a.currentDialog).commandList.isEmpty());
        return (MenuLavoroDialogFragment) a.currentDialog;
    }

    static LavoriActivity lavori(int userId) {
        // Every test starts the screen in real-time mode with the default navigation path,
        // article-stage navigation and a login expiration of 0. Only the user id changes, 3 for
        // stage 201 and 1 for stages 100 and 200.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LavoriActivity.class)
                .putExtra("userId", userId).putExtra("loginExpiration", 0).putExtra("mesMode", MesMode.REAL_TIME)
                .putExtra("navigationPath", NavigationPath.DEFAULT).putExtra("navigation", NavigationType.ARTICLE_STAGES);
        return Robolectric.buildActivity(LavoriActivity.class, i).setup().get();
    }

    /**
     * The cast is unchecked, and the caller's assignment fixes T. A fragment of the wrong type
     * therefore fails with ClassCastException at the caller's assignment, not here.
     */
    static <T> T shown(LavoriActivity a, String tag) throws Exception {
        StubServerSupport.idleUntil(() -> a.getFragmentManager().findFragmentByTag(tag) != null);
        return (T) a.getFragmentManager().findFragmentByTag(tag);
    }

    /** The row view at a position of a list (laid out as the screen would). */
    static View row(RecyclerView rv, int position) {
        // Scrolls to the position, then measures and lays the list out at 1000 × 5000 pixels so
        // the holder there is bound. findViewHolderForAdapterPosition returns null for a position
        // with no bound view, and reading itemView would then throw.
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 5000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(DialogFragment f, int which) {
        ((androidx.appcompat.app.AlertDialog) f.getDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void command(MenuLavoroDialogFragment m, MenuLavoroDialogFragment.MenuCommand command) {
        // Looks the command up by value and clicks its index, as a tap on that menu entry does.
        // The null view argument is accepted as given. When the command is missing, the assert
        // message lists the commands that are there.
        int index = m.commandList.indexOf(command);
        assertTrue(command + " in " + m.commandList, index >= 0);
        m.onClick(null, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stage's BOM component VITE-M8 is listed with its causals; 3 pieces rejected are stored for the sync. */
    @Test
    public void rejectedComponentsAreStored() throws Exception {
        LavoriActivity a = lavori(3);
        // User 3 opens the component reject dialog from stage 201's menu.
        command(menu(a, 201), MenuLavoroDialogFragment.MenuCommand.SCARTA_COMPONENTI);
        ComponentsRejectedDialogFragment d = shown(a, "CompRejectedDF");
        StubServerSupport.idleUntil(() -> d.selectionState.header.rows != null && d.recyclerView.getAdapter() != null
                && d.recyclerView.getAdapter().getItemCount() > 0);
        // The first listed component must be the bill-of-materials entry VITE-M8.
        assertEquals("VITE-M8", ((TextView) row(d.recyclerView, 0).findViewById(R.id.mainFieldTV)).getText().toString());
        // Tapping the rejected-quantity area opens the causals, and the row is fetched again after
        // that tap to reach them.
        row(d.recyclerView, 0).findViewById(R.id.rejectedQuantityLL).performClick();
        View r = row(d.recyclerView, 0);
        ((EditText) ((ViewGroup) r.findViewById(R.id.causalsLL)).getChildAt(0).findViewById(R.id.quantityET)).setText("3");
        click(d, DialogInterface.BUTTON_POSITIVE);
        // The stored row must hold 3 × 10000 = 30000 for stage 201, component article 21 and user
        // 3, with SyncState 1.
        assertEquals("30000", one("SELECT Quantity FROM tArticleRejectedQuantities WHERE ParentArticleStageId = 201 AND ArticleId = 21 AND UserId = 3 AND SyncState = 1"));
    }

    /** The picking list shows the BOM component; raw material ACC-20 added through the server lands in the BOM and is listed at once. */
    @Test
    public void pickingListAddsRawMaterialThroughTheServer() throws Exception {
        LavoriActivity a = lavori(3);
        command(menu(a, 201), MenuLavoroDialogFragment.MenuCommand.PICKING_LIST_COMSUMO);
        PickingListDialog d = shown(a, "PickingListDF");
        // The picking state and its group state are both filled in before any row is read.
        StubServerSupport.idleUntil(() -> d.pickingState != null && d.pickingState.groupState != null);
        assertEquals("VITE-M8", ((TextView) row(d.recyclerView, 0).findViewById(R.id.mainFieldTV)).getText().toString());
        // The add icon sits on the last row of the picking list and opens the add-raw-material
        // panel.
        row(d.recyclerView, d.pickingAdapter.getItemCount() - 1).findViewById(R.id.addIV).performClick();
        StubServerSupport.idleUntil(() -> d.addRawAdapter.getItemCount() > 0);
        // Tapping the first search result selects it, which fills the selected code with ACC-20.
        row(d.addRawRecyclerView, 0).performClick();
        assertEquals("ACC-20", d.selectedArticleCodeText.getText().toString());
        d.addRawAddButton.performClick();
        // accepted: the panel closes back to the picking list
        StubServerSupport.idleUntil(() -> a.headless.addRawTask.state.loadState == LoadState.FINALIZED && !d.addRawVisible);
        // The BOM of parent article 20 must now hold a child flagged as added by the app whose
        // model article is 500.
        assertEquals("500", one("SELECT _ch.ModelArticleId FROM tBom _bo JOIN tArticles _ch ON _bo.ChildArticleId = _ch._id"
                + " WHERE _bo.ParentArticleId = 20 AND _bo.IsAddedByApp = 1"));
        // The picking list then has to list a component with model code ACC-20 without the test
        // reopening it.
        StubServerSupport.idleUntil(() -> d.pickingState.groupState.rows.stream().anyMatch(r -> r.component != null && "ACC-20".equals(r.component.modelArticleCode)));
    }

    /** User 3 adds a free colleague to the team of the running activity; the colleague's activity starts in the team. */
    @Test
    public void teamMemberIsAdded() throws Exception {
        LavoriActivity a = lavori(3);
        // as the stage menu's team command does for the stage's single running activity
        StubServerSupport.idleUntil(() -> a.headless.articlesById.get(201) != null);
        ArticleStage stage = (ArticleStage) a.headless.articlesById.get(201);
        // The first history entry's work record is taken as the running activity whose team is
        // managed.
        a.openTeamManagement(new GroupKey(StageRowType.NORMAL, 201), stage.history.get(0).workRecord);
        TeamManagementDialog d = shown(a, "TeamManagementDF");
        StubServerSupport.idleUntil(() -> d.loaded);
        int candidate = -1;
        // Takes the first candidate row that is marked free. The loop condition stops once a
        // candidate is set, and -1 means none was found.
        for (int i = 0; i < d.teamModel.data.rows.size() && candidate < 0; i++)
            if (d.teamModel.data.rows.get(i).type == TeamRowType.CANDIDATE && d.teamModel.data.rows.get(i).candidate.isFree) candidate = i;
        assertTrue(candidate >= 0);
        int userId = d.teamModel.data.rows.get(candidate).candidate.userId;
        row(d.recyclerView, candidate).performClick();
        assertTrue(d.confirmButton.isEnabled());
        // Confirming writes the colleague's new activity.
        click(d, DialogInterface.BUTTON_POSITIVE);
        // The colleague's activity must share the team sync key of srv-aa-1, be started by the
        // colleague, be managed by user 3 and still be open.
        String team = one("SELECT ActualActivityTeamSyncKey FROM tActualActivities WHERE SyncKey = 'srv-aa-1'");
        assertEquals(team, one("SELECT ActualActivityTeamSyncKey FROM tActualActivities WHERE ArticleStageId = 201"
                + " AND StartUserId = " + userId + " AND ManagedStartUserId = 3 AND EndTimestamp IS NULL"));
    }

    /** The stage takes 1 user (1 machine) and user 3 is on it: a free colleague is not added, confirm stays off. */
    @Test
    public void teamStaysWithinTheStageUsersLimit() throws Exception {
        ContentValues limits = new ContentValues();
        limits.put("UsersNr", 1);
        limits.put("MachinesNr", 1);
        // Stage 201 is limited to one user and one machine before the screen loads it.
        RuntimeEnvironment.getApplication().getContentResolver().update(UriTarget.ARTICLE_STAGES.getUri(), limits, "_id = 201", null);
        LavoriActivity a = lavori(3);
        StubServerSupport.idleUntil(() -> a.headless.articlesById.get(201) != null);
        a.openTeamManagement(new GroupKey(StageRowType.NORMAL, 201), ((ArticleStage) a.headless.articlesById.get(201)).history.get(0).workRecord);
        TeamManagementDialog d = shown(a, "TeamManagementDF");
        StubServerSupport.idleUntil(() -> d.loaded);
        int candidate = -1;
        // Unlike the previous test, this loop has no early stop, so it keeps the last free
        // candidate it finds.
        for (int i = 0; i < d.teamModel.data.rows.size(); i++)
            if (d.teamModel.data.rows.get(i).type == TeamRowType.CANDIDATE && d.teamModel.data.rows.get(i).candidate.isFree) candidate = i;
        row(d.recyclerView, candidate).performClick();
        // The tap is refused, so no id is added and confirm stays disabled.
        assertTrue(d.teamModel.addedIds.isEmpty());
        assertFalse(d.confirmButton.isEnabled());
        // the counter gives the reason: 1 active user of 1
        assertEquals(View.VISIBLE, d.activeUsersLayout.getVisibility());
        assertEquals("1", d.activeUsersView.getText().toString());
        assertEquals("1", d.activeUsersLimitView.getText().toString());
    }

    /** The note of the running activity is edited. */
    @Test
    public void activityNoteIsSaved() throws Exception {
        LavoriActivity a = lavori(3);
        // as the stage menu's note command does for the stage's single running activity
        StubServerSupport.idleUntil(() -> a.headless.articlesById.get(201) != null);
        ArticleStage stage = (ArticleStage) a.headless.articlesById.get(201);
        // The note dialog is opened directly for stage 201's running activity.
        ModificaNotaDialogFragment.showNoteDialog(a, new GroupKey(StageRowType.NORMAL, 201), stage.history.get(0).workRecord);
        ModificaNotaDialogFragment d = shown(a, "ModificaNoteActualActivityDialogFragment");
        // The leading and trailing spaces must be trimmed on save, so the stored note is the inner
        // text only.
        d.noteEditText.setText("  utensile usurato ");
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("utensile usurato", one("SELECT Notes FROM tActualActivities WHERE SyncKey = 'srv-aa-1'"));
    }

    /** By machine: the machine choice for the note lists the running activity's machine by its code (FRESA-02). */
    @Test
    public void noteMachineChoiceNamesTheMachine() throws Exception {
        LavoriActivity a = lavori(3);
        StubServerSupport.idleUntil(() -> a.headless.articlesById.get(201) != null);
        // Opens the machine choice for stage 201 with the note-editing reason.
        a.showSelectMachine(new GroupKey(StageRowType.NORMAL, 201), SelectMachineDialogFragment.Reason.MODIFICA_NOTE, false);
        SelectMachineDialogFragment d = shown(a, "SelezionaMacchinaInUsoDF");
        android.widget.ListView list = ((androidx.appcompat.app.AlertDialog) d.getDialog()).getListView();
        // The dialog's ListView is measured and laid out at 1000 × 1000 so its first child exists
        // and can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        assertEquals("FRESA-02", ((TextView) list.getChildAt(0).findViewById(R.id.macchinaTV)).getText().toString());
    }

    /** Starting stage 200 asks which gauge (2 in stock, 1 needed) is used; the start records the chosen one. */
    @Test
    public void equipmentIsChosenAtStart() throws Exception {
        LavoriActivity a = lavori(1);
        StubServerSupport.idleUntil(() -> a.headless.articlesById.get(200) != null);
        GroupKey key = new GroupKey(StageRowType.NORMAL, 200);
        // The start task is launched directly with an ArticleInfo for stage 200 as user 1,
        // bypassing the menu. The flag and count arguments are passed as given.
        a.startStartTask(new ArticleInfo(key, (ArticleStage) a.headless.articlesById.get(200), true, 1, true, 1, false, false));
        SelectEquipmentDialog d = shown(a, "SelectEquipDF");
        // Both the dialog's data and its selection must be loaded before the header and rows are
        // read.
        StubServerSupport.idleUntil(() -> d.dataLoaded && d.selection.isLoaded());
        assertEquals("CAL-150", d.equipmentCodeText.getText().toString());
        // Picks the first listed gauge. After the start, exactly one equipment link row for lot 3
        // or 4 must exist, matching the one gauge needed.
        row(d.recyclerView, 0).performClick();
        d.confirmButton.performClick();
        // The start counts as done once user 1 has an open activity on stage 200.
        StubServerSupport.idleUntil(() -> one("SELECT SyncKey FROM tActualActivities WHERE ArticleStageId = 200 AND StartUserId = 1 AND EndTimestamp IS NULL") != null);
        assertEquals("1", one("SELECT COUNT(*) FROM tActualActivitiesForEquipmentSerialNumbers WHERE LotId IN (3, 4)"));
    }

    /** The equipment dialog shows its header (equipment code, needed and picked counts) above the list. */
    @Test
    public void equipmentDialogShowsItsHeader() throws Exception {
        LavoriActivity a = lavori(1);
        StubServerSupport.idleUntil(() -> a.headless.articlesById.get(200) != null);
        // This is the same start of stage 200 as the previous test, but here only the dialog
        // header is checked.
        a.startStartTask(new ArticleInfo(new GroupKey(StageRowType.NORMAL, 200), (ArticleStage) a.headless.articlesById.get(200), true, 1, true, 1, false, false));
        SelectEquipmentDialog d = shown(a, "SelectEquipDF");
        StubServerSupport.idleUntil(() -> d.dataLoaded && d.selection.isLoaded());
        assertTrue(d.equipmentCodeText.isShown());
        assertTrue(d.requestedNumberText.isShown());
        // The requested count is 1, the one gauge the stage needs.
        assertEquals("1", d.requestedNumberText.getText().toString());
    }

    /** Pausing the running activity asks the pieces produced (mesArticleStageQuantityOnPause): the activity ends, 4 pieces are stored. */
    @Test
    public void pauseAsksThePiecesProduced() throws Exception {
        realTime();
        LavoriActivity a = lavori(3);
        // User 3 pauses the single machine through the menu command, and real-time mode is set
        // first so the pause command is offered.
        command(menu(a, 201), MenuLavoroDialogFragment.MenuCommand.PAUSA_MACCHINA_SINGOLA);
        ScaricaPezziDialog d = shown(a, "ScaricaPezziDF");
        // Waits for the quantity field to be bound in the dialog's list.
        StubServerSupport.idleUntil(() -> d.recyclerView.findViewById(R.id.quantityET) != null);
        ((EditText) d.recyclerView.findViewById(R.id.quantityET)).setText("4");
        d.confirmButton.performClick();
        StubServerSupport.idleUntil(() -> one("SELECT Quantity FROM tArticleStageProducedQuantities WHERE ActualActivitySyncKey = 'srv-aa-1'") != null);
        // The 4 pieces are stored as 4 × 10000 = 40000 against srv-aa-1, and that activity is
        // closed.
        assertEquals("40000", one("SELECT Quantity FROM tArticleStageProducedQuantities WHERE ActualActivitySyncKey = 'srv-aa-1'"));
        assertEquals("0", one("SELECT COUNT(*) FROM tActualActivities WHERE SyncKey = 'srv-aa-1' AND EndTimestamp IS NULL"));
    }

    /** The supervised activity on FRESA-02 goes unattended: it ends and an unattended one goes on in its place. */
    @Test
    public void switchToUnattended() throws Exception {
        realTime();
        LavoriActivity a = lavori(3);
        command(menu(a, 201), MenuLavoroDialogFragment.MenuCommand.PASSA_A_MODALITA_NON_PRESIDIATA_MACCHINA_SINGOLA);
        // Done once an open unattended activity on stage 201 exists.
        StubServerSupport.idleUntil(() -> one("SELECT MachineId FROM tActualActivities WHERE ArticleStageId = 201 AND IsSupervised = 0 AND EndTimestamp IS NULL") != null);
        // The new unattended activity must run on machine 2, and srv-aa-1 must be closed.
        assertEquals("2", one("SELECT MachineId FROM tActualActivities WHERE ArticleStageId = 201 AND IsSupervised = 0 AND EndTimestamp IS NULL"));
        assertEquals("0", one("SELECT COUNT(*) FROM tActualActivities WHERE SyncKey = 'srv-aa-1' AND EndTimestamp IS NULL"));
    }

    /** With one gauge in stock for the one needed, the start shows it (no choice) and records it. */
    @Test
    public void equipmentInStockIsShownAtStart() throws Exception {
        ContentValues obsolete = new ContentValues();
        obsolete.put("IsObsolete", 1);
        // Marking lot 4 obsolete leaves only one gauge in stock, so the start shows the
        // ShowEquipDF dialog and not the choice.
        RuntimeEnvironment.getApplication().getContentResolver().update(UriTarget.LOTS.getUri(), obsolete, "_id = 4", null);
        LavoriActivity a = lavori(1);
        StubServerSupport.idleUntil(() -> a.headless.articlesById.get(200) != null);
        a.startStartTask(new ArticleInfo(new GroupKey(StageRowType.NORMAL, 200), (ArticleStage) a.headless.articlesById.get(200), true, 1, true, 1, false, false));
        ShowEquipDialogFragment d = shown(a, "ShowEquipDF");
        // The serial number is read from the last item, so the wait is for more than one item.
        StubServerSupport.idleUntil(() -> d.selectionState.items.size() > 1);
        assertEquals("SN-CAL-001", ((TextView) row(d.recyclerView, d.selectionState.items.size() - 1).findViewById(R.id.labelTV)).getText().toString());
        click(d, DialogInterface.BUTTON_POSITIVE);
        // Confirming must record lot 3, the gauge left in stock, in exactly one equipment link
        // row.
        StubServerSupport.idleUntil(() -> one("SELECT COUNT(*) FROM tActualActivitiesForEquipmentSerialNumbers WHERE LotId = 3").equals("1"));
    }

    /** For MONTANELLI3, starting an article whose model VITE-M8 is in stock proposes using the stock; 50 used are moved and declared. */
    @Test
    public void stockIsUsedAtStart() throws Exception {
        // Writes the company code into authPrefs and calls CompanyEnum.refresh so the static
        // company value is read again. tearDown resets that value afterwards.
        RuntimeEnvironment.getApplication().getSharedPreferences("authPrefs", Context.MODE_PRIVATE).edit().putString("companyCode", "montanelli3").commit();
        CompanyEnum.refresh();
        ContentValues model = new ContentValues();
        model.put("ModelArticleId", 501);
        // Article 10 gets model article 501, whose stock the dialog proposes.
        RuntimeEnvironment.getApplication().getContentResolver().update(UriTarget.ARTICLES.getUri(), model, "_id = 10", null);
        LavoriActivity a = lavori(1);
        StubServerSupport.idleUntil(() -> a.headless.articlesById.get(100) != null);
        a.startStartTask(new ArticleInfo(new GroupKey(StageRowType.NORMAL, 100), (ArticleStage) a.headless.articlesById.get(100), true, 1, true, 1, false, false));
        UseStockDialogFragment d = shown(a, "UseStockDF");
        StubServerSupport.idleUntil(() -> d.ready);
        // The proposed quantity is 50. After OK, the store movements and the produced quantity
        // each sum to 50 × 10000 = 500000.
        assertEquals("50", d.quantityEdit.getText().toString());
        d.okButton.performClick();
        StubServerSupport.idleUntil(() -> one("SELECT SyncKey FROM tActualActivities WHERE ArticleStageId = 100 AND StartUserId = 1 AND EndTimestamp IS NULL") != null);
        assertEquals("500000", one("SELECT SUM(Quantity) FROM tStoreMovements WHERE ArticleId = 501 AND ProductionArticleId = 10"));
        assertEquals("500000", one("SELECT Quantity FROM tArticleStageProducedQuantities WHERE ArticleStageId = 100"));
    }

    /** With pause on new start, the operator taking over the dummy user's activity on FRESA-02 ends that activity. */
    @Test
    public void changeOperatorEndsTheDummyActivity() throws Exception {
        realTime();
        // With pause on new start on, a new start by one user acts on the activity already
        // running.
        RuntimeEnvironment.getApplication().getSharedPreferences("settingPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("mesUserActivitiesPauseOnNewStart", true).commit();
        ContentValues dummy = new ContentValues();
        dummy.put("IsDummyUser", 1);
        dummy.put("IsSupervised", 0);
        // Before the screen loads, the activity srv-aa-1 is turned into a dummy user's unattended
        // one.
        RuntimeEnvironment.getApplication().getContentResolver().update(UriTarget.ACTUAL_ACTIVITIES.getUri(), dummy, "SyncKey = 'srv-aa-1'", null);
        LavoriActivity a = lavori(1);
        // changeOperator is called directly for srv-aa-1 on stage 201. The first argument, 2, is
        // passed as given.
        a.changeOperator(2, new ActualActivityItem("srv-aa-1", 201, false));
        // Done when user 1 has an open activity on stage 201. The dummy activity must then be
        // closed.
        StubServerSupport.idleUntil(() -> one("SELECT SyncKey FROM tActualActivities WHERE ArticleStageId = 201 AND StartUserId = 1 AND EndTimestamp IS NULL") != null);
        assertEquals("0", one("SELECT COUNT(*) FROM tActualActivities WHERE SyncKey = 'srv-aa-1' AND EndTimestamp IS NULL"));
    }
}
