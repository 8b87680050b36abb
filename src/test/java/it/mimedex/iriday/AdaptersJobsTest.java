package it.mimedex.iriday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;



import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import it.mimedex.iriday.barcode.BarcodeCameraActivity;
import it.mimedex.iriday.mes.R;
import unnamed.EntityType;
import unnamed.MachineRecord;
import unnamed.MesMode;
import unnamed.NavigationPath;
import unnamed.NavigationType;
import unnamed.StageListItem;

/** Work lists by topic with search, a stage opened by its scanned code; data from the stub server's first sync. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersJobsTest {
    private Process server;

    @Before
    public void setUp() throws Exception {
        server = StubServerSupport.startAndSync();
    }

    @After
    public void tearDown() throws Exception {
        StubServerSupport.stop(server);
    }

    private static int rows(LavoriActivity a) {
        LavoriListFragment list = (LavoriListFragment) a.adapter;
        return list.recyclerView == null || list.recyclerView.getAdapter() == null ? -1 : list.recyclerView.getAdapter().getItemCount();
    }

    /** LavoriActivity as PinActivity.startNavigation starts it. */
    private static ActivityController<LavoriActivity> lavori(NavigationType navigation) {
        return lavori(navigation, MesMode.REAL_TIME);
    }

    private static ActivityController<LavoriActivity> lavori(NavigationType navigation, MesMode mode) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LavoriActivity.class)
                .putExtra("userId", 1).putExtra("navigationPath", NavigationPath.DEFAULT).putExtra("navigation", navigation)
                .putExtra("mesMode", mode).putExtra("loginExpiration", 0);
        return Robolectric.buildActivity(LavoriActivity.class, i).setup();
    }

    /** The customer orders list shows the synced orders, the search narrows it, a row opens the next topic, whose search narrows it too. */
    @Test
    public void ordersListSearchAndOpenNextTopic() throws Exception {
        LavoriActivity a = lavori(NavigationType.CUSTOMER_ORDERS_TO_PRODUCTION_ORDERS_TO_ARTICLE_STAGES).get();
        LavoriListFragment list = (LavoriListFragment) a.adapter;
        StubServerSupport.idleUntil(() -> rows(a) == 2);
        list.searchEditText.setText("002");
        StubServerSupport.idleUntil(() -> rows(a) == 1);
        list.recyclerView.measure(0, 0);
        list.recyclerView.layout(0, 0, 1000, 1000);
        list.recyclerView.getChildAt(0).performClick();
        StubServerSupport.idleUntil(() -> a.headless.topic != EntityType.ORDERS && rows(a) > 0);
        assertEquals(EntityType.PRODUCTION_ORDERS, a.headless.topic);
        // the production orders of order 002 are narrowed by production order code too (ALB-100 is order 001's)
        StubServerSupport.idleUntil(() -> rows(a) == 1);
        ((LavoriListFragment) a.adapter).searchEditText.setText("ALB-100");
        StubServerSupport.idleUntil(() -> rows(a) == 0);
    }

    /** The machines list is narrowed by the search text (code or description). */
    @Test
    public void machinesListSearch() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LavoriActivity.class)
                .putExtra("userId", 1).putExtra("navigationPath", NavigationPath.MACHINES_ACTIVITIES).putExtra("navigation", NavigationType.ARTICLE_STAGES)
                .putExtra("mesMode", MesMode.REAL_TIME).putExtra("loginExpiration", 0);
        LavoriActivity a = Robolectric.buildActivity(LavoriActivity.class, i).setup().get();
        StubServerSupport.idleUntil(() -> rows(a) == 2);
        ((LavoriListFragment) a.adapter).searchEditText.setText("FRESA");
        StubServerSupport.idleUntil(() -> rows(a) == 1);
        assertEquals("FRESA-02", ((MachineRecord) a.headless.machines.get(0)).code);
    }

    /** A scanned "-operation-stage-" code (search, stage 100), back from the camera screen, opens the stage's own list. */
    @Test
    public void scannedCodeOpensTheStage() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("cameraPrefs", 0).edit().putInt("backCameraId", 0).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        ActivityController<LavoriActivity> c = lavori(NavigationType.ARTICLE_STAGES);
        LavoriActivity a = c.get();
        StubServerSupport.idleUntil(() -> !a.headless.articleStages.isEmpty());
        ((LavoriListFragment) a.adapter).scanImageView.performClick();
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeCameraActivity.class.getName(), scan.getComponent().getClassName());
        c.pause();
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("barcodeValue", "-0-100-"));
        c.resume();
        StubServerSupport.idleUntil(() -> a.adapter instanceof BarcodeFragment && a.headless.articleStages.size() == 1);
        assertEquals(100, ((StageListItem) a.headless.articleStages.get(0)).stage.sequence);
    }

    /** The same code typed (or sent by a reader) into the list's search field opens the stage too. */
    @Test
    public void typedCodeOpensTheStage() throws Exception {
        LavoriActivity a = lavori(NavigationType.ARTICLE_STAGES).get();
        StubServerSupport.idleUntil(() -> !a.headless.articleStages.isEmpty());
        ((LavoriListFragment) a.adapter).searchEditText.setText("-0-100-");
        StubServerSupport.idleUntil(() -> a.adapter instanceof BarcodeFragment && a.headless.articleStages.size() == 1);
        assertEquals(100, ((StageListItem) a.headless.articleStages.get(0)).stage.sequence);
    }

    /** Stages with order code, customer and contact colour on: the customer (seed colour #1565C0) gets a dot of its colour. */
    @Test
    public void stageOrderRowShowsTheCustomerColourDot() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("settingPrefs", 0).edit()
                .putString("mesViewParamsArticleStages", "11110011001110001").commit(); // ORDER_CODE, CONTACT_NAME, CONTACT_COLOR on
        LavoriActivity a = lavori(NavigationType.ARTICLE_STAGES).get();
        LavoriListFragment list = (LavoriListFragment) a.adapter;
        StubServerSupport.idleUntil(() -> rows(a) > 0);
        list.recyclerView.measure(0, 0);
        list.recyclerView.layout(0, 0, 1000, 1000);
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        list.recyclerView.findViewsWithText(found, "(\u25cfCliente Uno Spa)", View.FIND_VIEWS_WITH_TEXT);
        android.text.Spanned text = (android.text.Spanned) ((TextView) found.get(0)).getText();
        assertEquals(android.graphics.Color.parseColor("#1565C0"),
                text.getSpans(0, text.length(), android.text.style.ForegroundColorSpan.class)[0].getForegroundColor());
    }

    /** Orders (default view params: customer and its colour on): the order's customer gets a dot of its colour (seed #1565C0). */
    @Test
    public void orderRowShowsItsCustomerWithColourDot() throws Exception {
        LavoriActivity a = lavori(NavigationType.CUSTOMER_ORDERS_TO_PRODUCTION_ORDERS_TO_ARTICLE_STAGES).get();
        LavoriListFragment list = (LavoriListFragment) a.adapter;
        StubServerSupport.idleUntil(() -> rows(a) == 2);
        list.recyclerView.measure(0, 0);
        list.recyclerView.layout(0, 0, 1000, 1000);
        CharSequence name = ((TextView) list.recyclerView.getChildAt(0).findViewById(R.id.contactNameTV)).getText();
        assertEquals("\u25cfCliente Uno Spa", name.toString());
        android.text.Spanned text = (android.text.Spanned) name;
        assertEquals(android.graphics.Color.parseColor("#1565C0"),
                text.getSpans(0, 1, android.text.style.ForegroundColorSpan.class)[0].getForegroundColor());
    }

    /** Production orders (default view params): the row's label of its one order reads as a word, not a count format. */
    @Test
    public void productionOrderRowLabelsItsOrder() throws Exception {
        LavoriActivity a = lavori(NavigationType.PRODUCTION_ORDERS).get();
        LavoriListFragment list = (LavoriListFragment) a.adapter;
        StubServerSupport.idleUntil(() -> rows(a) > 0);
        list.recyclerView.measure(0, 0);
        list.recyclerView.layout(0, 0, 1000, 1000);
        assertEquals("Ordine", ((TextView) list.recyclerView.getChildAt(0).findViewById(R.id.ordersLabelTV)).getText().toString());
    }

    /** Articles: an article made from a model of another code shows that code beside its own by default (no view params set). */
    @Test
    public void articleShowsTheCodeOfItsModel() throws Exception {
        ContentValues model = new ContentValues();
        model.put("ModelArticleId", 500);
        RuntimeEnvironment.getApplication().getContentResolver().update(IridayProvider.UriTarget.ARTICLES.getUri(), model, "_id = 10", null);
        LavoriActivity a = lavori(NavigationType.ARTICLES).get();
        LavoriListFragment list = (LavoriListFragment) a.adapter;
        StubServerSupport.idleUntil(() -> rows(a) > 0);
        list.recyclerView.measure(0, 0);
        list.recyclerView.layout(0, 0, 1000, 1000);
        boolean shown = false;
        for (int i = 0; i < list.recyclerView.getChildCount(); i++) {
            TextView base = list.recyclerView.getChildAt(i).findViewById(R.id.mainBaseArticleTV);
            shown |= base.getVisibility() == View.VISIBLE && "(ACC-20)".equals(base.getText().toString());
        }
        assertTrue(shown);
    }

    /** Stages by user priority under the company's ordered-stages limit, as the sync stores them (the server's names): the list keeps at most one startable stage. */
    @Test
    public void stagesListIsCappedByTheOrderedStagesLimit() throws Exception {
        LavoriActivity all = lavori(NavigationType.ARTICLE_STAGES).get();
        StubServerSupport.idleUntil(() -> rows(all) > 1);
        RuntimeEnvironment.getApplication().getSharedPreferences("settingPrefs", 0).edit()
                .putBoolean("mesEnableArticleStageUserPriorities", true).putInt("mesOrderedArticleStagesLimit", 1).commit();
        LavoriActivity a = lavori(NavigationType.ARTICLE_STAGES).get();
        StubServerSupport.idleUntil(() -> rows(a) > 0);
        assertTrue(rows(a) < rows(all));
    }

    /** Stages showing their production order by description only (code not main, no secondary): the search finds that description. */
    @Test
    public void stagesSearchFindsTheProductionOrderDescription() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("settingPrefs", 0).edit()
                .putString("mesViewParamsArticleStages", "101100100").commit(); // PRODUCTION_ORDER on, its IS_CODE_MAIN_FIELD and SECONDARY_FIELD off
        LavoriActivity a = lavori(NavigationType.ARTICLE_STAGES).get();
        StubServerSupport.idleUntil(() -> rows(a) > 1);
        int all = rows(a);
        ((LavoriListFragment) a.adapter).searchEditText.setText("Flang"); // "Flange 200" / "Flangia 200", production order of article 20
        StubServerSupport.idleUntil(() -> rows(a) > 0 && rows(a) < all);
        for (Object item : a.headless.articleStages) assertTrue(((StageListItem) item).stage.sequence >= 200);
    }

    /** Deferred reports on a machine's stage list (machine detail navigation): a stage card shows its planned quantity. */
    @Test
    public void deferredMachineStageCardShowsThePlannedQuantity() throws Exception {
        LavoriActivity a = lavori(NavigationType.ARTICLE_STAGES, MesMode.DEFERRED_REPORT_INSERT).get();
        StubServerSupport.idleUntil(() -> !a.headless.firstLoad);
        a.headless.session.settings.stagesForMachineDetail = true;
        a.navigateTo(NavigationPath.MACHINES_THROUGH_MACHINE_DETAILS, 1, "TORNIO-01");
        StubServerSupport.idleUntil(() -> rows(a) > 0);
        LavoriListFragment list = (LavoriListFragment) a.adapter;
        list.recyclerView.measure(0, 0);
        list.recyclerView.layout(0, 0, 1000, 1000);
        View card = list.recyclerView.getChildAt(0);
        assertEquals(View.GONE, card.findViewById(R.id.progressoTL).getVisibility());
        TextView quantity = card.findViewById(R.id.quantityTV);
        assertEquals(View.VISIBLE, quantity.getVisibility());
        assertEquals("PZ 50", quantity.getText().toString());
    }
}
