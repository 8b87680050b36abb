/*
 * Drives the work details screen, the print screen and the work screen under Robolectric against a
 * stub Python server. setUp starts the server with request logging on, registers the device
 * "dev-test", stores the URL and device id in "authPrefs" and runs a first sync. Each test inserts
 * rows through IridayProvider, builds an activity and clicks through its tabs, dialogs and menus.
 * Results are checked by counting rows with raw SQL, by reading started intents and results, or by
 * reading the server's request log. The log reader opened in setUp has already consumed the URL
 * line, so later lines are request records only.
 */
package it.mimedex.iriday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import it.mimedex.iriday.mes.R;
import unnamed.RequestResult;
import unnamed.StageEventBase;

/** Work details (attribute edit, history event edit, delete and sync) and label print (job taken by stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class DettagliJobsTest {
    private Process server;
    /**
     * Kept open after setUp reads the URL line, so articleLabelPrintReachesTheServer can read the
     * request lines that follow.
     */
    private BufferedReader serverLog;

    @Before
    public void setUp() throws Exception {
        StubServerSupport.clearFileProviderRoots();
        ProcessBuilder pb = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "0")
                .directory(new File(System.getProperty("user.dir"))).redirectErrorStream(true);
        pb.environment().put("STUB_SERVER_LOG", "1"); // the server logs each request it answers
        server = pb.start();
        serverLog = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // The first line the server prints holds its base URL; the port is chosen by the server
        // because "--port 0" is passed.
        String line = serverLog.readLine();
        String url = line.substring(line.indexOf("http://"));
        // Registers "dev-test" with client credentials, so the requests that follow are answered
        // for a known device.
        HttpURLConnection c = (HttpURLConnection) new URL(url + "/token").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("grant_type=client_credentials&client_id=dev-test&company_code=DEMO&username=admin&password=admin"
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        // The app reads the server URL and device id from these prefs; commit() writes them before
        // the sync below starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("authPrefs", Context.MODE_PRIVATE).edit()
                .putString("apiUrl", url).putString("deviceUuid", "dev-test").commit();
        // Syncs once before any test runs; the tests rely on server-side rows such as article 20,
        // stage 200 and the heat number C-4471.
        StubServerSupport.sync();
    }

    @After
    public void tearDown() throws Exception {
        StubServerSupport.stop(server);
    }

    /** Details of stage 200 (article 20) with an own produced quantity of 2 pieces (key) on the device. */
    private static DettagliLavoroActivity detailsWithProduced(String key) throws Exception {
        // Builds one own produced-quantity row on stage 200 for user 1, with SyncState 1 and the
        // caller's SyncKey, so the STORIA tab can find it by key.
        ContentValues v = new ContentValues();
        v.put("SyncKey", key);
        v.put("ArticleStageId", 200);
        v.put("UserId", 1);
        // Quantities carry four implied decimals: the edit test saves a typed 3 as 30000, so 20000
        // is the 2 pieces of the doc comment.
        v.put("Quantity", 20000L);
        v.put("Timestamp", unnamed.TimeSync.getTime());
        v.put("DbVersion", 1L);
        v.put("SyncState", 1);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(IridayProvider.UriTarget.ARTICLE_STAGE_PRODUCED_QUANTITIES.getUri(), v);
        // userId 1 matches the row's UserId; the edit tests also expect this id as UpdateUserId.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DettagliLavoroActivity.class)
                .putExtra("articleStageId", 200).putExtra("userId", 1).putExtra("loginExpiration", 0);
        DettagliLavoroActivity a = Robolectric.buildActivity(DettagliLavoroActivity.class, i).setup().get();
        // Waits for the data fragment's layout sections. Returning before they load would let the
        // view searches in the tests find nothing.
        StubServerSupport.idleUntil(() -> !a.dataFragment.layoutCache.sections.items.isEmpty());
        return a;
    }

    /** Opens the STORIA tab and taps the edit icon of the event with that key. */
    private static AlertDialog editDialog(DettagliLavoroActivity a, String key) throws Exception {
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        // Tabs are picked by their title text, not by position.
        for (int t = 0; t < tabs.getTabCount(); t++) {
            if (a.getString(R.string.dettagli_tab_storia).equals(String.valueOf(tabs.getTabAt(t).getText()))) tabs.getTabAt(t).select();
        }
        // The STORIA tab is not ready until the bill-of-materials items have loaded.
        StubServerSupport.idleUntil(() -> !a.dataFragment.bomData.items.isEmpty());
        RecyclerView history = ((DettagliLavoroStoriaFragment) a.sectionViews.get(DettagliLavoroActivity.Section.STORIA)).historyList;
        // Only rows currently laid out as children are searched; each edit icon carries its event
        // in its tag, which is matched by syncKey.
        for (int r = 0; r < history.getChildCount(); r++) {
            View e = history.getChildAt(r).findViewById(R.id.editIV);
            if (e.getTag() instanceof StageEventBase && key.equals(((StageEventBase) e.getTag()).syncKey)) e.performClick();
        }
        // Lets the click's dialog show before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The first view of the DATI tab showing that text (scrolled into view row by row). */
    private static View datiViewWithText(DettagliLavoroActivity a, String text) {
        RecyclerView dati = ((DatiFragment) a.sectionViews.get(DettagliLavoroActivity.Section.DATI)).recyclerView;
        ArrayList<View> found = new ArrayList<>();
        // Rows of a RecyclerView exist only once bound. So each position is scrolled to and the
        // main looper run, and then the bound views are searched; the loop stops at the first
        // match.
        for (int p = 0; found.isEmpty() && p < dati.getAdapter().getItemCount(); p++) {
            dati.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            dati.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        // Throws if no row shows the text, which fails the calling test.
        return found.get(0);
    }

    private static int count(String sql) {
        // RAW_QUERY takes the whole SQL as its selection argument; the count is the number of rows
        // the cursor holds, and try-with-resources closes it.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sql, null, null)) {
            return c.getCount();
        }
    }

    /**
     * The DATI tab shows the article's heat number (seed C-4471), which is edited there (its text
     * input alone shows); every tab loads; an own produced quantity is deleted from the STORIA tab and the
     * deletion is synced.
     */
    @Test
    public void detailsEditAnAttributeAndDeleteAHistoryEvent() throws Exception {
        DettagliLavoroActivity a = detailsWithProduced("k-del");
        RecyclerView dati = ((DatiFragment) a.sectionViews.get(DettagliLavoroActivity.Section.DATI)).recyclerView;
        ArrayList<View> found = new ArrayList<>();
        for (int p = 0; found.isEmpty() && p < dati.getAdapter().getItemCount(); p++) {
            dati.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            dati.findViewsWithText(found, "C-4471", View.FIND_VIEWS_WITH_TEXT);
        }
        ((View) found.get(0).getParent()).findViewById(R.id.editIV).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // a text attribute: its text input alone shows
        for (int other : new int[] {R.id.checkbox, R.id.datePicker, R.id.spinner, R.id.textAreaET, R.id.recyclerView})
            assertFalse(d.findViewById(other).isShown());
        assertTrue(d.findViewById(R.id.textboxET).isShown());
        ((EditText) d.findViewById(R.id.textboxET)).setText("C-5000");
        // Saving writes the new value for attribute 1 of row 20, the article of stage 200, and
        // stamps user 1 from the intent.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("SELECT * FROM tAttributeValues WHERE AttributeId = 1 AND ReferenceTableRowId = 20 AND Value = 'C-5000' AND UpdatedUserId = 1"));

        // the four tabs (data, components of its bill of materials, history, controls) all load
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        // Selecting each tab makes it load; the wait below ends once articleDetailsMap holds no
        // FALSE value.
        for (int t = 0; t < 4; t++) tabs.getTabAt(t).select();
        StubServerSupport.idleUntil(() -> !a.dataFragment.articleDetailsMap.containsValue(Boolean.FALSE));
        // The neutral button of the event dialog asks for deletion; the positive button of the
        // confirm dialog that follows performs it.
        editDialog(a, "k-del").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Deleting removes the row and records its key in tDeleted. The sync then sends the
        // deletion and clears that record.
        assertEquals(0, count("SELECT * FROM tArticleStageProducedQuantities WHERE SyncKey = 'k-del'"));
        assertEquals(1, count("SELECT * FROM tDeleted WHERE SyncKey = 'k-del'"));
        StubServerSupport.sync();
        assertEquals(unnamed.SyncResult.SUCCESSO, new MainSync().getSyncResult());
        assertEquals(0, count("SELECT * FROM tDeleted WHERE SyncKey = 'k-del'")); // sent
    }

    /** Event edit: an empty quantity is refused (dialog stays), a new one is saved for the sync. */
    @Test
    public void historyQuantityEditIsCheckedAndSaved() throws Exception {
        DettagliLavoroActivity a = detailsWithProduced("k-edit");
        AlertDialog d = editDialog(a, "k-edit");
        EditText quantity = d.findViewById(R.id.quantityET);
        quantity.setText("");
        // An empty quantity leaves the dialog open and the stored 20000 untouched.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(d.isShowing());
        assertEquals(1, count("SELECT * FROM tArticleStageProducedQuantities WHERE SyncKey = 'k-edit' AND Quantity = 20000"));
        // A typed 3 is stored as 30000, stays at SyncState 1 for the sync and records user 1 as
        // the updater.
        quantity.setText("3");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("SELECT * FROM tArticleStageProducedQuantities WHERE SyncKey = 'k-edit' AND Quantity = 30000 AND SyncState = 1 AND UpdateUserId = 1"));
    }

    /** Event edit with the local piece counter on: the counter follows the typed quantity; a bad quantity is told why. */
    @Test
    public void historyQuantityEditShowsThePieceCounter() throws Exception {
        // Set before the activity is built, so the edit dialog shows the piece counter.
        RuntimeEnvironment.getApplication().getSharedPreferences("settingPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("mesEnableLocalProcessedCounter", true).commit();
        DettagliLavoroActivity a = detailsWithProduced("k-cnt");
        long counter;
        // Reads the current counter of the inserted row from the counter view, joined on the
        // produced quantity's _id; one row is expected.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null,
                "SELECT Counter FROM vArticleStagePieceCounters _co JOIN tArticleStageProducedQuantities _pq"
                        + " ON _pq._id = _co.ArticleStageProducedQuantityId WHERE _pq.SyncKey = 'k-cnt'", null, null)) {
            c.moveToFirst();
            counter = c.getLong(0);
        }
        AlertDialog d = editDialog(a, "k-cnt");
        EditText quantity = d.findViewById(R.id.quantityET);
        quantity.setText("3"); // 2 pieces become 3: the counter grows by one
        // The counter is scaled by four decimals like quantities. Going from 2 to 3 pieces adds
        // one to it: a stored 20000 reads as 2.0000 and is expected to show 3.
        assertEquals("contapezzi: " + unnamed.BigDecimalUtils.formatDecimal(java.math.BigDecimal.valueOf(counter, 4).add(java.math.BigDecimal.ONE), null),
                ((android.widget.TextView) d.findViewById(R.id.counterQuantityTV)).getText().toString());
        // Five decimals exceed the four allowed, so the field shows the max-decimals message
        // formatted with 4.
        quantity.setText("1.23456");
        assertEquals(String.format(a.getString(R.string.edittext_error_max_decimals), 4), String.valueOf(quantity.getError()));
    }

    /** With two customer orders on the stage's production order, each order row shows its customer in brackets. */
    @Test
    public void customerOrderRowsShowTheCustomerInBrackets() throws Exception {
        // Adds order 3 for contact 1, with 5 pieces (50000) of article 20, so stage 200's article
        // has two customer orders.
        ContentValues o = new ContentValues();
        o.put("_id", 3);
        o.put("Code", "ORD-2026-003");
        o.put("ContactId", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(IridayProvider.UriTarget.ORDERS.getUri(), o);
        ContentValues oa = new ContentValues();
        oa.put("_id", 3);
        oa.put("OrderId", 3);
        oa.put("ArticleId", 20);
        oa.put("Quantity", 50000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(IridayProvider.UriTarget.ORDER_ARTICLES.getUri(), oa);
        // The bracketed customer name must appear in the customerTV view of an order row.
        assertEquals(R.id.customerTV, datiViewWithText(detailsWithProduced("k-ord"), "(Cliente Uno Spa)").getId());
    }

    /**
     * A stage group (300) lists its member stage 200; the member's production order (FLA-200, model ACC-20) shows
     * its model code by the production order's created-by-code view setting, not by the article's.
     */
    @Test
    public void groupMemberShowsTheProductionOrderModelCode() throws Exception {
        // Written before the activity is built, so the details screen reads this view setting.
        RuntimeEnvironment.getApplication().getSharedPreferences("settingPrefs", Context.MODE_PRIVATE).edit()
                .putString("mesViewParamsArticles", "1101101").commit(); // article created-by code off, production order's on
        android.content.ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put("ModelArticleId", 500);
        // Gives article 20 model article 500; the doc comment names the code shown for it, ACC-20.
        r.update(IridayProvider.UriTarget.ARTICLES.getUri(), v, "_id = 20", null);
        // Stage 300 is a GROUP typology stage; every flag column is set to 0.
        v = new ContentValues();
        v.put("_id", 300);
        v.put("StageId", 1);
        v.put("StageCode", "GRP");
        v.put("ArticleStageTypologyId", ArticleStageType.GROUP.id);
        for (String c : new String[]{"IsDone", "MultiplyPerQuantity", "IsExternal", "VisualOrder", "IsForClosing", "IsIndirect",
                "IsSignatureForStartRequired", "IsSignatureForCompletionRequired"}) v.put(c, 0);
        r.insert(IridayProvider.UriTarget.ARTICLE_STAGES.getUri(), v);
        v = new ContentValues();
        v.put("_id", 300);
        v.put("Code", "G-1");
        v.put("CommonElementId", 1);
        v.put("IsParallel", 0);
        v.put("IsValid", 1);
        r.insert(IridayProvider.UriTarget.ARTICLE_STAGE_GROUPS.getUri(), v);
        // Links member stage 200 to group 300 with multiplier 10000, one piece at four implied
        // decimals.
        v = new ContentValues();
        v.put("_id", 1);
        v.put("ArticleStageGroupId", 300);
        v.put("ArticleStageId", 200);
        v.put("QuantityMultiplier", 10000L);
        r.insert(IridayProvider.UriTarget.ARTICLE_STAGE_GROUPS_FOR_ARTICLE_STAGES.getUri(), v);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DettagliLavoroActivity.class)
                .putExtra("articleStageId", 300).putExtra("userId", 1).putExtra("loginExpiration", 0);
        DettagliLavoroActivity a = Robolectric.buildActivity(DettagliLavoroActivity.class, i).setup().get();
        StubServerSupport.idleUntil(() -> !a.dataFragment.layoutCache.sections.items.isEmpty());
        // The bracketed model code must appear in the production order's model-code view, not in
        // the article's.
        assertEquals(R.id.productionOrderModelCodeTV, datiViewWithText(a, "(ACC-20)").getId());
    }

    /** A downloaded document of the stage, shown in the DATI tab, is opened (its file through the FileProvider) by a viewer app. */
    @Test
    public void stageDocumentOpensInAViewer() throws Exception {
        // Writes a small file at the path the app computes for key "doc-1", so opening it can be
        // checked by content.
        File file = new File(unnamed.FileNameUtil.getDocumentPath("doc-1"));
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), "%PDF-1.4".getBytes(StandardCharsets.UTF_8));
        // A document row bound to stage 200 (tArticleStages row 200), with the file path written
        // above and a PDF MIME type.
        ContentValues d = new ContentValues();
        d.put("SyncKey", "doc-1");
        d.put("DocumentTypologyId", 0);
        d.put("TableName", "tArticleStages");
        d.put("ReferenceTableRowId", 200);
        d.put("FileTitle", "disegno");
        d.put("FileExtension", ".pdf");
        d.put("FileMime", "application/pdf");
        d.put("StateId", 1);
        d.put("Path", file.getPath());
        d.put("DocumentTimestamp", 1L);
        d.put("DbVersion", 1L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(IridayProvider.UriTarget.DOCUMENTS.getUri(), d);
        // Registers a viewer activity that accepts ACTION_VIEW for application/pdf, so the open
        // intent resolves to an app.
        android.content.ComponentName viewer = new android.content.ComponentName("com.example.viewer", "com.example.viewer.ViewActivity");
        android.content.IntentFilter pdf = new android.content.IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, pdf);
        DettagliLavoroActivity a = detailsWithProduced("k-doc");
        View row = datiViewWithText(a, "disegno.pdf");
        while (row.getId() != R.id.mainView) row = (View) row.getParent();
        row.performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // Reading the intent's data URI through the content resolver must return the bytes written
        // above, which proves it points at that file.
        assertEquals("%PDF-1.4", new String(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(open.getData()).readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Prints the stage label on the print screen started by that intent and closes it with OK; the result it returns. */
    private static Intent printStageLabel(Intent intent) throws Exception {
        PrintActivity p = Robolectric.buildActivity(PrintActivity.class, intent).setup().get();
        // Waits until the stage's print data has loaded; only then is the print button clicked.
        StubServerSupport.idleUntil(() -> p.headless.printData != null && p.headless.printData.articleStage != null);
        p.findViewById(R.id.printButton).performClick();
        // The OK dialog is shown only after the print request succeeds.
        StubServerSupport.idleUntil(() -> p.headless.printStatus == RequestResult.SUCCEEDED);
        ((AlertDialog) p.printDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(p).getResultCode());
        // The returned intent is the result the caller passes on with receiveResult.
        return shadowOf(p).getResultIntent();
    }

    /** Opens the stage menu of stage 101 on the work screen and clicks the command. */
    private static void command(LavoriActivity w, MenuLavoroDialogFragment.MenuCommand command) throws Exception {
        // Selecting stage 101 as a NORMAL row opens its menu as the fragment tagged
        // "MenuLavoroDF".
        w.showSelection(new unnamed.GroupKey(unnamed.StageRowType.NORMAL, 101), null);
        shadowOf(Looper.getMainLooper()).idle();
        MenuLavoroDialogFragment menu = (MenuLavoroDialogFragment) w.getFragmentManager().findFragmentByTag("MenuLavoroDF");
        // The commands are filled in after loading, so the index lookup waits for them.
        StubServerSupport.idleUntil(() -> !menu.commandList.isEmpty());
        int row = menu.commandList.indexOf(command);
        // The message lists the commands offered when the wanted one is missing.
        assertTrue(menu.commandList.toString(), row >= 0);
        ((AlertDialog) menu.getDialog()).getListView().performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With stage labels on (mesPrintArticleStagesEnabled ALL, component labels at stage completion, kept under the
     * synced setting's name): completing a component's stage prints its label before the request is written; the
     * completed stage's menu offers the label again.
     */
    @Test
    public void stageLabelIsPrintedAtCompletionAndFromTheMenu() throws Exception {
        // Immediate inserts, stage labels on (1) and component labels at completion on (1); set
        // before the work screen is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("settingPrefs", Context.MODE_PRIVATE).edit().putBoolean("mesDeferredInsert", false)
                .putInt("mesPrintArticleStagesEnabled", 1).putInt("mesLabelPrintForComponentOnCompletion", 1).commit();
        ContentValues v = new ContentValues();
        v.put("ArticleId", 21); // stage 101 made a stage of component VITE-M8 (of FLA-200)
        RuntimeEnvironment.getApplication().getContentResolver().update(IridayProvider.UriTarget.ARTICLE_STAGES.getUri(), v, "_id = 101", null);
        // The work screen runs for user 2, browsing article stages in real-time mode.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LavoriActivity.class).putExtra("userId", 2)
                .putExtra("navigationPath", unnamed.NavigationPath.DEFAULT).putExtra("navigation", unnamed.NavigationType.ARTICLE_STAGES)
                .putExtra("mesMode", unnamed.MesMode.REAL_TIME).putExtra("loginExpiration", 0);
        LavoriActivity w = Robolectric.buildActivity(LavoriActivity.class, i).setup().get();
        StubServerSupport.idleUntil(() -> w.headless.articlesById.get(101) != null);
        command(w, MenuLavoroDialogFragment.MenuCommand.COMPLETA);
        // no pieces to declare, then the label step, then the request
        StubServerSupport.idleUntil(() -> w.getFragmentManager().findFragmentByTag("ScaricaPezziDF") != null);
        ((ScaricaPezziDialog) w.getFragmentManager().findFragmentByTag("ScaricaPezziDF")).skipButton.performClick();
        StubServerSupport.idleUntil(() -> shadowOf(w).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult atCompletion = shadowOf(w).getNextStartedActivityForResult();
        // Request code 3 is the print screen started at completion; no requested event exists yet,
        // so the label is printed before the request is written.
        assertEquals(3, atCompletion.requestCode);
        assertEquals(0, count("SELECT * FROM tArticleStageRequestedEvents WHERE ArticleStageId = 101"));
        // Hands the print screen's OK result back to the work screen, which then writes the
        // completion request.
        shadowOf(w).receiveResult(atCompletion.intent, android.app.Activity.RESULT_OK, printStageLabel(atCompletion.intent));
        StubServerSupport.idleUntil(() -> count("SELECT * FROM tArticleStageRequestedEvents WHERE ArticleStageId = 101") == 1);
        // The stage must show as completed before its menu is reopened; the label command is then
        // offered there.
        StubServerSupport.idleUntil(() -> ((ArticleStage) w.headless.articlesById.get(101)).completed);
        command(w, MenuLavoroDialogFragment.MenuCommand.STAMPA_ETICHETTE_PER_FASE);
        Intent fromMenu = shadowOf(w).getNextStartedActivity();
        // The menu starts the print screen for stage 101 with a plain startActivity, not for a
        // result.
        assertEquals(101, fromMenu.getIntExtra("articleStageId", 0));
        printStageLabel(fromMenu);
    }

    /** An article label printed from the stage menu reaches the server, which records the job. */
    @Test
    public void articleLabelPrintReachesTheServer() throws Exception {
        // Opened as the stage menu opens it: article 10, article target, caller
        // ARTICLE_STAGE_MENU.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PrintActivity.class)
                .putExtra("userId", 1).putExtra("loginExpiration", 0).putExtra("articleId", 10)
                .putExtra("target", PrintTarget.ARTICLE).putExtra("caller", PrintActivity.PrintCaller.ARTICLE_STAGE_MENU);
        PrintActivity a = Robolectric.buildActivity(PrintActivity.class, i).setup().get();
        // Printing waits for both the print data and the menu state to reach FINALIZED.
        StubServerSupport.idleUntil(() -> a.headless.printData != null && a.headless.printData.article != null
                && a.headless.menuStage == unnamed.LoadState.FINALIZED);
        assertEquals("ALB-100", a.headless.printData.article.code);
        ((EditText) a.findViewById(R.id.numLabelCopiesLL).findViewById(R.id.editText)).setText("2");
        a.findViewById(R.id.printButton).performClick();
        StubServerSupport.idleUntil(() -> a.headless.printStatus != RequestResult.ONGOING);
        assertEquals(RequestResult.SUCCEEDED, a.headless.printStatus);
        String line;
        // Skips logged requests until the print job's line; readLine blocks until the server logs
        // it.
        while (!(line = serverLog.readLine()).contains("/api/DevicePrint")) { }
        assertTrue(line, line.contains("\" 200 ")); // 200 only for a job recorded for a known printer
        // OK closes the print screen back to the stage menu
        ((AlertDialog) a.printDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK closes the print screen with RESULT_OK for the caller.
        assertTrue(a.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    /** For MONTANELLI3: the stage label screen, opened as the stage menu opens it (a stage, no article), shows the print form. */
    @Test
    public void stageLabelScreenOpensForMontanelli3() throws Exception {
        // The company is held in a static field of CompanyEnum, so it is swapped by reflection and
        // restored in finally, which keeps later tests in the same JVM on the earlier value.
        java.lang.reflect.Field company = unnamed.CompanyEnum.class.getDeclaredField("thisCompanyEnum");
        company.setAccessible(true);
        Object before = company.get(null);
        company.set(null, unnamed.CompanyEnum.MONTANELLI3);
        try {
            // A stage and no article, as the stage menu passes them.
            Intent i = new Intent(RuntimeEnvironment.getApplication(), PrintActivity.class)
                    .putExtra("userId", 1).putExtra("loginExpiration", 0).putExtra("target", PrintTarget.ARTICLE_STAGE)
                    .putExtra("articleStageId", 101).putExtra("caller", PrintActivity.PrintCaller.ARTICLE_STAGE_MENU);
            PrintActivity a = Robolectric.buildActivity(PrintActivity.class, i).setup().get();
            StubServerSupport.idleUntil(() -> a.headless.printData != null && a.headless.printData.articleStage != null);
            assertTrue(a.findViewById(R.id.printButton).isShown());
        } finally {
            company.set(null, before);
        }
    }
}
