/*
 * Shows the details of one article stage in a tabbed screen and keeps every loaded value in a
 * retained headless fragment, so a rotation neither reloads nor loses data. The activity attaches
 * DataFragment, copies display settings from shared preferences into it and builds a pager whose
 * pages follow DataFragment.pending. DataFragment first runs StageInfoLoadTask to decide which
 * sections exist, then each page coming on screen starts a ComponentsLoadTask that queries the
 * content provider off the main thread and hands its rows back through refreshSection. An
 * inactivity timer on the fragment's Handler returns the user to PIN entry, deferred through
 * pendingPin while the activity is paused.
 */
package it.mimedex.iriday;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ViewGroup;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

import it.mimedex.iriday.mes.R;
import unnamed.ArrayUtils;
import unnamed.AttributeChoice;
import unnamed.AttributeData;
import unnamed.BigDecimalUtils;
import unnamed.BitmapLoader;
import unnamed.BomNodeType;
import unnamed.CompanyEnum;
import unnamed.ConfirmDialogFragment;
import unnamed.DatabaseHelper;
import unnamed.DebugLog;
import unnamed.DetailItem;
import unnamed.ActivityValue;
import unnamed.AttributeValuesSection;
import unnamed.BarcodeFormat;
import unnamed.DetailTable;
import unnamed.DocumentEntry;
import unnamed.DocumentItem;
import unnamed.DocumentType;
import unnamed.HeaderInfo;
import unnamed.ImageFiles;
import unnamed.QualityGroupResult;
import unnamed.QualityTable;
import unnamed.SectionInfo;
import unnamed.StringUtils;
import unnamed.TimeProgress;
import unnamed.AppSettings;
import unnamed.MainMenuItem;
import unnamed.UiUtils;
import unnamed.UserMenuDialogFragment;
import unnamed.DetailSections;
import unnamed.EntityType;
import unnamed.FieldType;
import unnamed.FragmentPagerBase;
import unnamed.HistoryEventType;
import unnamed.PendingRequest;
import unnamed.QualityItem;
import unnamed.QualityItemType;
import unnamed.QuantityType;
import unnamed.RowType;
import unnamed.StageEventBase;
import unnamed.ActivityEndItem;
import unnamed.ActualActivityNotesItem;
import unnamed.ActualActivityReportItem;
import unnamed.ActualActivityStartItem;
import unnamed.ComponentQuantityItem;
import unnamed.EquipmentRow2;
import unnamed.QualityRecordItem;
import unnamed.StageInfo;
import unnamed.StageQuantityItem;
import unnamed.StopCausal;
import unnamed.TimeSync;
import unnamed.ViewInflater;
import unnamed.ViewParams;

/**
 * Hosts the pager and the toolbar views, forwards clicks, menu choices, dialog results and
 * lifecycle events to DataFragment, and remembers in sectionViews which page fragments exist, so a
 * load that finishes in the background can refresh exactly the page that shows its section. All
 * data lives in dataFragment; this class holds only views and the resumed flag.
 */
public class DettagliLavoroActivity extends BaseActivity implements View.OnClickListener, DetailsListener {

    private static final String TAG = DebugLog.makeLogTag("DettagliActv");
    /**
     * The retained fragment that owns data and load tasks. onCreate attaches it before
     * createPagerAdapter runs, and every other method assumes it is set, because the adapter's
     * getCount and the lifecycle callbacks read it directly.
     */
    public DataFragment dataFragment;
    DettagliPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView navImageView;
    private ProgressBar progressBar;
    private ImageView imageView;
    View view;
    private LinearLayout containerLayout;
    /**
     * Maps each Section to the DettagliBaseFragment currently instantiated for it. instantiateItem
     * adds entries and destroyItem removes them, so a section whose page is not alive has no
     * entry, refreshSection skips it, and onDataChanged(true) reloads only the sections that have
     * a page.
     */
    Map sectionViews = new HashMap();
    /**
     * True only between onPostResume and onPause. requestPin, refreshEditState and onSectionReady
     * check it so that restarts, pager changes and page refreshes never run while the activity is
     * in the background; work arriving meanwhile is picked up again in onPostResume.
     */
    private boolean resumed = false;

    /**
     * The three getters hand the base activity the views it animates for sync progress, the sync
     * and logout icon, and the Play services indicator; all three are looked up in initViews, so
     * they are set before any base-class use after onCreate.
     */
    @Override
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public ImageView getSyncIconView() {
        return navImageView;
    }

    @Override
    public ImageView getPlayServicesView() {
        return imageView;
    }

    /**
     * With forceRefresh every section that currently has a page is reloaded through loadSection,
     * which cancels any load already running for it. In both cases the container layout is visible
     * only while DataFragment is not yet editable, that is until setupSections has produced the
     * section list; afterwards the pager takes the space.
     */
    @Override
    public void onDataChanged(final boolean forceRefresh) {
        if (forceRefresh) {
            for (Section section : (Set<Section>) sectionViews.keySet()) {
                dataFragment.loadSection(section);
            }
        }
        containerLayout.setVisibility(dataFragment.editable ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id: the sync icon and the progress bar both lead to the sync or login
        // check, the signal icon to the Play services check, and the close button to the
        // navigation menu; clicks on any other view are ignored.
        int id = v.getId();

        if (id == R.id.topLogoutIx || id == R.id.progressBar) {
            checkSyncOrLogin();
        } else if (id == R.id.signalIx) {

            checkPlayServices(imageView);

        } else if (id == R.id.btnChiudi) {
            // The close button stays disabled while the navigation dialog is open; ANNULLA in
            // onResult enables it again.
            view.setEnabled(false);
            UserMenuDialogFragment.showMenu(this, MainMenuItem.getChoicesForlogoutMenu(), true);
        }

    }

    /**
     * Tab kinds in their fixed order. ComponentsLoadTask, applyResult, getItem and getPageTitle
     * all switch on the ordinal (0 DATI, 1 COMPONENTI, 2 STORIA, 3 CONTROLLI), so reordering these
     * constants would change which loader, result field and page each tab gets.
     */
    enum Section {
        DATI, COMPONENTI, STORIA, CONTROLLI
    }

    /**
     * Rebuilds the pager once the section list is ready. refreshing2 makes this run at most once
     * per DataFragment, so the call made from setupSections and the later one from onPostResume
     * never both notify the adapter; if the sections arrive while the activity is paused, resumed
     * is false here and the onPostResume call does the work instead.
     */
    private void refreshEditState() {
        if (resumed && dataFragment.editable && !dataFragment.refreshing2) {
            dataFragment.refreshing2 = true;
            pagerAdapter.notifyDataSetChanged();
            containerLayout.setVisibility(dataFragment.editable ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * When DataFragment.loading is set, meaning a load found the stage row gone, the timer is
     * cancelled and the activity closes. Otherwise, only while resumed, a section whose data has
     * finished loading (articleDetailsMap) but has not yet been handed over (activityMap) is
     * marked as handed over and its page refreshed, so each result is delivered once.
     */
    private void onSectionReady(Section section) {
        if (dataFragment.loading) {
            dataFragment.cancelTimeout();
            finish();
            return;
        }
        // The casts unbox the stored Boolean values, so the section must already have entries in
        // both maps; setupSections puts them for every section in pending and loadSection and
        // applyResult keep them present.
        if (resumed && (Boolean) dataFragment.articleDetailsMap.get(section) && !(Boolean) dataFragment.activityMap.get(section)) {
            dataFragment.activityMap.put(section, Boolean.TRUE);
            refreshSection(section);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dettagli_lavoro);
        // Set up the action bar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);

        // ViewInflater.mode is a static setting read by the inflater for every page. Portrait
        // screens with a smallest width of at least 400dp get mode 1; narrower portrait screens
        // and every landscape screen get mode 2. For example, a 360dp phone in portrait gets 2, a
        // 600dp tablet in portrait gets 1 and the same tablet rotated gets 2.
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

            if (config.smallestScreenWidthDp < 400) {
                ViewInflater.mode = 2;
            } else {
                ViewInflater.mode = 1;
            }

        } else {
            ViewInflater.mode = 2;
        }

        containerLayout = (LinearLayout) findViewById(R.id.containerLayout);
        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.container);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        // initViews reads only intent extras and views, not dataFragment, so it can run before the
        // fragment lookup below.
        initViews();

        // Headless fragment
        FragmentManager fm = getFragmentManager();
        // The lookup tag must equal the tag used in the add transaction below; otherwise each
        // rotation would create a new DataFragment and start all loads again with empty data.
        dataFragment = (DataFragment) fm.findFragmentByTag("DettagliHeadless");

        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (dataFragment == null) {
            // A new fragment receives the intent extras as its arguments; its onCreate reads
            // articleStageId, userId and loginExpiration from them and starts the first load.
            dataFragment = new DataFragment();
            Bundle args = getIntent().getExtras();
            dataFragment.setArguments(args);
            fm.beginTransaction().add(dataFragment, "DettagliHeadless").commit();
        }

        // The settings are copied on every onCreate, rotations included, so the retained fragment
        // always carries the current preference values before any section load reads them in the
        // background.
        SharedPreferences settingPrefs = MyApplication.appContext.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE);
        dataFragment.rejectedQuantities = settingPrefs.getBoolean("mesRejectedQuantities", false);
        dataFragment.localProcessedCounter = settingPrefs.getBoolean("mesEnableLocalProcessedCounter", false);
        dataFragment.showProducedAlways = settingPrefs.getBoolean("mesShowProducedQuantityAlways", false);
        int filter = settingPrefs.getInt("mesEventEditMode", 1);
        // The stored int is an ordinal of OwnRecordsMode. A value outside the enum's range, such
        // as -1 or a number past the last constant, leaves the fragment's current filter
        // unchanged, which on a new fragment is ENABLED_ONLY_OWN.
        if (filter >= 0 && filter < Settings.OwnRecordsMode.values().length) {
            dataFragment.filter = Settings.OwnRecordsMode.values()[filter];
        }
        dataFragment.manageRequiredQuantities = settingPrefs.getBoolean("mesManageArticleStageRequiredQuantities", false);
        dataFragment.showOrphanRequired = settingPrefs.getBoolean("mesShowOrphanRequiredQuantitiesOnStageDetails", true);

        // The adapter is created after dataFragment exists and is configured, because its getCount
        // reads dataFragment.pending immediately when attached to the pager.
        createPagerAdapter();

    }

    /**
     * Builds a fresh DettagliPagerAdapter on the activity's fragment manager, attaches it to the
     * pager and links the tab strip to the pager, so the tab labels come from getPageTitle and
     * follow the pending list.
     */
    void createPagerAdapter() {
        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        pagerAdapter = new DettagliPagerAdapter(getFragmentManager());
        // Set up the ViewPager with the sections adapter.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onUserInteraction() {
        // Each touch restarts the inactivity timer, but only while isRoot is set; after stopAll
        // has cleared it, user interaction no longer postpones the PIN request.
        if (dataFragment.isRoot)
            dataFragment.scheduleLogout();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from the stopped state always restarts the timer, which also sets isRoot again
        // when the timeout is not zero, so interaction counts again afterwards.
        dataFragment.scheduleLogout();
    }

    @Override
    public void onPause() {
        // resumed is cleared before the superclass call, so anything triggered during the pause
        // already sees the activity as not in front and defers its work.
        resumed = false;
        super.onPause();
    }

    @Override
    public void onPostResume() {
        // In order: replays a PIN request stored while paused, rearms the timer if stopAll had
        // cleared isRoot, applies a section list that arrived during the pause, and updates the
        // container visibility without reloading any section. A replayed PIN request restarts the
        // app, so the later steps matter only when none was pending.
        super.onPostResume();
        resumed = true;
        if (dataFragment.pendingPin.pending) {
            requestPin(dataFragment.pendingPin.value);
        }
        if (!dataFragment.isRoot) {
            dataFragment.scheduleLogout();
        }
        refreshEditState();
        onDataChanged(false);
    }

    @Override
    public void onResult(MainMenuItem clickedButton, boolean positionChanged) {
        // Handles the menu opened by the close button. HOME goes through onHomeUp, LOGOUT asks for
        // the PIN with no person preselected, and ANNULLA re-enables the close button. A null
        // choice returns before the switch and leaves the close button disabled.
        if (clickedButton == null) {
            return;
        }

        switch (clickedButton) {
            case HOME:
                onHomeUp();
                break;
            case LOGOUT:
                requestPinDefault();
                break;
            case ANNULLA:
                view.setEnabled(true);
                break;
            default:
                break;
        }

    }

    @Override
    public void onStopRequested() {
        // A stop request cancels the pending section loads, disarms the inactivity timer and drops
        // any deferred PIN request.
        dataFragment.stopAll();
    }

    @Override
    public void onHomeUp() {
        // With PIN entry enabled the current user is asked for the PIN through requestPin, which
        // restarts at the splash screen. Only with the PIN disabled does it stop the fragment's
        // work itself and bring PinActivity to the top, clearing the activities above it and
        // reusing the existing instance.
        if (!AppSettings.isPinDisabled()) {
            requestPin(dataFragment.userId);
            return;
        }
        dataFragment.stopAll();
        Intent intent = new Intent(this, PinActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Starts a BitmapLoadTask of file type 1 for an image id. Because && binds tighter than ||,
     * the task runs when the path is non-null and the id is the production order's or the
     * article's, or whenever the id already has an entry in imageCache, path or not. For example,
     * a component id present in the cache with a null path still starts a task, which then stores
     * the loaded result for that id.
     */
    void loadPersonImage(int imageId, String imagePath, int version) {
        boolean cached;
        // imageCache is also written by load tasks on background threads, so even this read takes
        // its lock.
        synchronized (dataFragment.imageCache) {
            cached = dataFragment.imageCache.indexOfKey(imageId) >= 0;
        }
        if (imagePath != null && (imageId == dataFragment.activityCache.production.id || imageId == dataFragment.activityCache.article.id) || cached) {
            dataFragment.new BitmapLoadTask(1, imageId, imagePath, version).execute();
        }
    }

    void loadResourceImage(String category, String resourceKey, String imagePath, int version) {
        // Starts a document thumbnail load only when path and key are both set and the key is
        // already a known attachment in articleLabels; the task later stores the icon on that
        // attachment.
        if (imagePath != null && resourceKey != null && dataFragment.articleLabels.containsKey(resourceKey)) {
            dataFragment.new BitmapLoadTask(resourceKey, imagePath, version).execute();
        }
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle data) {
        // Request code 1 is the delete confirmation raised by requestEdit. Result code 1 deletes
        // the event named in the bundle; any other result, such as cancelling, does nothing. Other
        // request codes go to the base activity.
        if (requestCode == 1) {
            if (resultCode == 1) {
                QuantityType quantityType = (QuantityType) data.getSerializable("editableDataType");
                String syncKey = data.getString("syncKey");
                deleteHistoryEvent(quantityType, syncKey);
            }
            return;
        }
        super.onDialogResult(requestCode, resultCode, data);
    }

    public void editEvent(StageEventBase editedEvent) {
        // The event to edit is handed to the dialog through DataFragment.articleStageFilter; since
        // the fragment is retained, the dialog still finds the event after a rotation.
        dataFragment.articleStageFilter = editedEvent;
        new StoriaEditDialog().show(getFragmentManager(), "StoriaEditDF");
    }

    void refreshSection(Section section) {
        // Does nothing when the section's page does not exist; the next time that page comes on
        // screen it reloads through onTabResumed, because destroyItem marked it in cachedRows.
        if (sectionViews.get(section) != null) {
            ((DettagliBaseFragment) sectionViews.get(section)).refreshContent();
        }

    }

    private void initViews() {
        // Builds the title from the first and last name extras. Either may be missing; trim
        // removes the trailing space left when only the first name is present, and with neither
        // the title is empty.
        String part1 = getIntent().getStringExtra("nomeUtente");
        String part2 = getIntent().getStringExtra("cognomeUtente");
        String labelText = "";

        if (part1 != null) {
            labelText += part1 + " ";
        }
        if (part2 != null) {
            labelText += part2;
        }

        String finalText = labelText.trim();

        TextView tv = (TextView) findViewById(R.id.titleTv);
        tv.setText(finalText);
        view = findViewById(R.id.btnChiudi);
        view.setOnClickListener(this);
        // The close button starts enabled; it is disabled while the navigation menu is open.
        view.setEnabled(true);

        imageView = (ImageView) findViewById(R.id.signalIx);
        imageView.setOnClickListener(this);

        navImageView = (ImageView) findViewById(R.id.topLogoutIx);
        navImageView.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setOnClickListener(this);

        // The home indicator reflects the sync state using the disabled and enabled colors.
        setupSyncIndicator(findViewById(R.id.topHomeLayout), (ImageView) findViewById(R.id.topHomeIx), findViewById(R.id.topHomeFrame), R.color.c_disabled, R.color.c_enabled);

    }

    /**
     * Deletes one history event by sync key and records the deletion for synchronisation. The
     * quantity type picks the table name, used for the deleted record, and the provider URI, used
     * for the delete. A failing batch is logged and rethrown as a RuntimeException, so the
     * in-memory list, the refresh and the sync below run only after a successful delete.
     */
    private void deleteHistoryEvent(QuantityType type, String syncKey) {

        String tableName;
        String selection;
        Uri uri;
        // Each supported quantity type maps to its own table and URI; COMPONENT_REJECTED_QUANTITY
        // maps to the article rejected quantities table, the one loadRejectedQuantities reads for
        // the history.
        switch (type) {
            case ARTICLE_STAGE_PRODUCED_QUANTITY:
                tableName = "tArticleStageProducedQuantities";
                uri = IridayProvider.UriTarget.ARTICLE_STAGE_PRODUCED_QUANTITIES.getUri();
                selection = "SyncKey = ?";
                break;
            case ARTICLE_STAGE_REJECTED_QUANTITY:
                tableName = "tArticleStageRejectedQuantities";
                uri = IridayProvider.UriTarget.ARTICLE_STAGE_REJECTED_QUANTITIES.getUri();
                selection = "SyncKey = ?";
                break;
            case COMPONENT_USED_QUANTITY:
                tableName = "tComponentUsedQuantities";
                uri = IridayProvider.UriTarget.COMPONENT_USED_QUANTITIES.getUri();
                selection = "SyncKey = ?";
                break;
            case COMPONENT_REJECTED_QUANTITY:
                tableName = "tArticleRejectedQuantities";
                uri = IridayProvider.UriTarget.ARTICLE_REJECTED_QUANTITIES.getUri();
                selection = "SyncKey = ?";
                break;
            default:
                tableName = null;
                uri = null;
                selection = null;
                break;
        }
        // The database version increment and the batch happen under the same lock, so the version
        // taken as this deletion's timestamp cannot be interleaved with another writer's changes.
        synchronized (DatabaseHelper.lock) {
            final long timestamp = DatabaseHelper.incrementActualDbVersion();
            final long insertDate = TimeSync.getTime();
            ContentResolver contentResolver = getContentResolver();
            ArrayList<ContentProviderOperation> updateOperations = new ArrayList<>();
            // The delete and the deleted-record insert go in one applyBatch, so the provider
            // receives both operations as a single request.
            updateOperations.add(ContentProviderOperation.newDelete(uri).withSelection(selection, new String[]{syncKey}).build());
            // Sync
            updateOperations.add(DbUtils.buildDeletedInsertOperation(tableName, syncKey, dataFragment.userId, timestamp, insertDate));
            try {
                contentResolver.applyBatch("it.mimedex.iriday.mes.contentprovider", updateOperations);
            } catch (RemoteException | OperationApplicationException e) {
                ErrorLogger.log(e);
                throw new RuntimeException("deleteHistoryEvent");
            }
        }
        // Modifica in memoria dell'elemento
        ListIterator<StageEventBase> iter = dataFragment.bomData.items.listIterator();
        while (iter.hasNext()) {
            StageEventBase event = iter.next();
            if (event.type == type.getEventType() && syncKey.equals(event.syncKey)) {
                iter.remove();
                break;
            }
        }
        refreshSection(Section.STORIA);

        // After the local change a sync is started, then every section with a page is reloaded so
        // totals derived from the deleted quantity, such as produced or rejected amounts on DATI,
        // are recomputed.
        new MainSync().syncNow();
        onDataChanged(true);

    }

    private void requestPinDefault() {
        requestPin(null);
    }

    /**
     * While resumed, stops the fragment's work and restarts at the splash screen for the given
     * person, null meaning no preselected person. While paused the request is stored in pendingPin
     * instead and replayed by onPostResume, so the restart is never started from the background.
     */
    private void requestPin(Integer personId) {
        if (resumed) {
            dataFragment.stopAll();
            UiUtils.restartToSplash(this, personId);
        } else {
            // Salvo le informazioni per la prossima ripresa.
            dataFragment.pendingPin.pending = true;
            dataFragment.pendingPin.value = personId;
        }
    }

    public void requestEdit(QuantityType type, String syncKey) {
        // Only asks for confirmation; the bundle carries the type and sync key through the dialog,
        // and onDialogResult with request code 1 performs the delete when the user confirms.
        Bundle args = new Bundle();
        args.putSerializable("editableDataType", type);
        args.putString("syncKey", syncKey);
        ConfirmDialogFragment.newInstance(this, getString(R.string.deleteEventTitle), getString(R.string.deleteEventMessage), getString(R.string.delete), getString(R.string.cancel), 1, args);
    }

    /**
     * A headless {@link Fragment}
     */
    public static class DataFragment extends Fragment {
        /**
         * The fields below hold all state shared by the activity, the pages and the load tasks;
         * the fragment is retained, so they outlive each activity instance.
         */
        private static final String HEADLESS_TAG = DebugLog.makeLogTag("DettaglHeadless");
        /**
         * Seconds of inactivity before the PIN is requested; zero disables the timer in
         * scheduleLogout. onCreate replaces the default with the loginExpiration argument.
         */
        public int timeoutSeconds = 60;
        /**
         * Set by a load whose stage row no longer exists; onSectionReady then cancels the timer
         * and closes the activity.
         */
        public boolean loading = false;
        /**
         * Image state of the production order and of the article shown in the DATI headers.
         * loadStageDetails sets their ids and bitmaps, and BitmapLoadTask of type 1 updates them
         * by id.
         */
        public ActivityCache activityCache;
        /**
         * Image states keyed by article id for components and the parent article. Background load
         * tasks and the main thread both use it, and every access in the shown code holds its
         * lock.
         */
        public SparseArray imageCache;
        /**
         * Attachments keyed by a string key, filled by DocumentUtils during loads;
         * loadResourceImage and BitmapLoadTask use it to check a key and to store the thumbnail on
         * the attachment.
         */
        public HashMap articleLabels;
        /**
         * Holds the DATI rows; applyResult replaces its sections and refreshes it.
         */
        public StageCache layoutCache;
        public ProducedCache filterState;
        /**
         * History events for STORIA. applyResult replaces items and stage with the task's own
         * objects, and deleteHistoryEvent removes entries from items directly.
         */
        public ArticleStageResult bomData;
        /**
         * Quality rows for CONTROLLI; applyResult refills this list in place, so any page holding
         * the reference sees the new rows.
         */
        public List itemList;
        public int articleStageId;
        public int userId;
        ArticleImageLauncher adapter;
        Settings.OwnRecordsMode filter;
        /**
         * Set by setupSections once the section list is known; until then the container layout
         * stays visible and refreshEditState does nothing.
         */
        boolean editable;
        /**
         * Guards refreshEditState so the pager is told about the section list only once for this
         * fragment.
         */
        boolean refreshing2;
        /**
         * Per section, true when its page must load on the next onTabResumed; set by setupSections
         * and by destroyItem, cleared by applyResult.
         */
        Map cachedRows;
        /**
         * Per section, true once a load has finished and stored its result; loadSection resets it
         * to false.
         */
        Map articleDetailsMap;
        /**
         * Per section, true while a load task is running; loadSection uses it to cancel the
         * running task before starting another, and applyResult clears it.
         */
        Map colorMap;
        /**
         * Per section, true once onSectionReady has refreshed the page for the current result;
         * loadSection resets it.
         */
        Map activityMap;
        // Mappa di riferimenti a task per poterli cancellare
        Map paths;
        /**
         * View parameters for article stages and articles, built in
         * StageInfoLoadTask.deliverResult from the stored strings.
         */
        ViewParams articleStagesParams;
        ViewParams articlesParams;
        public StageEventBase articleStageFilter;
        /**
         * Set from a CompanyEnum check in onCreate; it switches the URI and projection in
         * loadStageDetails and the header layout in buildRows.
         */
        private boolean groupMode;
        private boolean isGroupStage;
        /**
         * Article of the stage, set by StageInfoLoadTask; null when the stage row has no article
         * or was not found. loadArticle uses it for the parent row.
         */
        private Integer articleId;
        /**
         * Created in onCreate on the main thread; it carries only the logout runnable, so removing
         * all its callbacks disarms the timer.
         */
        Handler handler;
        private boolean hasControls;
        /**
         * Sections in tab order; pager positions index into it, so DettagliPagerAdapter,
         * sectionViews and cancelTasks all rely on it staying as setupSections built it.
         */
        private List pending;
        boolean localProcessedCounter;
        boolean rejectedQuantities;
        boolean showProducedAlways;
        boolean manageRequiredQuantities;
        boolean showOrphanRequired;
        /**
         * True while the inactivity timer is armed by scheduleLogout with a non-zero timeout;
         * stopAll clears it, and onUserInteraction rearms only while it is set.
         */
        boolean isRoot;
        /**
         * True when a front or back camera id is saved; only then does buildRows read the per-user
         * image and document settings.
         */
        boolean isNew;
        /**
         * PIN request stored while the activity was paused; onPostResume replays it and stopAll
         * discards it.
         */
        PendingRequest pendingPin;
        boolean showEquipment;

        public DataFragment() {
            // Every collection is created here, so the activity and the pages can read them before
            // any load has finished.
            this.activityCache = new ActivityCache();
            this.imageCache = new SparseArray();
            this.articleLabels = new HashMap();
            this.layoutCache = new StageCache();
            this.filterState = new ProducedCache();
            this.bomData = new ArticleStageResult();
            this.itemList = new ArrayList();
            // Default record filter, kept unless the activity's onCreate finds a valid stored
            // ordinal.
            this.filter = Settings.OwnRecordsMode.ENABLED_ONLY_OWN;
            this.editable = false;
            this.refreshing2 = false;
            this.cachedRows = new HashMap();
            this.articleDetailsMap = new HashMap();
            this.colorMap = new HashMap();
            this.activityMap = new HashMap();
            this.paths = new HashMap();
            this.pending = new ArrayList();
            this.isRoot = true;
            this.isNew = false;
            this.pendingPin = new PendingRequest();
        }

        /**
         * Calls cancel(false) on the latest task of each section in pending. Running work is not
         * interrupted; on the platform's AsyncTask a cancelled task delivers to onCancelled
         * instead of onPostExecute, so its result never reaches applyResult.
         */
        private void cancelTasks() {
            for (Iterator iterator = pending.iterator(); iterator.hasNext(); ) {
                Section section = (Section) iterator.next();
                ComponentsLoadTask path = (ComponentsLoadTask) paths.get(section);
                if (path != null) {
                    path.cancel(false);
                }
            }
        }

        /**
         * Stops all fragment work: pending loads, the inactivity timer and any deferred PIN
         * request. Clearing isRoot keeps onUserInteraction from rearming the timer until
         * scheduleLogout runs again.
         */
        private void stopAll() {
            cancelTasks();
            isRoot = false;
            cancelTimeout();
            pendingPin.pending = false;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // retain this fragment
            setRetainInstance(true);
            articleStageId = getArguments().getInt("articleStageId");
            userId = getArguments().getInt("userId");
            groupMode = CompanyEnum.GIESSE.isThisCompany();

            handler = new Handler();
            // loginExpiration defaults to 60 seconds when absent; the timer is armed right away,
            // before any user interaction.
            timeoutSeconds = (getArguments().getInt("loginExpiration", 60));
            scheduleLogout();

            SharedPreferences cameraPrefs = MyApplication.appContext.getSharedPreferences("cameraPrefs", Context.MODE_PRIVATE);
            int frontCameraId = cameraPrefs.getInt("frontCameraId", -1);
            int backCameraId = cameraPrefs.getInt("backCameraId", -1);
            // Either configured camera counts; -1 is the default both preferences return when
            // unset.
            isNew = frontCameraId != -1 || backCameraId != -1;

            adapter = new ArticleImageLauncher(false, userId);
            // This first load decides which sections exist; section loads start only when their
            // pages come on screen and call onTabResumed.
            new StageInfoLoadTask().execute();

        }

        @Override
        public void onDestroyView() {
            // The fragment has no view, so this runs as it is torn down; all pending work is
            // stopped.
            stopAll();
            super.onDestroyView();
        }

        /**
         * Starts a fresh load for one section. A load already running for it is cancelled first,
         * then the section is marked as in flight, not finished and not handed over, and the new
         * task replaces the old one in paths. Called from onTabResumed and from
         * onDataChanged(true).
         */
        void loadSection(Section section) {
            if (Boolean.TRUE.equals(colorMap.get(section))) {
                ((ComponentsLoadTask) paths.get(section)).cancel(false);
            }
            colorMap.put(section, Boolean.TRUE);
            articleDetailsMap.put(section, Boolean.FALSE);
            activityMap.put(section, Boolean.FALSE);
            // Carico dati
            ComponentsLoadTask task = new ComponentsLoadTask(articleStageId, section);
            paths.put(section, task);
            task.execute();
        }

        Bitmap loadBitmap(String url) {
            // Decodes at the size given by the image width and height dimensions; used for
            // article, production order and component images.
            return BitmapLoader.load(url, R.dimen.imageWidth, R.dimen.imageHeight);
        }

        /**
         * Rearms the inactivity timer: all posted callbacks are removed, then, unless the timeout
         * is zero, a runnable is posted that many seconds ahead on the uptime clock. With the
         * default 60 the PIN request fires 60000 ms after the last call. The runnable reaches the
         * activity through getActivity and does nothing while the fragment is detached.
         */
        void scheduleLogout() {
            handler.removeCallbacksAndMessages(null);
            if (timeoutSeconds != 0) {
                // Setting isRoot here lets onUserInteraction keep the timer alive; with a zero
                // timeout isRoot is left as it was.
                isRoot = true;
                Runnable logout = new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            ((DettagliLavoroActivity) getActivity()).requestPinDefault();
                        }
                    }
                };
                handler.postAtTime(logout, SystemClock.uptimeMillis() + timeoutSeconds * 1000);
            }
        }

        /**
         * Builds the tab list from StageInfoLoadTask's flags and resets every section's state so
         * each page loads on first display. With both flags false the list is DATI, STORIA; with
         * both true it is DATI, COMPONENTI, STORIA, CONTROLLI. The activity learns of the change
         * through refreshEditState, which waits for onPostResume when paused.
         */
        void setupSections(boolean showComponents, boolean showControls) {
            hasControls = showControls;
            pending.clear();
            pending.add(Section.DATI);
            if (showComponents) {
                pending.add(Section.COMPONENTI);
            }
            pending.add(Section.STORIA);
            if (showControls) {
                pending.add(Section.CONTROLLI);
            }
            // Every section starts as needing a load, with nothing in flight, finished or handed
            // over.
            for (int i = 0; i < pending.size(); i++) {
                cachedRows.put(pending.get(i), true);
                articleDetailsMap.put(pending.get(i), Boolean.FALSE);
                colorMap.put(pending.get(i), Boolean.FALSE);
                activityMap.put(pending.get(i), Boolean.FALSE);
            }

            editable = true;
            if (getActivity() != null) {
                ((DettagliLavoroActivity) getActivity()).refreshEditState();
            }

        }

        void cancelTimeout() {
            // Removes the pending logout runnable; the timer stays off until scheduleLogout runs
            // again.
            handler.removeCallbacksAndMessages(null);
        }

        /**
         * A tab page coming on screen loads its section when the section is marked as needing a
         * load (set up, or its page destroyed since the last load).
         */
        void onTabResumed(Section section) {
            if (Boolean.TRUE.equals(cachedRows.get(section))) {
                loadSection(section);
            }
        }

        // carica tipologia della fase, articolo, impostazioni di visualizzazione e presenza di figli e controlli qualità
        private class StageInfoLoadTask extends AsyncTask {
            /**
             * The results are written on the background thread and read in onPostExecute on the
             * main thread; volatile makes the writes visible across threads.
             */
            private volatile boolean isGroup;
            private volatile Integer articleId;
            private volatile boolean hasChildArticles;
            private volatile boolean hasQualityControls;
            private volatile String articlesViewParams = null;
            private volatile String articleStagesViewParams = null;

            private void checkChildArticles(ContentResolver resolver){
                // Sets hasChildArticles when any article names this one as parent; the flag
                // decides whether the COMPONENTI tab exists. With no child articles the flag keeps
                // its default false.
                if (this.articleId != null) {
                    String sel = "ParentArticleId = " + this.articleId;
                    this.hasChildArticles = DbUtils.queryBooleanFlag(resolver, IridayProvider.UriTarget.CHILD_ARTICLE_EXISTS.getUri(), sel);
                }
            }

            private void checkQualityControls(ContentResolver resolver){
                // The first query requires an enabled control for this stage whose group and
                // control are not deleted; only when none is found does the second query look for
                // any values already recorded, so a stage with past results keeps its CONTROLLI
                // tab.
                String query1 = "tQualityControlsForArticleStages.ArticleStageId = " + DataFragment.this.articleStageId
                        + " AND tQualityControlsForArticleStages.Enabled = 1 AND tQualityControlGroups.Deleted = 0 AND tQualityControls.Deleted = 0";
                this.hasQualityControls = DbUtils.queryBooleanFlag(resolver, IridayProvider.UriTarget.QUALITY_CONTROLS_EXISTS.getUri(), query1);
                if (!this.hasQualityControls) {
                    // in mancanza di controlli attivi, verifico se esistono valori già registrati
                    String query3 = "tQualityControlsForArticleStages.ArticleStageId = " + DataFragment.this.articleStageId;
                    this.hasQualityControls = DbUtils.queryBooleanFlag(resolver, IridayProvider.UriTarget.QUALITY_CONTROL_VALUES_EXISTS.getUri(), query3);
                }
            }

            private void loadViewParams(ContentResolver resolver) {
                // Reads the two view-parameter strings for this user from the user settings table
                // first. A key found with an empty value counts as missing, so the shared
                // preference value is used; with neither, the string stays null and ViewParams
                // receives null.
                String[] settingKeys = {"viewparams_articles", "viewparams_articlestages"};

                String sel = "UserId = " + DataFragment.this.userId + " AND SettingKey IN " + DbUtils.formatStringArray(settingKeys);
                String[] proj = {"SettingKey", "Value"};
                boolean foundArticles = false;
                boolean foundArticleStages = false;
                // prima cerco le impostazioni di viewParams nel Database
                Cursor c = null;
                try {
                    c = resolver.query(
                            IridayProvider.UriTarget.USER_SETTINGS.getUri(),
                            proj,
                            sel,
                            null,
                            null
                    );
                    if (c != null) {
                        while (c.moveToNext()) {
                            String key = c.getString(c.getColumnIndex("SettingKey"));
                            String value = c.getString(c.getColumnIndex("Value"));
                            switch (key) {
                                case "viewparams_articles":
                                    if (!TextUtils.isEmpty(value)) {
                                        foundArticles = true;
                                        this.articlesViewParams = value;
                                    }
                                    break;
                                case "viewparams_articlestages":
                                    if (!TextUtils.isEmpty(value)) {
                                        foundArticleStages = true;
                                        this.articleStagesViewParams = value;
                                    }
                            }
                        }
                    }
                } finally {
                    if (c != null) c.close();
                }
                // altrimenti uso quelle salvate nelle preferenze
                SharedPreferences sp = MyApplication.appContext.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE);
                if (!foundArticles) this.articlesViewParams = sp.getString("mesViewParamsArticles",null);
                if (!foundArticleStages) this.articleStagesViewParams = sp.getString("mesViewParamsArticleStages", null);
            }

            protected Void loadStageInfo(Void... params) {
                // Reads the stage's typology and article, then the view params, then the
                // child-article and quality-control flags. A missing stage row leaves isGroup
                // false and articleId null, which skips the child-article check and so hides
                // COMPONENTI.
                Cursor c = null;
                ContentResolver resolver = MyApplication.appContext.getContentResolver();
                String sel = "_id = " + DataFragment.this.articleStageId;
                String[] proj = {"ArticleStageTypologyId", "ArticleId"};
                try {
                    c = resolver.query(
                            IridayProvider.UriTarget.ARTICLE_STAGES.getUri(),
                            proj,
                            sel,
                            null,
                            null
                    );
                    if (c != null && c.moveToNext()) {
                        this.isGroup = c.getInt(c.getColumnIndex("ArticleStageTypologyId")) == ArticleStageType.GROUP.id;
                        // ArticleId may be NULL; getInt would return 0 for it, so the null check
                        // keeps articleId null instead.
                        if (!c.isNull(c.getColumnIndex("ArticleId"))) this.articleId = c.getInt(c.getColumnIndex("ArticleId"));
                    }
                } finally {
                    if (c != null) c.close();
                }
                loadViewParams(resolver);
                if (this.articleId != null) checkChildArticles(resolver);
                checkQualityControls(resolver);
                return null;
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // The untyped AsyncTask signature delegates to loadStageInfo; its null result
                // serves only as a completion signal.
                return loadStageInfo();
            }

            protected void deliverResult(Void aVoid) {
                // Runs on the main thread and copies the results into the fragment before calling
                // setupSections, which must come last because it triggers the pager rebuild that
                // reads these fields.
                DataFragment.this.isGroupStage = isGroup;
                DataFragment.this.articleId = articleId;
                DataFragment.this.articlesParams = new ViewParams(EntityType.ARTICLES,articlesViewParams);
                DataFragment.this.articleStagesParams = new ViewParams(EntityType.ARTICLE_STAGES,articleStagesViewParams);
                DataFragment.this.setupSections(hasChildArticles, hasQualityControls);
            }

            @Override
            protected void onPostExecute(Object result) {
                deliverResult((Void) result);
            }
        }

        /**
         * Loads one section's data off the main thread into its own fields; applyResult then moves
         * them into the fragment on the main thread. Each task starts with fresh containers, so a
         * cancelled task's partial data never reaches the shared state.
         */
        private class ComponentsLoadTask extends AsyncTask {

            /**
             * Holds whether the stage row exists, checked before and after loading; applyResult
             * treats false as the stage having been removed.
             */
            volatile boolean cancelled;
            public DetailSections content;
            public DetailsSummary article;
            volatile ArticleStageResult result;
            volatile List articleList;
            ContentResolver resolver;
            /**
             * Locale string written into the SQL and URIs to pick translated descriptions; taken
             * when the task is created.
             */
            String locale;
            private int articleStageId;
            private Section section;

            public ComponentsLoadTask(int articleStageId, Section section){
                articleList = new ArrayList();
                content = new DetailSections();
                article = new DetailsSummary();
                result = new ArticleStageResult();
                resolver = MyApplication.appContext.getContentResolver();
                locale = Locale.getDefault().toString();
                this.articleStageId = articleStageId;
                this.section = section;
            }


            private MachineInfo readMachine(Cursor c) {
                // Returns null when the row has no machine; the query must select _machineId and
                // _machineCode, so queries without a machine select them as NULL.
                if (!c.isNull(c.getColumnIndex("_machineId"))) {
                    MachineInfo machine = new MachineInfo();
                    machine.id = c.getInt(c.getColumnIndex("_machineId"));
                    machine.name = c.getString(c.getColumnIndex("_machineCode"));
                    return machine;
                }
                return null;
            }

            private ActivityUserInfo readUser(Cursor c) {
                // Returns null when the row has no _userId; the query must also select FirstName
                // and LastName.
                if (!c.isNull(c.getColumnIndex("_userId"))) {
                    ActivityUserInfo user = new ActivityUserInfo();
                    user.id = c.getInt(c.getColumnIndex("_userId"));
                    user.firstName = c.getString(c.getColumnIndex("FirstName"));
                    user.lastName = c.getString(c.getColumnIndex("LastName"));
                    return user;
                }
                return null;
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return loadInBackground();
            }

            protected Void loadInBackground(Void... params) {
                // Checks that the stage exists, runs the loader chosen by the section ordinal,
                // then checks again, so a stage deleted during the load is still detected. When
                // the first check fails nothing is loaded and the result is the stage-removed
                // case.
                cancelled = hasArticleStage(articleStageId);
                if (cancelled) {
                    int ordinal = section.ordinal();
                    if (ordinal == 0) {
                        buildRows();
                    } else if (ordinal == 1) {
                        loadArticle();
                    } else if (ordinal == 2) {
                        loadAll();
                    } else if (ordinal == 3) {
                        loadQualityControls();
                    }
                    cancelled = hasArticleStage(articleStageId);
                }
                return null;
            }

            protected void applyResult(Void unused) {
                // On the main thread: if the stage is gone, sets loading so onSectionReady closes
                // the activity; otherwise moves the result into the fragment field for its
                // section. In both cases the section is marked as finished, no longer in flight
                // and not needing a load, and its page is refreshed when the activity exists.
                if (!cancelled) {
                    DataFragment.this.loading = true;
                } else {
                    int ordinal = section.ordinal();
                    if (ordinal == 0) {
                        StageCache stageCache = DataFragment.this.layoutCache;
                        // DATI replaces the sections held by layoutCache and lets it recompute its
                        // derived state.
                        stageCache.sections = content;
                        stageCache.refresh();
                    } else if (ordinal == 1) {
                        DataFragment.this.filterState.article = article;
                    } else if (ordinal == 2) {
                        // STORIA takes the task's list and stage by reference; deleteHistoryEvent
                        // later edits this same list.
                        DataFragment.this.bomData.items = result.items;
                        DataFragment.this.bomData.stage = result.stage;
                    } else if (ordinal == 3) {
                        // CONTROLLI refills the existing list in place rather than replacing the
                        // reference.
                        DataFragment.this.itemList.clear();
                        DataFragment.this.itemList.addAll(articleList);
                    }
                }
                DataFragment.this.colorMap.put(section, Boolean.FALSE);
                DataFragment.this.articleDetailsMap.put(section, Boolean.TRUE);
                DataFragment.this.cachedRows.put(section, Boolean.FALSE);
                if (DataFragment.this.getActivity() != null) {
                    ((DettagliLavoroActivity) DataFragment.this.getActivity()).refreshSection(section);
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                applyResult((Void) result);
            }

            private void addDetailSection(List rows, List details)
            {
                // Adds one table row holding the article codes as code and value pairs; a null or
                // empty list adds nothing, not even the title.
                if (details == null ||details.isEmpty()) return;
                DetailItem topRow = new DetailItem(RowType.SECOND_LEVEL_TABLE_LAYOUT);
                rows.add(topRow);
                topRow.tableInfo = new DetailTable();
                topRow.tableInfo.title = getString(R.string.dettagli_codes_title);
                for (ArticleCodeValue detail : (List<ArticleCodeValue>) details)
                {
                    topRow.tableInfo.rows.add(new Pair(detail.code,detail.value));
                }
            }

            /**
             * Splits attributes into one block of plain values and, after it, a description row
             * followed by one row per choice for each CHECKBOXLIST attribute. The block appears
             * only when at least one non-checkbox attribute exists; addDivider adds a leading
             * divider even when no row follows it. Attribute order is kept within each group.
             */
            private void addAttributeSection(List rows, List attributes, boolean addDivider)
            {
                if (addDivider) rows.add(new DetailItem(RowType.SECOND_LEVEL_DIVIDER));
                boolean foundAnyInDynamicAttributes = false;
                AttributeValuesSection dynamicAttributesValues = new AttributeValuesSection();
                dynamicAttributesValues.title = getString(R.string.dettagli_attributes_title);
                for (AttributeData attribute : (List<AttributeData>) attributes)
                {
                    if (attribute.displayType != FieldType.CHECKBOXLIST)
                    {
                        foundAnyInDynamicAttributes = true;
                        dynamicAttributesValues.attributes.add(attribute);
                    }
                }
                if (foundAnyInDynamicAttributes) {
                    DetailItem wrapper = new DetailItem(RowType.DYNAMIC_ATTRIBUTES_VALUES);
                    wrapper.attributeValues = dynamicAttributesValues;
                    rows.add(wrapper);
                }

                for (AttributeData attribute : (List<AttributeData>) attributes)
                {
                    if (attribute.displayType == FieldType.CHECKBOXLIST)
                    {
                        DetailItem description = new DetailItem(RowType.DYNAMIC_ATTRIBUTES_DESCRIPTION);
                        description.attributeDescription = attribute;
                        rows.add(description);
                        for (AttributeChoice choice : (List<AttributeChoice>) attribute.choices)
                        {
                            DetailItem wrapper = new DetailItem(RowType.DYNAMIC_ATTRIBUTES_CHOICE_SELECTED);
                            wrapper.choiceInfo = choice;
                            rows.add(wrapper);
                        }
                    }
                }
            }

            private void addDocumentSection(List rows, List documents)
            {
                // Adds a title row and one document row per item with dividers only between items;
                // a null or empty list adds nothing. Three documents give title, document,
                // divider, document, divider, document.
                if (documents == null || documents.size() == 0) return;
                DetailItem title =  new DetailItem(RowType.SECTION_TITLE);
                title.sectionTitle = getString(R.string.dettagli_documents_title);
                rows.add(title);
                boolean isFirst = true;
                if (documents.size() > 0) for (DocumentItem document : (List<DocumentItem>)documents)
                {
                    if (!isFirst){
                        rows.add(new DetailItem(RowType.SECOND_LEVEL_DIVIDER));
                    } else {
                        isFirst = false;
                    }
                    DetailItem item = new DetailItem(RowType.DOCUMENT);
                    item.documentInfo = document;
                    rows.add(item);
                }

            }


            private boolean hasArticleStage(int articleStageId){
                // True when a row with this id exists; a null cursor counts as not existing, which
                // applyResult treats as a removed stage.
                String sel = "_id = " + articleStageId;
                String[] proj = {"1"};
                Cursor c = null;
                try{
                    c = resolver.query(IridayProvider.UriTarget.ARTICLE_STAGES.getUri(),proj,sel,null,null);
                    if (c == null) return false;
                    return c.moveToNext();
                }
                finally {
                    if (c != null) c.close();
                }
            }


            private List loadArticleCodes(int articleId){
                // Returns the article's code-type values ordered by code and then by code type id;
                // an empty list when the cursor is null or the article has none.
                List result = new ArrayList();
                Cursor c = null;
                String query =
                                "SELECT _ct.Code, _afct.Value" +
                                        " FROM tArticlesFortArticleCodeTypes _afct" +
                                        " JOIN tArticleCodeTypes _ct ON _afct.ArticleCodeTypeId = _ct._id" +
                                        " WHERE _afct.ArticleId = " +  articleId +
                                        " ORDER BY _ct.Code, _ct._id";
                try{
                    c = resolver.query(
                            IridayProvider.UriTarget.RAW_QUERY.getUri(),
                            null,
                            query,
                            null,
                            null
                    );
                    if (c == null) return result;
                    while (c.moveToNext())
                    {
                        String code = c.getString(c.getColumnIndex("Code"));
                        String value = c.getString(c.getColumnIndex("Value"));
                        result.add(new ArticleCodeValue(code, value));

                    }
                }
                finally {
                    if (c != null) c.close();
                }
                return result;
            }


            /** The model article's code and description (in the current locale). */
            private ModelArticleData loadModelArticleData(Integer modelArticleId) {
                // Returns an object with only the id set when the model article is not found; the
                // locale query parameter selects the description language.
                ModelArticleData result = new ModelArticleData();
                result.id = modelArticleId;
                Cursor c = null;
                try {
                    Uri uri = IridayProvider.UriTarget.ARTICOLI_EXTENDED.getUri().buildUpon().appendQueryParameter("locale", locale).build();
                    c = resolver.query(uri, new String[]{"tArticles.ArticleCode", "tArticleDescriptions.Description"},
                            "tArticles._id = ?", new String[]{String.valueOf(modelArticleId)}, null);
                    if (c != null && c.moveToNext()) {
                        result.code = c.getString(0);
                        result.description = c.getString(1);
                    }
                } finally {
                    if (c != null) c.close();
                }
                return result;
            }

            private StageInfo loadStageForHistory(){
                // Loads stage header data for the history and quality sections. The group is set
                // only when the stage belongs to one, and the article code and unit only for the
                // ARTICLE_STAGE typology, so other typologies leave articleInfo null. A missing
                // description falls back to the stage code; a null cursor returns the object with
                // nothing set.
                StageInfo result = new StageInfo();
                Uri.Builder b = IridayProvider.UriTarget.ARTICLE_STAGE_DATA_FOR_HISTORY.getUri().buildUpon().appendQueryParameter("locale", locale);
                String sel;
                String[] proj = {
                        "tArticleStages.StageCode AS _articleStageCode",
                        "tArticleStages.ArticleStageTypologyId",
                        "tArticleStageGroups._id AS _articleStageGroupId",
                        "tArticleStageDescriptions.Description AS _articleStageDescription",
                        "tArticles.ArticleCode AS _articleCode",
                        "COALESCE(tUnitDescriptions.TranslatedCodeForCompany,tUnitDescriptions.TranslatedCode,tUnits.Code) AS _unitCode",
                        "tUnits.IsInteger AS _unitIsInteger",
                        "tArticleStageGroups.Code AS _articleStageGroupCode"
                };
                sel = "tArticleStages._id = " + articleStageId;
                Cursor c = null;
                try{
                    c = resolver.query(
                            b.build(),
                            proj,
                            sel,
                            null,
                            null
                    );
                    if (c == null) return result;
                    if (c.moveToNext())
                    {
                        if (!c.isNull(c.getColumnIndex("_articleStageGroupId"))) {
                            result.group = new ArticleStageGroupInfo();
                            result.group.id = c.getInt(c.getColumnIndex("_articleStageGroupId"));
                            result.group.code = c.getString(c.getColumnIndex("_articleStageGroupCode"));
                        }
                        result.stageId = articleStageId;
                        result.description = c.getString(c.getColumnIndex("_articleStageDescription"));
                        // senza descrizione uso il codice della fase
                        if (TextUtils.isEmpty(result.description)) result.description = c.getString(c.getColumnIndex("_articleStageCode"));
                        result.typology = ArticleStageType.get(c.getInt(c.getColumnIndex("ArticleStageTypologyId")));
                        if (result.typology == ArticleStageType.ARTICLE_STAGE) {
                            result.articleInfo = new HistoryArticleInfo();
                            result.articleInfo.articleCode = c.getString(c.getColumnIndex("_articleCode"));
                            result.articleInfo.unit = CursorUtils.fromCursor(c, null, "_unitCode", "_unitIsInteger");
                        }
                    }
                }
                finally {
                    if (c != null) c.close();
                }
                return result;
            }


            private List loadComponents(BomNodeType nodeType)
            {
                List nodes = new ArrayList();
                String quantityFieldName;
                String quantityJoin;
                String nullJoin;
                String nullCondition = "";
                switch (nodeType){
                    case BOM_CHILD:
                        quantityFieldName = " _bo.ChildQuantity AS _relativeQuantity";
                        break;
                    case ARTICLE_STAGE_REQUIRED_QUANTITIES:
                        quantityFieldName = " _rq.Quantity AS _relativeQuantity";
                        break;
                    case ORPHAN:
                        // For example, a BOM child quantity of 5 with stage requirements summing
                        // to 3 gives an orphan relative quantity of 2.
                        quantityFieldName = " _bo.ChildQuantity - IFNULL(_totreq.Quantity,0) AS _relativeQuantity";
                        break;
                    default:
                        quantityFieldName = null;
                        break;
                }
                switch (nodeType){
                    case BOM_CHILD:
                    case ORPHAN:
                        quantityJoin = " JOIN tBom _bo ON _pa._id = _bo.ParentArticleId";
                        break;
                    case ARTICLE_STAGE_REQUIRED_QUANTITIES:
                        // Joining the BOM on both parent and child keeps only required components
                        // that are still in the parent article's BOM.
                        quantityJoin = " JOIN tArticleStageRequiredQuantities _rq ON _as._id = _rq.ArticleStageId" +
                                " JOIN tBom _bo ON _as.ArticleId = _bo.ParentArticleId AND _rq.ArticleId = _bo.ChildArticleId";
                        break;
                    default:
                        quantityJoin = null;
                        break;
                }
                // per gli orfani sottraggo le quantità già richieste dalle fasi dell'articolo padre
                nullJoin = nodeType == BomNodeType.ORPHAN
                        ? " LEFT JOIN (" +
                                "SELECT _as.ArticleId AS ParentArticleId , _rq.ArticleId, SUM(_rq.Quantity) AS Quantity " +
                                "FROM tArticleStageRequiredQuantities _rq " +
                                "JOIN tArticleStages _as ON _rq.ArticleStageId = _as._id " +
                                "GROUP BY _as.ArticleId , _rq.ArticleId " +
                                ") AS _totreq ON _pa._id = _totreq.ParentArticleId AND _ar._id = _totreq.ArticleId"
                        : "";
                // The filters drop zero required quantities and fully covered orphans: an orphan
                // with 3 of 5 required stays because 3 < 5, one with 5 of 5 is dropped.
                switch (nodeType){
                    case BOM_CHILD:
                        break;
                    case ARTICLE_STAGE_REQUIRED_QUANTITIES:
                        nullCondition = " AND _rq.Quantity > 0";break;
                    case ORPHAN:
                        nullCondition = " AND IFNULL(_totreq.Quantity,0) < _bo.ChildQuantity"; break;
                    default:
                        nullCondition = null; break;
                }
                // The locale and ids are written directly into the SQL text, which goes through
                // the provider's raw query URI.
                String sel = "SELECT " +
                        quantityFieldName + ", " +
                        "_pa.Quantity AS _parentQuantity, " +
                        "_ar._id AS _articleId, " +
                        "_ar.ArticleCode AS _articleCode, " +
                        "_ar.BomType, " +
                        "_mo._id AS _modelArticleId, " +
                        "_mo.ArticleCode AS _modelArticleCode, " +
                        "COALESCE(_unde.TranslatedCodeForCompany, _unde.TranslatedCode, _un.Code) AS _unitCode, " +
                        "_arde.Description AS _articleDescription, " +
                        "_im.Path AS _imagePath, " +
                        "_im.StateId AS _imageStateId, " +
                        "_im.ImageTimestamp AS _imageTimestamp, " +
                        "_tr.Quantity AS _rejectedByParentQuantity " +
                        "FROM tArticleStages _as " +
                        "JOIN tArticles _pa ON _as.ArticleId = _pa._id" +
                        quantityJoin +
                        " JOIN tArticles _ar ON _bo.ChildArticleId = _ar._id" +
                        " JOIN tUnits _un ON _ar.UnitId = _un._id" +
                        " LEFT JOIN tArticles _mo ON _ar.ModelArticleId = _mo._id" +
                        " LEFT JOIN tArticleDescriptions _arde ON _ar._id = _arde._id AND _arde.Locale = '" + locale + "'" +
                        " LEFT JOIN tImages _im ON _ar.ImageId = _im._id" +
                        " LEFT JOIN vComponentByParentTotalRejectedQuantities _tr  ON _bo.ParentArticleId = _tr.ParentArticleId AND _bo.ChildArticleId = _tr.ComponentId" +
                        " LEFT JOIN tUnitDescriptions _unde ON _un._id = _unde._id AND _unde.Locale = '"+locale+"'" +
                        nullJoin +
                        " WHERE _as._id = " + this.articleStageId + nullCondition +
                        " ORDER BY  _bo.VisualOrder, _ar.ArticleCode, _ar._id"
                        ;
                Cursor c = null;
                try{
                    boolean first = true;
                    BigDecimal parentQuantity = null;
                    c = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(),null,sel,null,null);
                    if (c == null) return nodes;
                    while (c.moveToNext())
                    {
                        // Non-orphan rows get a divider before every row except the first; orphan
                        // rows get none.
                        if (nodeType != BomNodeType.ORPHAN){
                            if (!first) {
                                nodes.add(new ArticleRow(ArticleRowType.DIVIDER));
                            } else {
                                first = false;
                            }
                        }
                        ArticleRow row = new ArticleRow(ArticleRowType.COMPONENT);
                        row.component.nodeType = nodeType;
                        nodes.add(row);
                        int id = c.getInt(c.getColumnIndex("_articleId"));
                        row.component.articleId = id;
                        row.component.articleCode = c.getString(c.getColumnIndex("_articleCode"));
                        row.component.bomType = BomType.get(
                                c.getInt(c.getColumnIndex("BomType"))
                        );
                        if (!c.isNull(c.getColumnIndex("_modelArticleId"))) {
                            row.component.modelArticleId = c.getInt(c.getColumnIndex("_modelArticleId"));
                            row.component.modelArticleCode = c.getString(c.getColumnIndex("_modelArticleCode"));
                        }
                        row.component.unitCode = c.getString(c.getColumnIndex("_unitCode"));
                        row.component.description = c.getString(c.getColumnIndex("_articleDescription"));
                        // The relative quantity is shown as 'x' followed by the quantity and the
                        // unit code.
                        BigDecimal relativeQuantity = DbUtils.toDecimal(c.getLong(c.getColumnIndex("_relativeQuantity")));
                        row.component.relativeQuantity = String.format("x%s %s",BigDecimalUtils.toDisplayString(relativeQuantity),row.component.unitCode);
                        // The parent quantity is the same on every row of this query, so it is
                        // read once from the first row.
                        if (parentQuantity == null) {
                            parentQuantity = DbUtils.toDecimal(c.getLong(c.getColumnIndex("_parentQuantity")));
                        }
                        // Total needed is relative times parent quantity, rounded up at four
                        // decimals: 0.33333 times 3 gives 0.99999, which rounds up to 1.0000.
                        BigDecimal total = relativeQuantity.multiply(parentQuantity).setScale(4, RoundingMode.CEILING);
                        row.component.totalQuantity = BigDecimalUtils.toDisplayString(total)+" ";
                        // inizializzo il totale scartato
                        if (!c.isNull(c.getColumnIndex("_rejectedByParentQuantity"))){
                            long quantity = c.getLong(c.getColumnIndex("_rejectedByParentQuantity"));
                            row.component.rejectedQuantity = DbUtils.toDecimal(quantity);
                        } else {
                            row.component.rejectedQuantity = BigDecimal.ZERO;
                        }

                        int imageStateId;
                        // A NULL state is taken as 0, meaning no image; such rows reset the cached
                        // state to 0 and skip decoding.
                        if (c.isNull(c.getColumnIndex("_imageStateId"))) {
                            imageStateId = 0;
                        } else {
                            imageStateId = c.getInt(c.getColumnIndex("_imageStateId"));
                        }
                        ImageState imageState;
                        if (imageStateId == 0){
                            // se non c'è un'immagine non uso nemmeno la cache
                            imageState = new ImageState();
                            imageState.state = 0;
                            synchronized (imageCache) {
                                imageCache.put(id, imageState);
                            }
                        } else {
                            // The lookup and the insert share one lock, so two tasks cannot create
                            // two states for the same id; the field writes that follow happen
                            // outside it.
                            synchronized (imageCache) {
                                imageState = (ImageState) imageCache.get(id);
                                if (imageState == null) {
                                    imageState = new ImageState();
                                    imageCache.put(id, imageState);
                                }
                            }
                            imageState.state = imageStateId;
                            long timestamp = c.getLong(c.getColumnIndex("_imageTimestamp"));

                            // States 1, 5 and 6 count as expired: for them a newer database
                            // timestamp replaces the cached bitmap.
                            boolean isExpired = false;
                            if (imageState.state == 1) isExpired = true;
                            if (imageState.state == 5) isExpired = true;
                            if (imageState.state == 6) isExpired = true;

                            // ricarico l'immagine se manca o se quella in cache è più vecchia
                            if (imageState.bitmap == null || imageState.timestamp == null || imageState.timestamp < timestamp && isExpired) {
                                if (isExpired) imageState.timestamp = timestamp;
                                String path = c.getString(c.getColumnIndex("_imagePath"));
                                if (path != null) {
                                    imageState.bitmap = DataFragment.this.loadBitmap(path);
                                } else {
                                    imageState.bitmap = null;
                                }

                            }
                        }
                        row.component.image = imageState;


                    }
                }
                finally {
                    if (c != null) c.close();
                }


                return nodes;
            }

			/**
			 * Same three BOM views as loadComponents, restricted to child articles with BomType 2,
			 * returning RequiredQuantityItem records for the DATI raw-material list rather than
			 * display rows. It adds the article type, notes, the model's stock flag and default
			 * store path, and inserts no dividers.
			 */
			private List queryRelatedArticles(BomNodeType kind)
			{
				List result = new ArrayList();

				// Genera query.
				String joinItemArticle = null;
				String relQtyField = null;
				String whereNeedItem;
				String totRequiredTab;

				switch (kind)
				{
					case BOM_CHILD:
						relQtyField = " _bo.ChildQuantity AS _relativeQuantity";
						break;
					case ARTICLE_STAGE_REQUIRED_QUANTITIES:
						relQtyField = " _rq.Quantity AS _relativeQuantity";
						break;
					case ORPHAN:
						relQtyField = " _bo.ChildQuantity - IFNULL(_totreq.Quantity,0) AS _relativeQuantity";
						break;
				}

				switch (kind)
				{
					case BOM_CHILD:
						joinItemArticle = " JOIN tBom _bo ON _pa._id = _bo.ParentArticleId";
						break;
					case ARTICLE_STAGE_REQUIRED_QUANTITIES:
						joinItemArticle = " JOIN tArticleStageRequiredQuantities _rq ON _as._id = _rq.ArticleStageId" +
								" JOIN tBom _bo ON _as.ArticleId = _bo.ParentArticleId AND _rq.ArticleId = _bo.ChildArticleId";
						break;
					case ORPHAN:
						joinItemArticle = " JOIN tBom _bo ON _pa._id = _bo.ParentArticleId";
						break;
				}

				whereNeedItem = "";
				totRequiredTab = "";

				if (kind == BomNodeType.ORPHAN)
				{
					// Genera query accessoria.
					totRequiredTab = " LEFT JOIN (SELECT _as.ArticleId AS ParentArticleId " +
							", _rq.ArticleId, SUM(_rq.Quantity) AS Quantity " +
							"FROM tArticleStageRequiredQuantities _rq " +
							"JOIN tArticleStages _as ON _rq.ArticleStageId = _as._id " +
							"GROUP BY _as.ArticleId " +
							", _rq.ArticleId " +
							") AS _totreq ON _pa._id = _totreq.ParentArticleId AND _ar._id = _totreq.ArticleId";
				}

				switch (kind)
				{
					case BOM_CHILD:
						break;
					case ARTICLE_STAGE_REQUIRED_QUANTITIES:
						whereNeedItem = " AND _rq.Quantity > 0";
						break;
					case ORPHAN:
						whereNeedItem = " AND IFNULL(_totreq.Quantity,0) < _bo.ChildQuantity";
						break;
					default:
						whereNeedItem = null;
				}

				String queryComponents = "SELECT " +
						relQtyField +
						" , _pa.Quantity AS _parentQuantity, _ar._id AS _articleId, _ar.ArticleCode AS _articleCode" +
						", _ar.ArticleTypeId AS _articleTypeId, _ar.Notes AS _articleNote" +
						", _mo._id AS _modelArticleId, _mo.ArticleCode AS _modelArticleCode, _mo.IsStockable AS _modelArticleIsStockable" +
						", _st.Path AS _storePath" +
						", COALESCE(_unde.TranslatedCodeForCompany, _unde.TranslatedCode, _un.Code) AS _unitCode" +
						", _arde.Description AS _articleDescription" +
						", _im.Path AS _imagePath" +
						", _im.StateId AS _imageStateId" +
						", _im.ImageTimestamp AS _imageTimestamp" +
						" FROM tArticleStages _as" +
						" JOIN tArticles _pa ON _as.ArticleId = _pa._id" +
						joinItemArticle +
						" JOIN tArticles _ar ON _bo.ChildArticleId = _ar._id" +
						" JOIN tUnits _un ON _ar.UnitId = _un._id" +
						" LEFT JOIN tArticles _mo ON _ar.ModelArticleId = _mo._id" +
						" LEFT JOIN tStores _st ON _mo.DefaultStoreId = _st._id" +
						" LEFT JOIN tArticleDescriptions _arde ON _ar._id = _arde._id AND _arde.Locale = '" + locale + "'" +
						" LEFT JOIN tImages _im ON _ar.ImageId = _im._id" +
						" LEFT JOIN tUnitDescriptions _unde ON _un._id = _unde._id AND _unde.Locale = '" + locale + "'" +
						totRequiredTab +
						" WHERE _as._id = " + articleStageId +
						" AND _ar.BomType = 2" +
						whereNeedItem +
						" ORDER BY " +
						" _bo.VisualOrder" +
						", _ar.ArticleCode" +
						", _ar._id";

				// Leggi dati da processare.
				Cursor cursor = null;
				BigDecimal parentQty = null;

				try
				{
					// Query and iterate.
					cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, queryComponents, null, null);

					if (cursor != null)
					{
						while (cursor.moveToNext())
						{
							// Aggiungi il campo.
							RequiredQuantityItem item = new RequiredQuantityItem();
							result.add(item);

							// Imposta il tipo di articolo.
							item.kind = kind;

							// Importa i dati specifici dell'articolo.
							item.id = cursor.getInt(cursor.getColumnIndex("_articleId"));
							if (!cursor.isNull(cursor.getColumnIndex("_articleTypeId"))) item.typeId = cursor.getInt(cursor.getColumnIndex("_articleTypeId"));
							item.code = cursor.getString(cursor.getColumnIndex("_articleCode"));
							if (!cursor.isNull(cursor.getColumnIndex("_modelArticleId")))
							{
								item.modelArticleId = cursor.getInt(cursor.getColumnIndex("_modelArticleId"));
								item.modelArticleCode = cursor.getString(cursor.getColumnIndex("_modelArticleCode"));
							}
							item.description = cursor.getString(cursor.getColumnIndex("_articleDescription"));
							item.articleNote = cursor.getString(cursor.getColumnIndex("_articleNote"));
							item.unitCode = cursor.getString(cursor.getColumnIndex("_unitCode"));
							item.relativeQuantity = DbUtils.toDecimal(cursor.getLong(cursor.getColumnIndex("_relativeQuantity")));

							// Leggi una volta il padre.
							if (parentQty == null) parentQty = DbUtils.toDecimal(cursor.getLong(cursor.getColumnIndex("_parentQuantity")));

							// Calcola la quantità.
							item.quantity = item.relativeQuantity.multiply(parentQty);
							// Rounded up at four decimals, as in loadComponents.
							item.quantity = item.quantity.setScale(4, RoundingMode.CEILING);

							// Verifica se l'articolo è giacenza.
							if (!cursor.isNull(cursor.getColumnIndex("_modelArticleIsStockable")))
							{
								item.stockable = cursor.getInt(cursor.getColumnIndex("_modelArticleIsStockable")) == 1;

								if (item.stockable)
								{
									String storePathSpec = cursor.getString(cursor.getColumnIndex("_storePath"));
									item.storePath = new StorePath(storePathSpec);
								}
							}

							// Carica l'immagine.
							int stateId = 0;
							if (!cursor.isNull(cursor.getColumnIndex("_imageStateId"))) stateId = cursor.getInt(cursor.getColumnIndex("_imageStateId"));

							// Cerca nella cache.
							ImageState imageCache;

							// Image handling matches loadComponents: state 0 resets the cache
							// entry, other states reuse or create it and decode again when missing
							// or expired.
							if (stateId == 0)
							{
								// Azzera dati.
								imageCache = new ImageState();
								imageCache.state = 0;

								// Salva cache.
								synchronized (DataFragment.this.imageCache)
								{
									DataFragment.this.imageCache.put(item.id, imageCache);
								}
							}

							else
							{
								// Cerca in cache.
								synchronized (DataFragment.this.imageCache)
								{
									imageCache = (ImageState)DataFragment.this.imageCache.get(item.id);

									if (imageCache == null)
									{
										// Aggiungi il nuovo elemento.
										imageCache = new ImageState();
										DataFragment.this.imageCache.put(item.id, imageCache);
									}
								}

								// Aggiorna lo stato.
								imageCache.state = stateId;

								long timestamp = cursor.getLong(cursor.getColumnIndex("_imageTimestamp"));

								// Ricarica l'immagine se manca, se manca il timestamp o se è cambiata con un timestamp più recente.
								boolean isChanged = stateId == 1 || stateId == 5 || stateId == 6;
								if (imageCache.bitmap == null || imageCache.timestamp == null || imageCache.timestamp < timestamp && isChanged)
								{
									// Salva il timestamp.
									if (isChanged) imageCache.timestamp = timestamp;

									// Carica l'immagine.
									String bitmapPath = cursor.getString(cursor.getColumnIndex("_imagePath"));

									if (bitmapPath != null)
									{
										imageCache.bitmap = DataFragment.this.loadBitmap(bitmapPath);
									}

									else
									{
										imageCache.bitmap = null;
									}
								}
							}

							// Memorizza l'immagine.
							item.image = imageCache;
						}
					}
				}

				finally
				{
					// Libera le risorse.
					if (cursor != null) cursor.close();
				}

				return result;
			}

			/**
			 * Builds the COMPONENTI list: a PARENT row for the stage's article, then its
			 * components. With required quantities managed, the parent also gets the stage label
			 * and the components come from the stage's required quantities, followed by an orphan
			 * header and rows when enabled and present; otherwise the plain BOM children are
			 * listed. A trailing divider ends the list except after orphan rows.
			 */
			private void loadArticle()
			{
				// Prepara la query.
				String[] projection =
						{
								"tArticles.ArticleCode",
								"aArticleModels._id AS _modelArticleId",
								"aArticleModels.ArticleCode AS _modelArticleCode",
								"tArticles.Quantity",
								"COALESCE(tUnitDescriptions.TranslatedCodeForCompany,tUnitDescriptions.TranslatedCode,tUnits.Code) AS _unitCode",
								"tArticleDescriptions.Description AS _articleDescription",
								"Path AS _imagePath",
								"StateId AS _imageStateId"
						};

				String selection = "tArticles._id = " + String.valueOf(articleId);
				Uri uri = IridayProvider.UriTarget.ARTICOLI_EXTENDED.getUri().buildUpon().appendQueryParameter("locale", locale).build();

				// Inizializza il riferimento a dati dettagli.
				ArticleRow articleRow = new ArticleRow(ArticleRowType.PARENT);
				// The parent row is added before the query, so it exists even when the article is
				// not found, with empty details.
				article.rows.add(articleRow);

				Cursor cursor = null;
				BigDecimal qty = BigDecimal.ZERO;

				try
				{
					// Leggi la descrizione dell'articolo principale.
					cursor = resolver.query(uri, projection, selection, null, null);

					if ((cursor != null) && cursor.moveToNext())
					{
						// Carica i dati.
						articleRow.details.articleId = articleId;
						articleRow.details.articleCode = cursor.getString(cursor.getColumnIndex("ArticleCode"));
						if (!cursor.isNull(cursor.getColumnIndex("_modelArticleId")))
						{
							articleRow.details.modelArticleId = cursor.getInt(cursor.getColumnIndex("_modelArticleId"));
							articleRow.details.modelArticleCode = cursor.getString(cursor.getColumnIndex("_modelArticleCode"));
						}
						articleRow.details.unitCode = cursor.getString(cursor.getColumnIndex("_unitCode"));
						articleRow.details.description = cursor.getString(cursor.getColumnIndex("_articleDescription"));
						qty = DbUtils.toDecimal(cursor.getLong(cursor.getColumnIndex("Quantity")));
						articleRow.details.totalQuantity = BigDecimalUtils.toDisplayString(qty) + " ";

						// Inizializza l'immagine.
						ImageState imageState = new ImageState();

						int stateId = 0;
						if (!cursor.isNull(cursor.getColumnIndex("_imageStateId"))) stateId = cursor.getInt(cursor.getColumnIndex("_imageStateId"));

						String path = cursor.getString(cursor.getColumnIndex("_imagePath"));

						// Unlike loadComponents, the parent image is decoded whenever a path
						// exists, and the new state replaces any cached one for the article id.
						imageState.state = stateId;

						if (path != null)
						{
							// Carica l'immagine.
							imageState.bitmap = loadBitmap(path);
						}

						else
						{
							imageState.bitmap = null;
						}

						// Memorizza i dati.
						articleRow.details.image = imageState;
						synchronized (imageCache)
						{
							imageCache.put(articleId, imageState);
						}
					}
				}
				finally
				{
					// Libera le risorse.
					if (cursor != null)
					{
						cursor.close();
						cursor = null;
					}
				}

				// Carica la fase del progetto.
				if (manageRequiredQuantities)
				{
					// The inner join on a description in the current locale returns no row, and so
					// no stage label, when that translation is missing; an empty description falls
					// back to the stage code.
					String sql = "SELECT _as.StageCode, _asde.Description" +
							" FROM tArticleStages _as" +
							" JOIN tArticleStageDescriptions _asde ON _as._id = _asde.ArticleStageId AND _asde.Locale = '" + locale + "'" +
							" WHERE _as._id = " + articleStageId;

					try
					{
						cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sql, null, null);

						if ((cursor != null) && cursor.moveToNext())
						{
							String desc = cursor.getString(cursor.getColumnIndex("Description"));

							if (TextUtils.isEmpty(desc))
							{
								desc = cursor.getString(cursor.getColumnIndex("StageCode"));
							}

							articleRow.details.stageCode = desc;
						}
					}
					finally
					{
						// Libera le risorse.
						if (cursor != null)
						{
							cursor.close();
							cursor = null;
						}
					}
				}

				// Se richiesto lo stato a progetto, carica la distinta di progetto.
				if (manageRequiredQuantities)
				{
					article.rows.addAll(loadComponents(BomNodeType.ARTICLE_STAGE_REQUIRED_QUANTITIES));

					// Se sono presenti delle modifiche manuali, mostra la sezione in aggiunta.
					if (showOrphanRequired)
					{
						// Orphan components are loaded only when manageRequiredQuantities and showOrphanRequired are
						// both set.
						List l = loadComponents(BomNodeType.ORPHAN);

						if (!l.isEmpty())
						{
							// Mostra la riga di intestazione.
							article.rows.add(new ArticleRow(ArticleRowType.ORPHANS_HEADER));

							// Mostra le righe effettive.
							article.rows.addAll(l);
							// Returning here skips the trailing divider added below.
							return;
						}
					}
				}

				else
				{
					article.rows.addAll(loadComponents(BomNodeType.BOM_CHILD));
				}

				// Aggiungi un divisore.
				article.rows.add(new ArticleRow(ArticleRowType.DIVIDER));
			}

			/**
			 * Builds CONTROLLI rows from control values joined to their records, newest record
			 * first. Consecutive rows with the same record sync key form one RECORD header; within
			 * it each change of group id adds a GROUP row, and every value adds a VALUE row. A
			 * DIVIDER separates records and closes the list; a failing value marks its group and
			 * record as not passed.
			 */
			private void loadQualityControls()
			{
				// Legge l'unità di misura della fase.
				StageInfo reader = loadStageForHistory();

				// Prepara la query.
				String[] projection =
						{
								"tQualityControlValues.QualityControlRecordSyncKey AS _controlRecordSyncKey",
								"tQualityControlValues.IsValid AS _controlValueIsValid",
								"tQualityControlValues.Note AS _controlValueNote",
								"tQualityControlRecords.Quantity",
								"tQualityControlRecords.UserId",
								"tQualityControlRecords.Timestamp",
								"tQualityControlRecords.Note AS _controlRecordNote",
								"tQualityControlRecords.Note2 AS _controlRecordNote2",
								"tQualityControlGroups._id AS _groupId",
								"tQualityControlGroupDescriptions.Description AS _groupDescription",
								"tQualityControlDescriptions.Description AS _controlDescription",
								"tUsers.FirstName AS _userFirstname",
								"tUsers.LastName AS _userLastname"
						};

				// Genera query.
				String selection = "tQualityControlsForArticleStages.ArticleStageId = " + articleStageId;
				String sortOrder = "tQualityControlRecords.Timestamp DESC " +
						", tQualityControlGroupDescriptions.Description" +
						", tQualityControlGroups._id" +
						", tQualityControlDescriptions.Description" +
						", tQualityControls._id";

				// Genera query.
				Uri fsQueryUri = IridayProvider.UriTarget.FASI_QUALITA.getUri().buildUpon().appendQueryParameter("locale", this.locale).build();
				Cursor cursor = null;

				try
				{
					// Query and iterate.
					cursor = resolver.query(fsQueryUri, projection, selection, null, sortOrder);

					// Verifica se ci sono delle righe.
					if (cursor != null && cursor.getCount() > 0)
					{
						// Mostra le righe.
						String lastControlRecord = null;
						ControlRecord controlRecordData = null;
						int lastGroup = -1;
						ControlGroup groupData = null;

						while (cursor.moveToNext())
						{
							String controlRecord = cursor.getString(cursor.getColumnIndex("_controlRecordSyncKey"));
							// A new sync key starts a new record, and resetting the group tracker
							// makes the first group of each record get its own row even when it
							// repeats the previous record's group.
							if (!controlRecord.equals(lastControlRecord))
							{
								// Mostra il separatore.
								if (lastControlRecord != null) articleList.add(new QualityItem(QualityItemType.DIVIDER));

								// Mostra la nuova testata di riga.
								QualityItem controlRow = new QualityItem(QualityItemType.RECORD);
								articleList.add(controlRow);

								// Inizializza l'oggetto dati.
								controlRecordData = new ControlRecord();

								// Associa i dati.
								controlRow.record = controlRecordData;

								// Carica i dati.
								controlRecordData.quantity = DbUtils.toDecimal(cursor.getLong(cursor.getColumnIndex("Quantity")));
								controlRecordData.unit = reader.articleInfo == null ? null : reader.articleInfo.unit.name;
								controlRecordData.timestamp = cursor.getLong(cursor.getColumnIndex("Timestamp"));
								String firstname = cursor.getString(cursor.getColumnIndex("_userFirstname"));
								String lastname = cursor.getString(cursor.getColumnIndex("_userLastname"));
								// Missing names become empty strings so the operator text never
								// contains 'null'.
								if (firstname == null) firstname = "";
								if (lastname == null) lastname = "";
								controlRecordData.operator = firstname + " " + lastname;
								controlRecordData.note = cursor.getString(cursor.getColumnIndex("_controlRecordNote"));
								controlRecordData.note2 = cursor.getString(cursor.getColumnIndex("_controlRecordNote2"));
								lastControlRecord = controlRecord;

								// Riparti con il prossimo gruppo.
								lastGroup = -1;
							}

							// Verifica se il gruppo è nuovo.
							int group = cursor.getInt(cursor.getColumnIndex("_groupId"));
							if (group != lastGroup)
							{
								// Aggiungi la riga di gruppo.
								QualityItem groupRow = new QualityItem(QualityItemType.GROUP);
								articleList.add(groupRow);

								// Inizializza l'oggetto sottostante.
								groupData = new ControlGroup();

								// Associa l'oggetto sottostante.
								groupRow.group = groupData;

								// Carica i dati.
								groupData.name = cursor.getString(cursor.getColumnIndex("_groupDescription"));
								if (groupData.name == null) groupData.name = getString(R.string.dettagli_no_description);
								lastGroup = group;
							}

							// Aggiungi una riga.
							QualityItem valueRow = new QualityItem(QualityItemType.VALUE);
							articleList.add(valueRow);

							// Inizializza il dato di valore.
							ControlValue valueData = new ControlValue();
							valueRow.value = valueData;

							// Carica i dati sulla riga.
							valueData.label = cursor.getString(cursor.getColumnIndex("_controlDescription"));
							if (valueData.label == null) valueData.label = getString(R.string.dettagli_no_description);
							// IsValid 1 passes; any other value fails and marks the enclosing
							// group and record as failed.
							valueData.passed = cursor.getInt(cursor.getColumnIndex("_controlValueIsValid")) == 1;
							if (!valueData.passed)
							{
								// Indica che il gruppo e il record controllo sono invalidi.
								groupData.passed = false;
								controlRecordData.passed = false;
							}

							valueData.note = cursor.getString(cursor.getColumnIndex("_controlValueNote"));
						}

						// Aggiungi il divisore finale.
						articleList.add(new QualityItem(QualityItemType.DIVIDER));
					}
				}

				finally
				{
					if (cursor != null) cursor.close();
				}
			}

            /**
             * Builds the DATI rows from loadStageDetails. Non-group stages first get an optional
             * order group header, the customer orders, the production order and, when different,
             * the article; then every stage gets its header, attributes, group members, time
             * progress, state, open activities, quantities, quality results and documents,
             * followed by raw materials and the add-document row.
             */
            private void buildRows() {
                WorkDetailsData data = loadStageDetails();
                SharedPreferences sharedPreferences;
                boolean manageImage = false;
                boolean addDocuments = false;
                // Without a configured camera both flags stay false, so the image launcher is
                // disabled and no add-document row is built whatever the settings hold.
                if (isNew) {
                    HashSet params = new HashSet();
                    // Group stages neither query nor use the image setting; manageImage stays
                    // false for them.
                    if (!data.isGroup) {
                        params.add("manage_article_image");
                    }
                    params.add("is_add_documents_enabled");
                    //Settings saved for the user take precedence over the global defaults
                    String argSelection = "UserId = " + userId + " AND SettingKey IN " + DbUtils.formatStringList(params);
                    String[] columns = new String[]{"SettingKey", "Value"};
                    Cursor cursor = null;
                    boolean hasManage = false;
                    boolean hasAdd = false;
                    try {
                        cursor = resolver.query(IridayProvider.UriTarget.USER_SETTINGS.getUri(), columns, argSelection, null, null);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String key = cursor.getString(cursor.getColumnIndex("SettingKey"));
                                String value = cursor.getString(cursor.getColumnIndex("Value"));
                                switch (key) {
                                    case "manage_article_image":
                                        // Boolean.parseBoolean gives true only for 'true' in any
                                        // case; any other stored value is false but still counts
                                        // as found, so the preference default is not used.
                                        manageImage = Boolean.parseBoolean(value);
                                        hasManage = true;
                                        break;
                                    case "is_add_documents_enabled":
                                        addDocuments = Boolean.parseBoolean(value);
                                        hasAdd = true;
                                        break;
                                }
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    //If the user settings weren't found, use the global defaults
                    sharedPreferences = MyApplication.appContext.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE);
                    if (!hasAdd) {
                        addDocuments = sharedPreferences.getBoolean("mesIsAddDocumentsEnabled", true);
                    }
                    if (!data.isGroup && !hasManage) {
                        manageImage = sharedPreferences.getBoolean("mesManageArticleImage", true);
                    }
                }
                // The image launcher's state is set on every DATI load.
                adapter.enabled = manageImage;
                sharedPreferences = MyApplication.appContext.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE);
                if (!data.isGroup) {
                    // In group mode an order group header comes first, its contact in parentheses,
                    // with the group notes as a single text attribute.
                    if (groupMode) {
                        DetailItem rigaGruppo = new DetailItem(RowType.HEADER);
                        String descrizione = "(" + data.orderGroupContactName + ")";
                        rigaGruppo.headerInfo = new HeaderInfo(null, R.drawable.ic_dettagli_order, getString(R.string.dettagli_production_title),
                                data.orderGroupCode, descrizione, null);
                        content.items.add(rigaGruppo);
                        //Dettaglio gruppo - descrizione
                        List campi = new ArrayList();
                        AttributeData dato = new AttributeData();
                        campi.add(dato);
                        dato.displayType = FieldType.TEXTBOX;
                        dato.description = getString(R.string.dettagli_description_label);
                        dato.value = data.orderGroupNotes;
                        addAttributeSection(content.items, campi, false);
                    }
                    DetailItem riga = new DetailItem(RowType.HEADER);
                    // The order title is pluralised by the number of orders; group mode uses a
                    // fixed label.
                    String titolo = groupMode ? "Sotto commessa" : getResources().getQuantityString(R.plurals.dettagli_orders, data.orders.size());
                    boolean mostraRiferimentoCliente = sharedPreferences.getBoolean("mesShowCustomerRefCodeOnOrder", false);
                    for (int i = 0; i < data.orders.size(); i++) {
                        //Ordine
                        final CustomerOrder order = (CustomerOrder) data.orders.get(i);
                        String riferimentoOrdine = groupMode ? null : "(" + order.contactName + ")";
                        int iconaOrdine = groupMode ? R.drawable.ic_dettagli_sub_order : R.drawable.ic_dettagli_order;
                        //The header row is added only once, before the first order
                        if (i == 0) {
                            // With one order the header carries its code and contact; with several
                            // the header is bare and each order gets its own CUSTOMER_ORDER row
                            // below it.
                            if (data.orders.size() == 1) {
                                riga.headerInfo = new HeaderInfo(null, iconaOrdine, titolo, order.code, riferimentoOrdine, null);
                            } else {
                                riga.headerInfo = new HeaderInfo(null, iconaOrdine, titolo, null, null, null);
                            }
                            content.items.add(riga);
                        }
                        if (data.orders.size() > 1) {
                            //Header ordine
                            riga = new DetailItem(RowType.CUSTOMER_ORDER);
                            riga.customerOrder = order;
                            content.items.add(riga);
                        }
                        //Dettagli ordine
                        List campi = new ArrayList();
                        //Note ordine
                        if (order.notes != null) {
                            AttributeData dato = new AttributeData();
                            campi.add(dato);
                            dato.displayType = FieldType.TEXTAREA;
                            dato.description = getString(CompanyEnum.DANESE.isThisCompany() ? R.string.dettagli_order_notes_label_alt : R.string.dettagli_order_notes_label);
                            dato.value = order.notes;
                        }
                        // Start and end are always added as fields, with null values when absent;
                        // the planned end is also left null when CompanyEnum.showPlannedEnd
                        // refuses it for this user.
                        String dataInizio = order.plannedStartTimestamp != null ? order.plannedStartTimestamp.toString() : null;
                        String dataFine = order.plannedEndTimestamp != null && CompanyEnum.showPlannedEnd(userId) ? order.plannedEndTimestamp.toString() : null;
                        //Data inizio
                        AttributeData dato = new AttributeData();
                        campi.add(dato);
                        dato.displayType = FieldType.DATETIME;
                        dato.description = getString(R.string.dettagli_order_start_label);
                        dato.value = dataInizio;
                        //Data fine
                        dato = new AttributeData();
                        campi.add(dato);
                        dato.displayType = FieldType.DATETIME;
                        dato.description = getString(R.string.dettagli_order_end_label);
                        dato.value = dataFine;
                        //Riferimento cliente
                        if (mostraRiferimentoCliente) {
                            dato = new AttributeData();
                            campi.add(dato);
                            dato.displayType = FieldType.TEXTAREA;
                            dato.description = getString(R.string.dettagli_customer_reference_label);
                            dato.value = order.customerReferenceCode;
                        }
                        //Descrizione
                        dato = new AttributeData();
                        campi.add(dato);
                        dato.displayType = FieldType.TEXTAREA;
                        dato.description = getString(R.string.dettagli_description_label);
                        dato.value = order.description;
                        //Dettagli aggiuntivi
                        campi.addAll(order.attributes);
                        addAttributeSection(content.items, campi, false);
                        //Documenti ordine
                        addDocumentSection(content.items, order.documents);
                    }
                    //Intestazione produzione
                    String descrizione;
                    String riferimento = data.productionOrder.modelArticleCode;
                    // The model code is shown in parentheses only when it differs from the
                    // production order code.
                    if (riferimento != null && !riferimento.equals(data.productionOrder.code)) {
                        descrizione = "(" + data.productionOrder.modelArticleCode + ")";
                    } else {
                        descrizione = null;
                    }
                    String aggiuntiva;
                    // The extra text is shown only when non-empty and different from both the code
                    // and the model code.
                    if (!TextUtils.isEmpty(data.productionOrder.extra) && !data.productionOrder.extra.equals(data.productionOrder.code)
                            && !data.productionOrder.extra.equals(data.productionOrder.modelArticleCode)) {
                        aggiuntiva = data.productionOrder.extra;
                    } else {
                        aggiuntiva = null;
                    }
                    riga = new DetailItem(RowType.HEADER);
                    titolo = groupMode ? "Scheda stampo" : getString(R.string.dettagli_production_title);
                    riga.headerInfo = new HeaderInfo(activityCache.production, R.drawable.ic_production_order, titolo, data.productionOrder.code, descrizione,
                            aggiuntiva, data.productionOrder.id, data.productionOrder.variant, data.productionOrder.state);
                    ((HeaderInfo) riga.headerInfo).image = data.productionOrder.image;
                    content.items.add(riga);
                    if (!groupMode) {
                        //Articoli degli ordini, ordinati
                        List copy = new ArrayList();
                        for (CustomerOrder ordine : (List<CustomerOrder>) data.orders) {
                            List articoli = ordine.articleRows;
                            if (articoli != null) {
                                copy.addAll(articoli);
                            }
                        }
                        // The order article rows of all orders are merged and sorted by their
                        // natural order before display.
                        Collections.sort(copy);
                        for (Object item : copy) {
                            riga = new DetailItem(RowType.ORDER_ARTICLE);
                            riga.orderArticle = (OrderArticleRow) item;
                            content.items.add(riga);
                        }
                    }
                    //Dettaglio produzione
                    addDetailSection(content.items, data.productionOrder.details);
                    //Dettagli fase
                    List campi = new ArrayList();
                    // Each quantity field is added only when BigDecimalUtils.isZero says it is not
                    // zero; the unit name is appended when the unit is known.
                    if (!BigDecimalUtils.isZero(data.productionOrder.quantity)) {
                        String quantita = BigDecimalUtils.toDisplayString(data.productionOrder.quantity);
                        if (data.productionOrder.unit != null) {
                            quantita += " " + data.productionOrder.unit.name;
                        }
                        //Quantità da produrre
                        AttributeData dato = new AttributeData();
                        campi.add(dato);
                        dato.displayType = FieldType.TEXTBOX;
                        dato.description = getString(R.string.dettagli_quantity_to_produce_label);
                        dato.value = quantita;
                    }
                    if (!BigDecimalUtils.isZero(data.productionOrder.remainingQuantity)) {
                        String quantita = BigDecimalUtils.toDisplayString(data.productionOrder.remainingQuantity);
                        if (data.productionOrder.unit != null) {
                            quantita += " " + data.productionOrder.unit.name;
                        }
                        //Quantità residua
                        AttributeData dato = new AttributeData();
                        campi.add(dato);
                        dato.displayType = FieldType.TEXTBOX;
                        dato.description = getString(R.string.dettagli_remaining_quantity_label);
                        dato.value = quantita;
                    }
                    if (!BigDecimalUtils.isZero(data.productionOrder.producedQuantity)) {
                        String quantita = BigDecimalUtils.toDisplayString(data.productionOrder.producedQuantity);
                        if (data.productionOrder.unit != null) {
                            quantita += " " + data.productionOrder.unit.name;
                        }
                        //Quantità prodotta
                        AttributeData dato = new AttributeData();
                        campi.add(dato);
                        dato.displayType = FieldType.TEXTBOX;
                        dato.description = getString(R.string.dettagli_produced_quantity_label);
                        dato.value = quantita;
                    }
                    if (!BigDecimalUtils.isZero(data.productionOrder.scrapQuantity)) {
                         String quantita = BigDecimalUtils.toDisplayString(data.productionOrder.scrapQuantity);
                         if (data.productionOrder.scrapUnit != null) {
                            quantita += " " + data.productionOrder.scrapUnit.name;
                         }
                         //Quantità scarto
                         AttributeData dato = new AttributeData();
                         campi.add(dato);
                         dato.displayType = FieldType.TEXTBOX;
                         dato.description = getString(R.string.dettagli_scrap_quantity_label);
                         dato.value = quantita;

                    }
                    //Codice
                    AttributeData dato = new AttributeData();
                    campi.add(dato);
                    dato.displayType = FieldType.TEXTBOX;
                    dato.description = getString(R.string.dettagli_code_label);
                    dato.value = data.productionOrder.productionCode;
                    //Descrizione
                    dato = new AttributeData();
                    campi.add(dato);
                    dato.displayType = FieldType.TEXTBOX;
                    dato.description = getString(R.string.dettagli_description_label);
                    dato.value = data.productionOrder.description;
                    dato = new AttributeData();
                    campi.add(dato);
                    dato.displayType = FieldType.DATETIME;
                    dato.description = getString(R.string.dettagli_planned_start_label);
                    if (data.productionOrder.plannedStartTimestamp != null) {
                        dato.value = data.productionOrder.plannedStartTimestamp.toString();
                    }
                    //Data fine programmata
                    dato = new AttributeData();
                    campi.add(dato);
                    dato.displayType = FieldType.DATETIME;
                    dato.description = getString(R.string.dettagli_planned_end_label);
                    if (data.productionOrder.minPlannedEndTimestamp != null && CompanyEnum.showPlannedEnd(userId)) {
                        dato.value = data.productionOrder.minPlannedEndTimestamp.toString();
                    }
                    if (data.productionOrder.consumesMaterials) {
                        //Magazzino consumo
                        dato = new AttributeData();
                        campi.add(dato);
                        dato.displayType = FieldType.TEXTBOX;
                        dato.description = getString(R.string.dettagli_warehouse_label);
                        if (data.productionOrder.warehouse != null) {
                            dato.value = data.productionOrder.warehouse.name;
                        }
                    }
                    //Dettagli aggiuntivi
                    campi.addAll(data.productionOrder.additionalDetails);
                    // A divider precedes the attributes only when an article codes table was added
                    // just above.
                    addAttributeSection(content.items, campi, data.productionOrder.details != null && !data.productionOrder.details.isEmpty());
                    //Range produzione
                    if (data.productionOrder.hasRange) {
                        content.items.add(new DetailItem(RowType.SECOND_LEVEL_DIVIDER));
                        String consegna = BigDecimalUtils.toDisplayString(data.productionOrder.rangeDone);
                        String ordine = BigDecimalUtils.toDisplayString(data.productionOrder.rangeTotal);
                        String valore = data.productionOrder.rangeUnit.name + " " + consegna + " / " + ordine;
                        riga = new DetailItem(RowType.SECOND_LEVEL_HEADER);
                        riga.secondLevelHeader = new SectionInfo(R.drawable.ic_dettagli_range, getString(R.string.dettagli_range_title), valore, null);
                        content.items.add(riga);
                    }
                    // The balance time row uses the range unit's name with the balance time.
                    if (showEquipment) {
                        //Tempo a bilancino
                        content.items.add(new DetailItem(RowType.SECOND_LEVEL_DIVIDER));
                        String tempoBilancino = BigDecimalUtils.toDisplayString(data.productionOrder.balanceTime);
                        String tempoBilancinoValue = data.productionOrder.rangeUnit.name + " " + tempoBilancino;
                        riga = new DetailItem(RowType.SECOND_LEVEL_HEADER);
                        riga.secondLevelHeader = new SectionInfo(R.drawable.ic_dettagli_balance_time, getString(R.string.dettagli_balance_time_title), tempoBilancinoValue, null);
                        content.items.add(riga);
                    }
                    //Documenti produzione
                    addDocumentSection(content.items, data.productionOrder.documents);
                    if (!groupMode) {
                        //Intestazione lavoro
                        riferimento = data.article.modelArticleCode;
                        if (riferimento != null && !riferimento.equals(data.article.code)) {
                            descrizione = "(" + data.article.modelArticleCode + ")";
                        } else {
                            descrizione = null;
                        }
                        if (!TextUtils.isEmpty(data.article.extra) && !data.article.extra.equals(data.article.code)
                                && !data.article.extra.equals(data.article.modelArticleCode)) {
                            aggiuntiva = data.article.extra;
                        } else {
                            aggiuntiva = null;
                        }
                        riga = new DetailItem(RowType.HEADER);
                        riga.headerInfo = new HeaderInfo(activityCache.article, R.drawable.ic_dettagli_article, getString(R.string.dettagli_article_title), data.article.code,
                                descrizione, aggiuntiva, data.article.id, data.article.variant, data.article.state);
                        ((HeaderInfo) riga.headerInfo).image = data.article.image;
                        content.items.add(riga);
                        //The article details are shown only when it differs from the production order
                        if (data.article.id != data.productionOrder.id) {
                            addDetailSection(content.items, data.article.details);
                            //Dettagli fase
                            campi = new ArrayList();
                            if (!BigDecimalUtils.isZero(data.article.quantity)) {
                                String quantita = BigDecimalUtils.toDisplayString(data.article.quantity);
                                if (data.article.unit != null) {
                                    quantita += " " + data.article.unit.name;
                                }
                                //Quantità da produrre
                                dato = new AttributeData();
                                campi.add(dato);
                                dato.displayType = FieldType.TEXTBOX;
                                dato.description = getString(R.string.dettagli_quantity_to_produce_label);
                                dato.value = quantita;
                            }
                            if (!BigDecimalUtils.isZero(data.article.remainingQuantity)) {
                                String quantita = BigDecimalUtils.toDisplayString(data.article.remainingQuantity);
                                if (data.article.unit != null) {
                                    quantita += " " + data.article.unit.name;
                                }
                                //Quantità residua
                                dato = new AttributeData();
                                campi.add(dato);
                                dato.displayType = FieldType.TEXTBOX;
                                dato.description = getString(R.string.dettagli_remaining_quantity_label);
                                dato.value = quantita;
                            }
                            if (!BigDecimalUtils.isZero(data.article.producedQuantity)) {
                                String quantita = BigDecimalUtils.toDisplayString(data.article.producedQuantity);
                                if (data.article.unit != null) {
                                    quantita += " " + data.article.unit.name;
                                }
                                //Quantità prodotta
                                dato = new AttributeData();
                                campi.add(dato);
                                dato.displayType = FieldType.TEXTBOX;
                                dato.description = getString(R.string.dettagli_produced_quantity_label);
                                dato.value = quantita;
                            }
                            if (!BigDecimalUtils.isZero(data.article.scrapQuantity)) {
                                String quantita = BigDecimalUtils.toDisplayString(data.article.scrapQuantity);
                                if (data.article.scrapUnit != null) {
                                    quantita += " " + data.article.scrapUnit.name;
                                }
                                //Quantità scarto
                                dato = new AttributeData();
                                campi.add(dato);
                                dato.displayType = FieldType.TEXTBOX;
                                dato.description = getString(R.string.dettagli_scrap_quantity_label);
                                dato.value = quantita;
                            }
                            //Codice
                            dato = new AttributeData();
                            campi.add(dato);
                            dato.displayType = FieldType.TEXTBOX;
                            dato.description = getString(R.string.dettagli_code_label);
                            dato.value = data.article.productionCode;
                            //Descrizione
                            dato = new AttributeData();
                            campi.add(dato);
                            dato.displayType = FieldType.TEXTBOX;
                            dato.description = getString(R.string.dettagli_description_label);
                            dato.value = data.article.description;
                            if (data.article.consumesMaterials) {
                                //Magazzino consumo
                                dato = new AttributeData();
                                campi.add(dato);
                                dato.displayType = FieldType.TEXTBOX;
                                dato.description = getString(R.string.dettagli_warehouse_label);
                                if (data.article.warehouse != null) {
                                    dato.value = data.article.warehouse.name;
                                }
                            }
                            //Dettagli aggiuntivi
                            campi.addAll(data.article.additionalDetails);
                            addAttributeSection(content.items, campi, data.article.details != null && !data.article.details.isEmpty());
                            //Range fase
                            if (data.article.hasRange) {
                                content.items.add(new DetailItem(RowType.SECOND_LEVEL_DIVIDER));
                                String quantita = BigDecimalUtils.toDisplayString(data.article.rangeDone);
                                String completo = BigDecimalUtils.toDisplayString(data.article.rangeTotal);
                                String valore = data.article.rangeUnit.name + " " + quantita + " / " + completo;
                                riga = new DetailItem(RowType.SECOND_LEVEL_HEADER);
                                riga.secondLevelHeader = new SectionInfo(R.drawable.ic_dettagli_range, getString(R.string.dettagli_range_title), valore, null);
                                content.items.add(riga);
                            }
                            if (showEquipment) {
                                content.items.add(new DetailItem(RowType.SECOND_LEVEL_DIVIDER));
                                //Tempo a bilancino
                                String completo = BigDecimalUtils.toDisplayString(data.article.balanceTime);
                                String valore = data.article.rangeUnit.name + " " + completo;
                                riga = new DetailItem(RowType.SECOND_LEVEL_HEADER);
                                riga.secondLevelHeader = new SectionInfo(R.drawable.ic_dettagli_balance_time, getString(R.string.dettagli_balance_time_title), valore, null);
                                content.items.add(riga);
                                content.items.add(new DetailItem(RowType.SECOND_LEVEL_DIVIDER));
                                //Durata
                                String valore1 = BigDecimalUtils.toDisplayString(data.article.plannedStart);
                                valore = data.article.rangeUnit.name + " " + valore1;
                                riga = new DetailItem(RowType.SECOND_LEVEL_HEADER);
                                riga.secondLevelHeader = new SectionInfo(R.drawable.ic_dettagli_duration, getString(R.string.dettagli_duration_title), valore, null);
                                content.items.add(riga);

                            }
                            //Documenti fase
                            addDocumentSection(content.items, data.article.documents);
                        }
                    }
                }
                //Intestazione
                int icona;
                String titolo;
                String riferimento = null;
                String descrizione;
                // Group stages are titled by the group code, with the display name as description
                // when it differs; other stages use the display name or, when it is empty, the
                // stage code, and show the stage code as description only when it differs.
                if (data.isGroup) {
                    icona = R.drawable.ic_lavori_article_image_articlestage_group;
                    titolo = getString(R.string.dettagli_group_title);
                    riferimento = data.groupCode;
                    descrizione = !TextUtils.isEmpty(data.displayName) && !data.displayName.equals(riferimento) ? data.displayName : null;
                } else {
                    riferimento = TextUtils.isEmpty(data.displayName) ? data.stageCode : data.displayName;
                    descrizione = !TextUtils.isEmpty(data.stageCode) && !data.stageCode.equals(riferimento) ? data.stageCode : null;

                    // inDays selects the day-stage icon and title.
                    if (data.inDays) {
                        icona = R.drawable.ic_dettagli_day_stage;
                        titolo = getString(R.string.dettagli_day_stage_title);
                    } else {
                        icona = R.drawable.ic_dettagli_stage;
                        titolo = getString(R.string.dettagli_stage_title);
                    }
                }
                DetailItem riga = new DetailItem(RowType.HEADER);
                riga.headerInfo = new HeaderInfo(icona, titolo, riferimento, null, descrizione, data.headerState);
                ((HeaderInfo) riga.headerInfo).image = data.image;
                content.items.add(riga);
                //Dettaglio
                List campi = new ArrayList();
                //Codice
                AttributeData dato = new AttributeData();
                campi.add(dato);
                dato.displayType = FieldType.TEXTBOX;
                dato.description = getString(R.string.dettagli_code_label);
                dato.value = data.stageCode;
                //Descrizione
                dato = new AttributeData();
                campi.add(dato);
                dato.displayType = FieldType.TEXTBOX;
                dato.description = getString(R.string.dettagli_description_label);
                dato.value = data.description;
                //Quantità totale
                String quantita = data.totalQuantity != null ? Integer.toString(data.totalQuantity) : null;
                dato = new AttributeData();
                campi.add(dato);
                dato.displayType = FieldType.TEXTBOX;
                dato.description = getString(R.string.dettagli_total_quantity_label);
                dato.value = quantita;
                //Quantità completata
                if (data.hasCompletedQuantity) {
                    quantita = data.completedQuantity != null ? Integer.toString(data.completedQuantity) : null;
                    dato = new AttributeData();
                    campi.add(dato);
                    dato.displayType = FieldType.TEXTBOX;
                    dato.description = getString(R.string.dettagli_completed_quantity_label);
                    dato.value = quantita;
                }
                //Dettagli aggiuntivi
                campi.addAll(data.attributes);
                addAttributeSection(content.items, campi, false);
                if (data.isGroup) {
                    //Titolo elementi lavoro
                    riga = new DetailItem(RowType.SECTION_TITLE);
                    riga.sectionTitle = getString(R.string.dettagli_group_members_title);
                    content.items.add(riga);
                    boolean primo = true;
                    for (Object item : data.groupMembers) {
                        GroupMember elemento = (GroupMember) item;
                        //Divisore tra gli elementi
                        if (!primo) {
                            content.items.add(new DetailItem(RowType.THIRD_LEVEL_DIVIDER));
                        } else {
                            primo = false;
                        }
                        riga = new DetailItem(RowType.ARTICLE_STAGE_GROUP_MEMBER);
                        content.items.add(riga);
                        riga.groupMember = elemento;
                    }
                }
                // The progress row is shown by default. The planned time is in seconds:
                // plannedDays times 86400 for day stages, expectedDuration for the others.
                if (sharedPreferences.getBoolean("mesShowArticleStageProgress", true)) {
                    content.items.add(new DetailItem(RowType.SECOND_LEVEL_DIVIDER));
                    //Completamento lavoro (tempo)
                    riga = new DetailItem(RowType.ARTICLE_STAGE_TIME_PROGRESS);
                    long tempoAttualeSoggetto = 0;
                    if (data.inDays) {
                        titolo = (data.plannedDays > 0) ? data.plannedDays + " " + getResources().getQuantityString(R.plurals.dettagli_days, data.plannedDays) : " -";
                        tempoAttualeSoggetto = data.plannedDays * 86400L;
                    } else {
                        titolo = StringUtils.formatDuration((long) (data.expectedDuration * 1000));
                        tempoAttualeSoggetto = (long) data.expectedDuration;
                    }
                    String valore = StringUtils.formatDuration(data.workedMilliseconds);
                    //Percentage of the planned time already spent
                    int percentuale = 0;
                    if (tempoAttualeSoggetto > 0) {
                        // Milliseconds divided by 10 and then by seconds give a percentage: 2
                        // planned days are 172800 s, and 86,400,000 worked ms give 8,640,000 /
                        // 172800 = 50. The value exceeds 100 once the planned time is passed and
                        // stays 0 without a planned time.
                        percentuale = (int) (data.workedMilliseconds / 10.0 / tempoAttualeSoggetto);
                    }
                    riga.timeProgress = new TimeProgress(titolo, valore, percentuale);
                    content.items.add(riga);
                }
                content.items.add(new DetailItem(RowType.SECOND_LEVEL_DIVIDER));
                int iconaStato = -1;
                String statoLavoro = null;
                riga = new DetailItem(RowType.SECOND_LEVEL_HEADER);
                // A blocked stage shows the blocked state whatever its stateId; otherwise states 0
                // to 4 map to waiting, in progress, paused, completed and closed, and any other
                // value leaves the text null and the icon -1.
                if (data.blocked) {
                    statoLavoro = getString(R.string.dettagli_status_blocked);
                    iconaStato = R.drawable.ic_dettagli_status_blocked;
                } else {
                    switch (data.stateId) {
                        case 4:
                            statoLavoro = getString(R.string.dettagli_status_closed);
                            iconaStato = R.drawable.ic_dettagli_status_closed;
                            break;
                        case 3:
                            statoLavoro = getString(R.string.dettagli_status_completed);
                            iconaStato = R.drawable.ic_dettagli_status_completed;
                            break;
                        case 2:
                            statoLavoro = getString(R.string.dettagli_status_paused);
                            iconaStato = R.drawable.ic_dettagli_status_paused;
                            break;
                        case 0:
                            statoLavoro = getString(R.string.dettagli_status_waiting);
                            iconaStato = R.drawable.ic_dettagli_status_waiting;
                            break;
                        case 1:
                            statoLavoro = getString(R.string.dettagli_status_in_progress);
                            iconaStato = R.drawable.ic_dettagli_status_in_progress;
                            break;
                        default:
                            break;
                    }
                }
                //Titolo stato lavoro
                riga.secondLevelHeader = new SectionInfo(iconaStato, getString(R.string.dettagli_status_title), statoLavoro, null);
                content.items.add(riga);
                // Open activities are listed only for state 1; loadStageDetails fills them only
                // when no closing is requested, so the list may be empty.
                if (data.stateId == 1) {
                    //Persone/macchine utilizzate
                    for (Object macroAttivita : data.openActivities) {
                        OpenActivity activity = (OpenActivity) macroAttivita;
                        riga = new DetailItem(RowType.ACTUAL_ACTIVITIES_IN_PROGRESS_DATA);
                        riga.actual = new ActivityValue();
                        if (activity.machineCode != null) {
                            // With a machine the description formats user and machine; without,
                            // the user name alone.
                            riga.actual.description = String.format(getString(R.string.dettagli_activity_format), activity.userName, activity.machineCode);
                        } else {
                            riga.actual.description = activity.userName;
                        }
                        riga.actual.stageGroup = activity.group;
                        content.items.add(riga);
                        // Each open activity is followed by its equipment rows, and each equipment
                        // row by one row per lot code.
                        for (Object attivitaAgganciata : activity.equipment) {
                            EquipmentUsage equipmentInfo = (EquipmentUsage) attivitaAgganciata;
                            riga = new DetailItem(RowType.ACTUAL_ACTIVITIES_IN_PROGRESS_EQUIPMENT);
                            riga.sectionTitle = equipmentInfo.code;
                            content.items.add(riga);
                            for (Object attrezzatura : equipmentInfo.lotCodes) {
                                //Seriale
                                String seriale = (String) attrezzatura;
                                riga = new DetailItem(RowType.ACTUAL_ACTIVITIES_IN_PROGRESS_SERIAL);
                                riga.sectionTitle = seriale;
                                content.items.add(riga);
                            }
                        }
                    }
                }
                content.items.add(new DetailItem(RowType.SECOND_LEVEL_DIVIDER));
                //Tempo produzione
                if (data.showQuantity) {
                    String consegna = BigDecimalUtils.toDisplayString(data.producedQuantity);
                    // Groups compare produced against the group target with no unit; other stages
                    // prefix the article unit, for example '5 / 20' for a group and 'pcs 5 / 20'
                    // otherwise.
                    String ordine = BigDecimalUtils.toDisplayString(data.isGroup ? data.groupTargetQuantity : data.article.quantity);
                    titolo = (data.isGroup ? "" : data.article.unit.name + " ") + consegna + " / " + ordine;
                    riga = new DetailItem(RowType.SECOND_LEVEL_HEADER);
                    riga.secondLevelHeader = new SectionInfo(R.drawable.ic_dettagli_range, data.isGroup ? getString(R.string.dettagli_group_progress_title) : getString(R.string.dettagli_range_title), titolo, null);
                    content.items.add(riga);
                }
                //Tempo a bilancino
                if (showEquipment) {
                    // The stage balance time needs both showEquipment and a balance time, and is
                    // never shown for groups.
                    if (data.hasBalanceTime && !data.isGroup) {
                        content.items.add(new DetailItem(RowType.SECOND_LEVEL_DIVIDER));
                        String tempoBilancino = BigDecimalUtils.toDisplayString(data.balanceTime);
                        String tempoBilancinoValue = data.article.rangeUnit.name + " " + tempoBilancino;
                        riga = new DetailItem(RowType.SECOND_LEVEL_HEADER);
                        riga.secondLevelHeader = new SectionInfo(R.drawable.ic_dettagli_balance_time, getString(R.string.dettagli_stage_balance_time_title), tempoBilancinoValue, null);
                        content.items.add(riga);
                    }
                }
                //Controlli qualità
                if (data.qualityGroups.size() > 0) {
                    content.items.add(new DetailItem(RowType.SECOND_LEVEL_DIVIDER));
                    riga = new DetailItem(RowType.SECOND_LEVEL_HEADER);
                    riga.secondLevelHeader = new SectionInfo(R.drawable.ic_lavoro_menu_quality_control, getString(R.string.dettagli_quality_controls_title), null, null);
                    content.items.add(riga);
                    QualityTable table = new QualityTable();
                    table.title = getString(R.string.dettagli_quality_group_table_title);

                    //Intestazione tabella controlli qualità
                    QualityGroupResult quaGruppo = new QualityGroupResult();
                    if (data.lastQualityPassed != null) {
                        quaGruppo.hasResult = true;
                        quaGruppo.timestamp = data.lastQualityTimestamp;
                        quaGruppo.note = data.qualityNote;
                        quaGruppo.passed = data.lastQualityPassed;
                    } else {
                        quaGruppo.hasResult = false;
                    }
                    table.rows.add(quaGruppo);
                    riga = new DetailItem(RowType.QUALITY_CONTROL_TABLE_LAYOUT);
                    riga.qualityControls = table;
                    content.items.add(riga);
                    //Tabella dati controlli qualità
                    table = new QualityTable();
                    table.title = getString(R.string.dettagli_quality_table_title);
                    table.rows = data.qualityGroups;
                    riga = new DetailItem(RowType.QUALITY_CONTROL_TABLE_LAYOUT);
                    riga.qualityControls = table;
                    content.items.add(riga);
                }
                //Documenti attività
                addDocumentSection(content.items, data.documents);
                //Materie prime e semilavorati
                if (data.components.size() > 0 || data.orphanComponents.size() > 0) {
                    riga = new DetailItem(RowType.RAW_MATERIALS_HEADER);
                    content.items.add(riga);
                    //Position in the main rows where the raw material rows begin
                    content.rawMaterialsPosition = content.items.size();
                    // Pass 0 lists the stage's components and pass 1 the orphan components,
                    // preceded by their header only when there are any.
                    for (int lista = 0; lista <= 1; lista++) {
                        if (lista == 1 && data.orphanComponents.size() > 0) {
                            content.rawMaterials.add(new DetailItem(RowType.ORPHAN_RAW_MATERIALS_HEADER));
                        }
                        //Mp/sl
                        for (Object elemento : (lista == 0 ? data.components : data.orphanComponents)) {
                            RequiredQuantityItem item = (RequiredQuantityItem) elemento;
                            String codice = item.modelArticleCode;
                            descrizione = item.code;
                            if (codice != null && codice.equals(descrizione)) {
                                descrizione = null;
                            }
                            // The description shown is the article note, cleared when it repeats
                            // the article code or the model code.
                            descrizione = item.articleNote;
                            if (!TextUtils.isEmpty(descrizione) && descrizione.equals(item.code)) {
                                descrizione = null;
                            }
                            if (!TextUtils.isEmpty(descrizione) && descrizione.equals(item.modelArticleCode)) {
                                descrizione = null;
                            }
                            //Header di primo livello (mp/sl)
                            riga = new DetailItem(RowType.RAW_MATERIAL);
                            content.rawMaterials.add(riga);
                            riga.rawMaterial = item;
                            addDetailSection(content.rawMaterials, item.details);
                            campi = new ArrayList();
                            //Descrizione
                            dato = new AttributeData();
                            campi.add(dato);
                            dato.displayType = FieldType.TEXTBOX;
                            dato.description = getString(R.string.dettagli_description_label);
                            dato.value = item.description;
                            if (item.consumesMaterials == true) {
                                //Magazzino consumo
                                dato = new AttributeData();
                                campi.add(dato);
                                dato.displayType = FieldType.TEXTBOX;
                                dato.description = getString(R.string.dettagli_warehouse_label);
                                if (item.warehouse != null) {
                                    dato.value = item.warehouse.name;
                                }
                            }
                            //Dettagli aggiuntivi
                            campi.addAll(item.additionalDetails);
                            addAttributeSection(content.rawMaterials, campi, item.details != null && !item.details.isEmpty());
                            //Documenti materia prima
                            addDocumentSection(content.rawMaterials, item.documents);
                        }
                    }
                }
                // The add-document row lists every entity a document can be attached to: each
                // order, the production order and, when distinct, the article for normal stages,
                // then the stage or group itself.
                if (addDocuments) {
                    content.items.add(new DetailItem(RowType.DIVIDER));
                    riga = new DetailItem(RowType.DOCUMENT_ADD);
                    content.items.add(riga);
                    riga.addInfo = new ArrayList();
                    //Commessa
                    if (!data.isGroup) {
                        for (CustomerOrder ordine : (List<CustomerOrder>) data.orders) {
                            riga.addInfo.add(new DocumentEntry(DocumentType.ORDER, ordine.id,
                                    getString(R.string.dettagli_document_order_label), ordine.code));
                        }
                        riga.addInfo.add(new DocumentEntry(DocumentType.PRODUCTION_ORDER, data.productionOrder.id,
                                getString(R.string.dettagli_document_production_order_label), data.productionOrder.code, data.productionOrder.modelArticleId,
                                getString(R.string.dettagli_document_reference_label), data.productionOrder.modelArticleCode));
                        //Fase articolo
                        if (data.article.id != data.productionOrder.id) {
                            riga.addInfo.add(new DocumentEntry(DocumentType.ARTICLE, data.article.id,
                                    getString(R.string.dettagli_document_article_label), data.article.code, data.article.modelArticleId,
                                    getString(R.string.dettagli_document_reference_label), data.article.modelArticleCode));
                        }
                    }
                    //Lavoro/fase
                    if (data.isGroup) {
                        titolo = getString(R.string.dettagli_document_group_label);
                        descrizione = data.groupCode;
                    } else {
                        titolo = getString(R.string.dettagli_document_stage_label);
                        descrizione = !TextUtils.isEmpty(data.displayName) ? data.displayName : data.stageCode;
                    }
                    riga.addInfo.add(new DocumentEntry(DocumentType.ARTICLE_STAGES, data.id,
                            titolo, descrizione));
                }
            }

			/**
			 * Gathers every history event of the stage into result.items: activities, confirmed
			 * and requested stage events, produced and rejected stage quantities, quality records,
			 * and component used and rejected quantities. An exception in any loader is logged,
			 * and the events gathered before it are still sorted and kept.
			 */
			private void loadAll()
			{
				result.stage = loadStageForHistory();
				if (result.stage == null)
					return;

				try
				{
					loadActivities();

					loadStageEvents(false);
					loadStageEvents(true);

					loadProducedQuantities();
					loadRejectedQuantities2();

					loadQualityControlRecords();

					loadComponentUsedQuantities();

					loadRejectedQuantities();
				}
				catch (Exception ex)
				{
					ErrorLogger.log(ex);
				}

				// newest history items first
				Collections.sort(result.items, Collections.reverseOrder());
			}

			private void loadActivities()
			{
				// The _pq subquery keeps one produced quantity per deferred activity sync key; it
				// is read only for deferred activities below.
				String query =
						"SELECT " +
						" _aa._id AS _actualActivityId" +
						", _aa.StartTimestamp" +
						", _aa.EndTimestamp" +
						", _aa.IsDeferred" +
						", _aa.IsDummyUser" +
						", _aa.IsSupervised" +
						", _aa.Notes" +
						", _aa.NotesTimestamp" +
						", _aa.SyncState" +
						", _aa.CustomId" +
						", _aa.StopCausalNotes" +
						", _aa.IsDeferredCompletionRequest" +
						", _sus._id AS _startUserId" +
						", _sus.FirstName AS _startUserFirstName" +
						", _sus.LastName AS _startUserLastName" +
						", _eus._id AS _endUserId" +
						", _eus.FirstName AS _endUserFirstName" +
						", _eus.LastName AS _endUserLastName" +
						", _ma._id AS _machineId" +
						", _ma.Code AS _machineCode" +
						", _sc._id AS _stopCausalId" +
						", _sc.Code AS _stopCausalCode" +
						", _scd.Causal AS _stopCausalDescription" +
						", _eq._id AS _equipmentId" +
						", _eq.ArticleCode AS _equipmentCode" +
						", _lo.Code AS _lotCode" +
						", _pq._articleStageProducedQuantitiesQuantity" +
						", _gr._id AS _articleStageGroupId" +
						", _gr.Code AS _articleStageGroupCode" +
						" FROM tActualActivities _aa " +
						" LEFT JOIN tUsers _sus ON _aa.StartUserId = _sus._id" +
						" LEFT JOIN tUsers _eus ON _aa.EndUserId = _eus._id" +
						" LEFT JOIN tMachines _ma ON _aa.MachineId = _ma._id" +
						" LEFT JOIN tStopCausals _sc ON _aa.StopCausalId = _sc._id" +
						" LEFT JOIN tStopCausalDescriptions _scd ON _sc._id = _scd._id AND _scd.Locale = '" + locale + "'" +
						" LEFT JOIN tActualActivitiesForEquipmentSerialNumbers _sn ON _aa.SyncKey = _sn.ActualActivitySyncKey" +
						" LEFT JOIN tLots _lo ON _sn.LotId = _lo._id" +
						" LEFT JOIN tArticles _eq ON _lo.ArticleId = _eq._id" +

						" LEFT JOIN ( SELECT DeferredActualActivitySyncKey, Quantity AS _articleStageProducedQuantitiesQuantity FROM tArticleStageProducedQuantities WHERE ArticleStageId = " + articleStageId + " GROUP BY DeferredActualActivitySyncKey ) AS _pq ON _aa.SyncKey = _pq.DeferredActualActivitySyncKey" +
						" LEFT JOIN tActualActivities _aagr ON _aa.GroupArticleStageActualActivitySyncKey = _aagr.SyncKey" +
						" LEFT JOIN tArticleStageGroups _gr ON _aagr.ArticleStageId = _gr._id" +

						" WHERE _aa.ArticleStageId = " + articleStageId +
						" ORDER BY _aa._id, _eq.IsPpe, _eq.ArticleCode, _lo.Code";

				Uri uri = IridayProvider.UriTarget.RAW_QUERY.getUri();
				Cursor cursor = null;
				try
				{
					cursor = resolver.query(uri, null, query, null, null);
					if (cursor != null)
					{
						// Rows are merged by activity id because the serial join repeats an
						// activity once per serial; the ordering by activity id keeps those rows
						// together and lists equipment with the PPE flag, code and lot order.
						List<ActualActivityDraft> activities = new ArrayList<>();
						SparseArray<ActualActivityDraft> activitiesById = new SparseArray<>();
						while (cursor.moveToNext())
						{
							int activityId = cursor.getInt(cursor.getColumnIndex("_actualActivityId"));
							ActualActivityDraft activity = activitiesById.get(activityId);
							if (activity == null)
							{
								activity = new ActualActivityDraft();
								activities.add(activity);
								activitiesById.put(activityId, activity);

								activity.activityId = activityId;
								activity.startTimestamp = cursor.getLong(cursor.getColumnIndex("StartTimestamp"));
								if (!cursor.isNull(cursor.getColumnIndex("EndTimestamp")))
									activity.endTimestamp = cursor.getLong(cursor.getColumnIndex("EndTimestamp"));
								activity.deferred = cursor.getInt(cursor.getColumnIndex("IsDeferred")) == 1;
								activity.supervised = cursor.getInt(cursor.getColumnIndex("IsSupervised")) == 1;
								activity.syncState = cursor.getInt(cursor.getColumnIndex("SyncState"));

								activity.customId = cursor.getString(cursor.getColumnIndex("CustomId"));

								// Notes are read only when they have a timestamp, since the notes
								// item is placed in the history by that timestamp.
								if (!cursor.isNull(cursor.getColumnIndex("NotesTimestamp")))
								{
									activity.notes = cursor.getString(cursor.getColumnIndex("Notes"));
									activity.notesTimestamp = cursor.getLong(cursor.getColumnIndex("NotesTimestamp"));
								}

								if (!cursor.isNull(cursor.getColumnIndex("_startUserId")))
								{
									activity.startUser = new ActivityUserInfo();
									activity.startUser.id = cursor.getInt(cursor.getColumnIndex("_startUserId"));
									activity.startUser.firstName = cursor.getString(cursor.getColumnIndex("_startUserFirstName"));
									activity.startUser.lastName = cursor.getString(cursor.getColumnIndex("_startUserLastName"));
									// IsDummyUser describes the start user only.
									activity.startUser.dummy = cursor.getInt(cursor.getColumnIndex("IsDummyUser")) == 1;
								}
								if (!cursor.isNull(cursor.getColumnIndex("_endUserId")))
								{
									activity.endUser = new ActivityUserInfo();
									activity.endUser.id = cursor.getInt(cursor.getColumnIndex("_endUserId"));
									activity.endUser.firstName = cursor.getString(cursor.getColumnIndex("_endUserFirstName"));
									activity.endUser.lastName = cursor.getString(cursor.getColumnIndex("_endUserLastName"));
								}
								activity.machine = readMachine(cursor);
								if (!cursor.isNull(cursor.getColumnIndex("_stopCausalId")))
								{
									activity.stopCausal = new StopCausal();
									activity.stopCausal.id = cursor.getInt(cursor.getColumnIndex("_stopCausalId"));
									activity.stopCausal.shortName = cursor.getString(cursor.getColumnIndex("_stopCausalCode"));
									activity.stopCausal.description = cursor.getString(cursor.getColumnIndex("_stopCausalDescription"));
									activity.stopCausal.notes = cursor.getString(cursor.getColumnIndex("StopCausalNotes"));
								}

								// Deferred activities carry their produced quantity and completion
								// request; the quantity stays null when no produced row matches.
								if (activity.deferred)
								{
									if (!cursor.isNull(cursor.getColumnIndex("_articleStageProducedQuantitiesQuantity")))
										activity.producedQuantity = DbUtils.toDecimal(cursor.getLong(cursor.getColumnIndex("_articleStageProducedQuantitiesQuantity")));
									activity.deferredCompletionRequest = cursor.getInt(cursor.getColumnIndex("IsDeferredCompletionRequest")) == 1;
								}

								if (!cursor.isNull(cursor.getColumnIndex("_articleStageGroupId")))
								{
									activity.articleStageGroup = new ArticleStageGroupInfo();
									activity.articleStageGroup.id = cursor.getInt(cursor.getColumnIndex("_articleStageGroupId"));
									activity.articleStageGroup.code = cursor.getString(cursor.getColumnIndex("_articleStageGroupCode"));
								}
							}
							// Rows without equipment add nothing; every row with equipment adds
							// its lot code to the equipment entry for that id.
							if (!cursor.isNull(cursor.getColumnIndex("_equipmentId")))
							{
								int equipmentId = cursor.getInt(cursor.getColumnIndex("_equipmentId"));
								EquipmentRow2 equipment = activity.equipmentById.get(equipmentId);
								if (equipment == null)
								{
									equipment = new EquipmentRow2();
									activity.equipment.add(equipment);
									activity.equipmentById.put(equipmentId, equipment);

									equipment.code = cursor.getString(cursor.getColumnIndex("_equipmentCode"));
								}

								equipment.serials.add(cursor.getString(cursor.getColumnIndex("_lotCode")));
							}
						}
						// A deferred activity yields one report item, only once ended, with
						// elapsed end minus start: from 1000 to 61000 ms gives 60000. A normal
						// activity yields a start item, an end item once ended and a notes item
						// when notes were saved.
						for (ActualActivityDraft activity : activities)
						{
							if (activity.deferred)
							{
								if (activity.endTimestamp != null)
								{
									ActualActivityReportItem deferredItem = new ActualActivityReportItem();
									deferredItem.id = activity.activityId;
									deferredItem.timestamp = activity.startTimestamp;
									deferredItem.operator = activity.startUser;
									deferredItem.machine = activity.machine;
									deferredItem.rowStyle = activity.syncState;
									deferredItem.supervised = activity.supervised;
									deferredItem.elapsed = activity.endTimestamp - activity.startTimestamp;
									deferredItem.customId = activity.customId;
									deferredItem.quantity = activity.producedQuantity;
									deferredItem.notes = activity.notes;
									deferredItem.completionRequested = activity.deferredCompletionRequest;
									deferredItem.group = activity.articleStageGroup;

									result.items.add(deferredItem);
								}
							}
							else
							{
								ActualActivityStartItem openItem = new ActualActivityStartItem();
								openItem.id = activity.activityId;
								openItem.timestamp = activity.startTimestamp;
								openItem.operator = activity.startUser;
								openItem.machine = activity.machine;
								openItem.rowStyle = activity.syncState;
								openItem.supervised = activity.supervised;
								openItem.equipments = activity.equipment;
								openItem.customId = activity.customId;
								openItem.group = activity.articleStageGroup;

								result.items.add(openItem);

								if (activity.endTimestamp != null)
								{
									ActivityEndItem closeItem = new ActivityEndItem();
									closeItem.id = activity.activityId;
									closeItem.timestamp = activity.endTimestamp;
									// For supervised activities the end item credits the start
									// user, otherwise the user who ended the activity.
									closeItem.operator = activity.supervised ? activity.startUser : activity.endUser;
									closeItem.machine = activity.machine;
									closeItem.rowStyle = activity.syncState;
									closeItem.supervised = activity.supervised;
									closeItem.causal = activity.stopCausal;
									closeItem.group = activity.articleStageGroup;

									result.items.add(closeItem);
								}

								if (activity.notesTimestamp != null)
								{
									ActualActivityNotesItem noteItem = new ActualActivityNotesItem();
									noteItem.id = activity.activityId;
									noteItem.timestamp = activity.notesTimestamp;
									noteItem.operator = activity.startUser;
									noteItem.notes = activity.notes;
									noteItem.group = activity.articleStageGroup;

									result.items.add(noteItem);
								}
							}
						}
					}
				}
				finally
				{
					if (cursor != null)
						cursor.close();
				}
			}

			private void loadRejectedQuantities()
			{
				// Loads component rejections recorded against this stage as parent. The machine
				// columns are selected as NULL so readMachine returns null, and a causal object is
				// always attached with the causal id and its translated description.
				String query =
						"SELECT " +
						" _rq._id AS _articleRejectedQuantityId" +
						", _rq.SyncKey" +
						", _rq.Timestamp" +
						", _rq.Quantity" +
						", _rq.SyncState" +
						", _us._id AS _userId" +
						", _us.FirstName" +
						", _us.LastName" +
						", NULL AS _machineId" +
						", NULL AS _machineCode" +
						", _ar.ArticleCode" +
						", COALESCE(_ud.TranslatedCodeForCompany, _ud.TranslatedCode, _un.Code) AS _unitCode" +
						", _un.IsInteger AS _unitIsInteger" +
						", _rq.CausalId" +
						", _cd.Description AS _causalDescription" +
						" FROM tArticleRejectedQuantities AS _rq" +
						" LEFT JOIN tUsers _us ON _rq.UserId = _us._id" +
						" LEFT JOIN tArticles _ar ON _rq.ArticleId = _ar._id" +
						" LEFT JOIN tUnits _un ON _ar.UnitId = _un._id" +
						" LEFT JOIN tUnitDescriptions _ud ON _un._id = _ud._id AND _ud.Locale = '" + locale + "'" +
						" LEFT JOIN tRejectedCausalDescriptions _cd ON _rq.CausalId = _cd._id AND _cd.Locale = '" + locale + "'" +
						" WHERE _rq.ParentArticleStageId = " + articleStageId;

				Uri uri = IridayProvider.UriTarget.RAW_QUERY.getUri();
				Cursor cursor = null;
				try
				{
					cursor = resolver.query(uri, null, query, null, null);
					if (cursor != null)
					{
						while (cursor.moveToNext())
						{
							ComponentQuantityItem item = new ComponentQuantityItem(HistoryEventType.COMPONENT_REJECTED_QUANTITY);
							result.items.add(item);

							item.id = cursor.getInt(cursor.getColumnIndex("_articleRejectedQuantityId"));
							item.syncKey = cursor.getString(cursor.getColumnIndex("SyncKey"));
							item.timestamp = cursor.getLong(cursor.getColumnIndex("Timestamp"));
							if (!cursor.isNull(cursor.getColumnIndex("Quantity")))
								item.quantity = DbUtils.toDecimal(cursor.getLong(cursor.getColumnIndex("Quantity")));
							item.rowStyle = cursor.getInt(cursor.getColumnIndex("SyncState"));

							item.operator = readUser(cursor);

							item.machine = readMachine(cursor);

							item.componentName = cursor.getString(cursor.getColumnIndex("ArticleCode"));

							item.unit = CursorUtils.fromCursor(cursor, null, "_unitCode", "_unitIsInteger");

							item.causal = new StopCausal();
							item.causal.id = cursor.getInt(cursor.getColumnIndex("CausalId"));
							item.causal.description = cursor.getString(cursor.getColumnIndex("_causalDescription"));
						}
					}
				}
				finally
				{
					if (cursor != null)
						cursor.close();
				}
			}

			private void loadStageEvents(boolean requested)
			{
				// Reads closing and reopening events from the confirmed table or, when requested
				// is true, from the requests table, which adds a sync state used as row style.
				// EventTypeId 0 maps to reopening and 1 to closing; other ids are reported and
				// skipped.
				String query =
						"SELECT " +
						" _ev.EventTypeId" +
						", _ev.Timestamp" +
						(requested ? ", _ev.SyncState" : "") +
						", _us._id AS _userId" +
						", _us.FirstName" +
						", _us.LastName" +
						" FROM " + (requested ? "tArticleStageRequestedEvents" : "tArticleStageEvents") + " _ev " +

						" LEFT JOIN tUsers _us ON _ev.UserId = _us._id" +

						" WHERE _ev.ArticleStageId = " + articleStageId;

				Uri uri = IridayProvider.UriTarget.RAW_QUERY.getUri();
				Cursor cursor = null;
				try
				{
					cursor = resolver.query(uri, null, query, null, null);
					if (cursor != null)
					{
						while (cursor.moveToNext())
						{
							StageEventBase item = null;

							int eventTypeId = cursor.getInt(cursor.getColumnIndex("EventTypeId"));
							switch (eventTypeId)
							{
								case 0:
									item = new StageEventBase(requested ? HistoryEventType.ARTICLE_STAGE_REOPENING_REQUEST : HistoryEventType.ARTICLE_STAGE_REOPENING);
									break;
								case 1:
									item = new StageEventBase(requested ? HistoryEventType.ARTICLE_STAGE_CLOSING_REQUEST : HistoryEventType.ARTICLE_STAGE_CLOSING);
									break;
								default:
									ErrorLogger.report(HEADLESS_TAG, "Situazione non prevista", "eventTypeId " + eventTypeId + " non previsto", "it.mimedex.iriday.DettagliLavoroActivity.DettagliHeadless.PopolaDettagliTask", "popolaStoriaArticleStage");
									break;
							}

							if (item != null)
							{
								result.items.add(item);

								item.timestamp = cursor.getLong(cursor.getColumnIndex("Timestamp"));

								item.operator = readUser(cursor);

								if (requested)
									item.rowStyle = cursor.getInt(cursor.getColumnIndex("SyncState"));
							}
						}
					}
				}
				finally
				{
					if (cursor != null)
						cursor.close();
				}
			}

			private void loadProducedQuantities()
			{
				// Loads produced entries that are not tied to a deferred activity; those appear on
				// the activity's report item instead. The counter column and its join are added
				// together, and the column is read only under the same flag, so getColumnIndex
				// never looks for an absent column.
				String queryCounter = "";
				String queryJoin = "";
				if (localProcessedCounter)
				{
					queryCounter = ", _co.Counter AS _counterQuantity";
					queryJoin = " LEFT JOIN vArticleStagePieceCounters _co ON _pq._id = _co.ArticleStageProducedQuantityId";
				}

				String query =
						"SELECT " +
						" _pq.Timestamp" +
						", _pq.Quantity AS _producedQuantity" +
						", _pq._id AS _referenceId" +
						", _pq.SyncKey AS _referenceSyncKey" +
						", _pq.SyncState AS _syncState" +
						", _us._id AS _userId" +
						", _us.FirstName" +
						", _us.LastName" +
						", _ma._id AS _machineId" +
						", _ma.Code AS _machineCode" +
						", _gr._id AS _articleStageGroupId" +
						", _gr.Code AS _articleStageGroupCode" +
						queryCounter +

						" FROM tArticleStageProducedQuantities _pq " +

						queryJoin +

						" LEFT JOIN tUsers _us ON _pq.UserId = _us._id" +
						" LEFT JOIN tMachines _ma ON _pq.MachineId = _ma._id" +
						" LEFT JOIN tArticleStageProducedQuantities _pqgr ON _pq.GroupArticleStageProducedQuantitySyncKey = _pqgr.SyncKey" +
						" LEFT JOIN tArticleStageGroups _gr ON _pqgr.ArticleStageId = _gr._id" +

						" WHERE _pq.ArticleStageId = " + articleStageId + " AND _pq.DeferredActualActivitySyncKey IS NULL";

				Uri uri = IridayProvider.UriTarget.RAW_QUERY.getUri();
				Cursor cursor = null;
				try
				{
					cursor = resolver.query(uri, null, query, null, null);
					if (cursor != null)
					{
						while (cursor.moveToNext())
						{
							StageQuantityItem item = new StageQuantityItem(HistoryEventType.ARTICLE_STAGE_PRODUCED_QUANTITY);
							result.items.add(item);

							item.timestamp = cursor.getLong(cursor.getColumnIndex("Timestamp"));

							if (!cursor.isNull(cursor.getColumnIndex("_producedQuantity")))
								item.quantity = DbUtils.toDecimal(cursor.getLong(cursor.getColumnIndex("_producedQuantity")));

							// the counter column is only selected when documents are enabled
							if (localProcessedCounter)
							{
								if (!cursor.isNull(cursor.getColumnIndex("_counterQuantity")))
									item.pieceCount = DbUtils.toDecimal(cursor.getLong(cursor.getColumnIndex("_counterQuantity")));
							}

							item.id = cursor.getInt(cursor.getColumnIndex("_referenceId"));
							item.syncKey = cursor.getString(cursor.getColumnIndex("_referenceSyncKey"));

							item.rowStyle = cursor.getInt(cursor.getColumnIndex("_syncState"));

							item.operator = readUser(cursor);

							item.machine = readMachine(cursor);

							// A group is set when the entry came from a group stage's produced
							// quantity linked by sync key.
							if (!cursor.isNull(cursor.getColumnIndex("_articleStageGroupId")))
							{
								item.group = new ArticleStageGroupInfo();
								item.group.id = cursor.getInt(cursor.getColumnIndex("_articleStageGroupId"));
								item.group.code = cursor.getString(cursor.getColumnIndex("_articleStageGroupCode"));
							}
						}
					}
				}
				finally
				{
					if (cursor != null)
						cursor.close();
				}
			}

            /**
             * Carica le quantità scartate
             */
            private void loadRejectedQuantities2() {

                // Stage rejections with causal, user, machine and the group of a linked group
                // produced quantity. The causal alias here is lower-case causalDescription, and
                // the read below uses that exact name.
                String query = "SELECT " +
                    " _rq._id AS _rejectedId, _rq.SyncKey," +
                    " _rq.Timestamp, _rq.Quantity, _rq.SyncState AS _syncState," +
                    " _us._id AS _userId, _us.FirstName, _us.LastName," +
                    " _ma._id AS _machineId, _ma.Code AS _machineCode," +
                    " _rq.CausalId, _cd.Description AS causalDescription," +
                    " _gr._id AS _articleStageGroupId, _gr.Code AS _articleStageGroupCode" +
                    " FROM tArticleStageRejectedQuantities _rq" +
                    " LEFT JOIN tRejectedCausalDescriptions _cd ON _rq.CausalId = _cd._id AND _cd.Locale = '" +
                    locale + "'" +
                    " LEFT JOIN tUsers _us ON _rq.UserId = _us._id" +
                    " LEFT JOIN tMachines _ma ON _rq.MachineId = _ma._id" +
                    " LEFT JOIN tArticleStageProducedQuantities _pqgr ON _rq.GroupArticleStageProducedQuantitySyncKey = _pqgr.SyncKey" +
                    " LEFT JOIN tArticleStageGroups _gr ON _pqgr.ArticleStageId = _gr._id" +
                    " WHERE _rq.ArticleStageId = " + articleStageId;

                Uri uri = IridayProvider.UriTarget.RAW_QUERY.getUri();
                Cursor cursor = null;
                try {
                    cursor = resolver.query(uri, null, query, null, null);

                    if (cursor == null) {
                        return;
                    }

                    while (cursor.moveToNext()) {
                        StageQuantityItem item = new StageQuantityItem(HistoryEventType.ARTICLE_STAGE_REJECTED_QUANTITY);
                        result.items.add(item);
                        item.id = cursor.getInt(cursor.getColumnIndex("_rejectedId"));
                        item.syncKey = cursor.getString(cursor.getColumnIndex("SyncKey"));

                        item.timestamp = cursor.getLong(cursor.getColumnIndex("Timestamp"));

                        if (!cursor.isNull(cursor.getColumnIndex("Quantity"))) {
                            item.quantity = DbUtils.toDecimal(cursor.getLong(cursor.getColumnIndex("Quantity")));
                        }

                        item.causal = new StopCausal();
                        item.causal.id = cursor.getInt(cursor.getColumnIndex("CausalId"));
                        item.causal.description = cursor.getString(cursor.getColumnIndex("causalDescription"));

                        item.rowStyle = cursor.getInt(cursor.getColumnIndex("_syncState"));

                        item.operator = readUser(cursor);

                        item.machine = readMachine(cursor);

                        if (!cursor.isNull(cursor.getColumnIndex("_articleStageGroupId"))) {
                            item.group = new ArticleStageGroupInfo();
                            item.group.id = cursor.getInt(cursor.getColumnIndex("_articleStageGroupId"));
                            item.group.code = cursor.getString(cursor.getColumnIndex("_articleStageGroupCode"));
                        }

                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }


            private void loadComponentUsedQuantities() {

                // Component consumption entries of the stage, each with the component's code and
                // its translated unit.
                String query = "SELECT " +
                    " _cu._id AS _componentUsedQuantitiesId, _cu.SyncKey," +
                    " _cu.Timestamp, _cu.Quantity, _cu.ComponentId, _cu.SyncState," +
                    " _us._id AS _userId, _us.FirstName, _us.LastName," +
                    " _ma._id AS _machineId, _ma.Code AS _machineCode," +
                    " _ar.ArticleCode," +
                    " COALESCE(_ud.TranslatedCodeForCompany, _ud.TranslatedCode, _un.Code) AS _unitCode, _un.IsInteger AS _unitIsInteger" +
                    " FROM tComponentUsedQuantities AS _cu" +
                    " LEFT JOIN tUsers _us ON _cu.UserId = _us._id" +
                    " LEFT JOIN tMachines _ma ON _cu.MachineId = _ma._id" +
                    " LEFT JOIN tArticles _ar ON _cu.ComponentId = _ar._id" +
                    " LEFT JOIN tUnits _un ON _ar.UnitId = _un._id" +
                    " LEFT JOIN tUnitDescriptions _ud ON _un._id = _ud._id AND _ud.Locale = '" +
                    locale + "'" +
                    " WHERE _cu.ArticleStageId = " + articleStageId;

                Uri uri = IridayProvider.UriTarget.RAW_QUERY.getUri();
                Cursor cursor = null;
                try {
                    cursor = resolver.query(uri, null, query, null, null);

                    if (cursor == null) {
                        return;
                    }

                    while (cursor.moveToNext()) {
                        ComponentQuantityItem item = new ComponentQuantityItem(HistoryEventType.COMPONENT_USED_QUANTITY);
                        result.items.add(item);
                        item.id = cursor.getInt(cursor.getColumnIndex("_componentUsedQuantitiesId"));
                        item.syncKey = cursor.getString(cursor.getColumnIndex("SyncKey"));

                        item.timestamp = cursor.getLong(cursor.getColumnIndex("Timestamp"));

                        if (!cursor.isNull(cursor.getColumnIndex("Quantity"))) {
                            item.quantity = DbUtils.toDecimal(cursor.getLong(cursor.getColumnIndex("Quantity")));
                        }

                        item.rowStyle = cursor.getInt(cursor.getColumnIndex("SyncState"));

                        item.operator = readUser(cursor);

                        item.machine = readMachine(cursor);

                        item.componentName = cursor.getString(cursor.getColumnIndex("ArticleCode"));

                        item.unit = CursorUtils.fromCursor(cursor, null, "_unitCode", "_unitIsInteger");
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }


            private void loadQualityControlRecords() {

                // One history item per quality record of the stage, aggregated over its values.
                // SUM(1 - IsValid) counts failing values, so a record passes only when that sum is
                // 0: three values with IsValid 1, 1 and 0 sum to 1 and fail.
                String query = "SELECT " +
                    " _cr.Timestamp, _cr.Quantity, _cr.SyncState AS _syncState, _cr.Note AS _recordNote, SUM(1 - _cv.IsValid) = 0 AS _passed," +
                    " _us._id AS _userId, _us.FirstName, _us.LastName" +
                    " FROM tQualityControlRecords AS _cr" +
                    " JOIN tQualityControlValues AS _cv ON _cr.SyncKey = _cv.QualityControlRecordSyncKey" +
                    " JOIN tQualityControlsForArticleStages AS _cfas ON _cv.QualityControlForArticleStageId = _cfas._id" +
                    " LEFT JOIN tUsers _us ON _cr.UserId = _us._id" +
                    " WHERE _cfas.ArticleStageId = " + articleStageId +
                    " GROUP BY _cr.SyncKey, _cr.Timestamp, _cr.Quantity, _cr.SyncState, _us._id, _us.FirstName, _us.LastName";

                Uri uri = IridayProvider.UriTarget.RAW_QUERY.getUri();
                Cursor cursor = null;
                try {
                    cursor = resolver.query(uri, null, query, null, null);

                    if (cursor == null) {
                        return;
                    }

                    while (cursor.moveToNext()) {
                        QualityRecordItem item = new QualityRecordItem();
                        result.items.add(item);

                        item.timestamp = cursor.getLong(cursor.getColumnIndex("Timestamp"));

                        if (!cursor.isNull(cursor.getColumnIndex("Quantity"))) {
                            item.value = DbUtils.toDecimal(cursor.getLong(cursor.getColumnIndex("Quantity")));
                        }

                        int passed = cursor.getInt(cursor.getColumnIndex("_passed"));
                        item.passed = passed == 1;

                        item.rowStyle = cursor.getInt(cursor.getColumnIndex("_syncState"));
                        item.details = cursor.getString(cursor.getColumnIndex("_recordNote"));

                        item.operator = readUser(cursor);

                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            /**
             * Collects everything DATI needs into one WorkDetailsData: the stage row with article,
             * production order, units, images and totals; group members; the expected duration;
             * customer orders and their article rows; model articles; last quality results; open
             * activities; attributes and documents of each entity; components; and barcodes under
             * two CompanyEnum checks.
             */
            private WorkDetailsData loadStageDetails() {
                WorkDetailsData details = new WorkDetailsData();
                String[] projection = {"tArticleStages.*", "aProductionOrders._id AS productionOrderId",
                        "aProductionOrders.ArticleCode AS productionOrderCode",
                        "aProductionOrderModels._id AS productionOrderModelArticleId",
                        "aProductionOrderModels.ArticleCode AS productionOrderModelArticleCode",
                        "aProductionOrderModels.IsStockable AS productionOrderModelArticleIsStockable",
                        "aProductionDefaultStores.Path AS productionOrderModelArticleDefaultStorePath",
                        "aProductionOrders.ArticleTypeId AS rootArticleTypeId",
                        "aProductionOrders.Quantity AS productionOrderQuantity",
                        "aProductionOrders.Notes AS productionOrderNotes",
                        "aProductionOrders.Guidelines AS productionOrderGuidelines",
                        "aProductionOrders.PlannedStartTimestamp AS _productionOrderPlannedStart",
                        "aProductionOrders.IsRework AS _productionOrderIsRework",
                        "vProductionOrderMinPlannedEndTimestamp.minPlannedEndTimestamp AS _productionOrderMinPlannedEnd",
                        "aProductionOrderDescriptions.Description AS _productionOrderDescription",
                        "aProductionOrderProducedQuantities.ArticleProducedQuantity AS productionOrderProducedQuantity",
                        "aProductionOrderRejectedOnProcessQuantities.Quantity AS productionOrderRejecetdOnProcessQuantity",
                        "tArticles.ArticleTypeId AS articleTypeId", "tArticles.ArticleCode AS articleCode",
                        "aArticleModels._id AS modelArticleId", "aArticleModels.ArticleCode AS modelArticleCode",
                        "aArticleModels.IsStockable AS modelArticleIsStockable",
                        "aComponentDefaultStores.Path AS modelArticleDefaultStorePath",
                        "tArticles.Quantity AS articleQuantity", "tArticles.Notes AS articleNotes",
                        "tArticles.Guidelines AS articleGuidelines", "tArticles.IsRework AS _articleIsRework",
                        "tArticleDescriptions.Description AS articleDescription",
                        "vArticleProducedQuantities.ArticleProducedQuantity AS articleProducedQuantity",
                        "vArticleRejectedOnProcessQuantities.Quantity AS articleRejecetdOnProcessQuantity",
                        "vArticleRejectedAfterQuantities.Quantity AS articleRejecetdAfterQuantity",
                        "vArticleStageStates.StateId AS activityStateId",
                        "vArticleStageTotalProducedQuantities.TotalProducedQuantity AS articleStageProducedQuantity",
                        "vArticleStageTotalRejectedQuantities.TotalRejectedQuantity AS articleStageRejectedQuantity",
                        "COALESCE(tUnitDescriptions.TranslatedCodeForCompany,tUnitDescriptions.TranslatedCode,tUnits.Code) AS articleUnitCode",
                        "tUnits.IsInteger AS articleUnitIsInteger",
                        "COALESCE(aProductionOrderUnitDescriptions.TranslatedCodeForCompany,aProductionOrderUnitDescriptions.TranslatedCode,aProductionOrderUnits.Code) AS productionOrderUnitCode",
                        "aProductionOrderUnits.IsInteger AS productionOrderUnitIsInteger",
                        "tArticleStageDescriptions.Description AS articleStageDescription",
                        "vArticleImages.ArticleImagePath AS articleImagePath",
                        "vArticleImages.ArticleImageStateId AS articleImageStateId",
                        "vArticleImages.ProductionOrderImagePath AS productionOrderImagePath",
                        "vArticleImages.ProductioOrderImageStateId AS productionOrderImageStateId",
                        "tArticleStageRequestedEvents.ArticleStageId AS closingRequestArticleStageId",
                        "vArticleStageWorkedTime.Milliseconds AS articleStageWorkedMilliseconds",
                        "tArticles.Height AS articleHeight", "tArticles.Lenght AS articleLenght",
                        "tArticles.Width AS articleWidth", "tArticles.Weight AS articleWeight",
                        "COALESCE(aDimUnitDescriptions.TranslatedCodeForCompany,aDimUnitDescriptions.TranslatedCode,aDimUnits.Code) AS articleDimUnitCode",
                        "aDimUnits.IsInteger AS articleDimUnitIsInteger",
                        "COALESCE(aWeightUnitDescriptions.TranslatedCodeForCompany,aWeightUnitDescriptions.TranslatedCode,aWeightUnits.Code) AS articleWeightUnitCode",
                        "aWeightUnits.IsInteger AS articleWeightUnitIsInteger",
                        "aProductionOrders.Height AS productionOrderHeight",
                        "aProductionOrders.Lenght AS productionOrderLenght",
                        "aProductionOrders.Width AS productionOrderWidth",
                        "aProductionOrders.Weight AS productionOrderWeight",
                        "COALESCE(aProductionOrderDimUnitDescriptions.TranslatedCodeForCompany,aProductionOrderDimUnitDescriptions.TranslatedCode,aProductionOrderDimUnits.Code) AS productionOrderDimUnitCode",
                        "aProductionOrderDimUnits.IsInteger AS productionOrderDimUnitIsInteger",
                        "COALESCE(aProductionOrderWeightUnitDescriptions.TranslatedCodeForCompany,aProductionOrderWeightUnitDescriptions.TranslatedCode,aProductionOrderWeightUnits.Code) AS productionOrderWeightUnitCode",
                        "aProductionOrderWeightUnits.IsInteger AS productionOrderWeightUnitIsInteger",
                        "tArticleStageGroups.Code AS _articleStageGroupCode",
                        "vArticleStageGroupTargetQuantities.FullCoverageQuantity AS _articleStageGroupFullCoverageQuantity",
                        "vArticleStageGroupTargetQuantities.MinimumCoverageQuantity AS _articleStageGroupMinimumCoverageQuantity"};
                // Group mode adds the order group columns and queries a different provider URI.
                String[] fullProjection = groupMode
                        ? (String[]) ArrayUtils.concat(projection,
                        new String[]{"tOrderGroups.Code AS orderGroupCode", "tOrderGroups.Notes AS orderGroupNotes",
                                "tOrderGroups.ContactId AS orderGroupContactId", "tContacts.Name AS orderGroupContactNAME"})
                        : projection;
                String selection = "tArticleStages._id = " + articleStageId;
                Uri uri = groupMode
                        ? IridayProvider.UriTarget.GIESSE_FASI_DATI.getUri().buildUpon()
                        .appendQueryParameter("locale", locale).build()
                        : IridayProvider.UriTarget.FASI_DATI.getUri().buildUpon()
                        .appendQueryParameter("locale", locale).build();
                Cursor cursor = null;
                try {
                    cursor = resolver.query(uri, fullProjection, selection, null, null);
                    if (cursor != null && cursor.moveToNext()) {
                        details.isGroup = cursor.getInt(cursor.getColumnIndex("ArticleStageTypologyId")) == ArticleStageType.GROUP.id;
                        details.id = cursor.getInt(cursor.getColumnIndex("_id"));
                        details.groupCode = cursor.getString(cursor.getColumnIndex("_articleStageGroupCode"));
                        details.notes = cursor.getString(cursor.getColumnIndex("Notes"));
                        details.guidelines = cursor.getString(cursor.getColumnIndex("Guidelines"));
                        details.isExternal = cursor.getInt(cursor.getColumnIndex("IsExternal")) == 1;
                        details.isRework = cursor.getInt(cursor.getColumnIndex("IsRework")) == 1;
                        details.duration = cursor.getDouble(cursor.getColumnIndex("Duration"));
                        if (!cursor.isNull(cursor.getColumnIndex("LimitQuantity"))) {
                            details.limitQuantity = DbUtils.toDecimal(cursor.getLong(cursor.getColumnIndex("LimitQuantity")));
                        }
                        details.expectedOutsideDays = cursor.getInt(cursor.getColumnIndex("ExpectedOutsideDays"));
                        if (!cursor.isNull(cursor.getColumnIndex("articleStageWorkedMilliseconds"))) {
                            details.workedMilliseconds = cursor.getLong(cursor.getColumnIndex("articleStageWorkedMilliseconds"));
                        }
                        details.stageId = cursor.getInt(cursor.getColumnIndex("StageId"));
                        details.stageCode = cursor.getString(cursor.getColumnIndex("StageCode"));
                        details.description = cursor.getString(cursor.getColumnIndex("articleStageDescription"));
                        // An unparsable color string is logged and leaves the color unset.
                        String colorString = cursor.getString(cursor.getColumnIndex("Color"));
                        if (colorString != null) {
                            try {
                                details.color = Color.parseColor(colorString);
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                        details.hasMachineScope = !cursor.isNull(cursor.getColumnIndex("MachineScopeId"));
                        if (!cursor.isNull(cursor.getColumnIndex("UsersNr"))) {
                            details.usersCount = cursor.getInt(cursor.getColumnIndex("UsersNr"));
                        }
                        if (!cursor.isNull(cursor.getColumnIndex("MachinesNr"))) {
                            details.machinesCount = cursor.getInt(cursor.getColumnIndex("MachinesNr"));
                        }
                        details.stateId = cursor.getInt(cursor.getColumnIndex("activityStateId"));
                        details.closingRequested = !cursor.isNull(cursor.getColumnIndex("closingRequestArticleStageId"));
                        details.multiplyPerQuantity = cursor.getInt(cursor.getColumnIndex("MultiplyPerQuantity")) == 1;
                        if (!cursor.isNull(cursor.getColumnIndex("articleStageRejectedQuantity"))) {
                            details.rejectedQuantity = DbUtils.toDecimal(cursor.getLong(cursor.getColumnIndex("articleStageRejectedQuantity")));
                        } else {
                            details.rejectedQuantity = BigDecimal.ZERO;
                        }
                        // The stage's produced quantity is read only for quantity-multiplied
                        // stages; NULL becomes zero.
                        if (details.multiplyPerQuantity) {
                            if (!cursor.isNull(cursor.getColumnIndex("articleStageProducedQuantity"))) {
                                details.producedQuantity = DbUtils.toDecimal(cursor.getLong(cursor.getColumnIndex("articleStageProducedQuantity")));
                            } else {
                                details.producedQuantity = BigDecimal.ZERO;
                            }
                        }
                        // The group target uses the coverage level from settings when it is a
                        // valid DetailLevel ordinal, otherwise the default level.
                        if (details.isGroup) {
                            int coverage = MyApplication.appContext.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE)
                                    .getInt("mesArticleStageGroupQuantityCoverage", -1);
                            details.groupTargetQuantity = StageGroupUtils.readTargetQuantity(cursor,
                                    coverage >= 0 && coverage < Settings.DetailLevel.values().length
                                            ? Settings.DetailLevel.values()[coverage]
                                            : Settings.defaultDetailLevel);
                        } else {
                            details.article = new ArticleInfo();
                            details.productionOrder = new ProductionOrderInfo();
                            details.article.id = cursor.getInt(cursor.getColumnIndex("ArticleId"));
                            if (!cursor.isNull(cursor.getColumnIndex("articleTypeId"))) {
                                details.article.typeId = cursor.getInt(cursor.getColumnIndex("articleTypeId"));
                            }
                            details.article.code = cursor.getString(cursor.getColumnIndex("articleCode"));
                            if (!cursor.isNull(cursor.getColumnIndex("modelArticleId"))) {
                                details.article.modelArticleId = cursor.getInt(cursor.getColumnIndex("modelArticleId"));
                            }
                            details.article.modelArticleCode = cursor.getString(cursor.getColumnIndex("modelArticleCode"));
                            details.article.description = cursor.getString(cursor.getColumnIndex("articleDescription"));
                            details.article.notes = cursor.getString(cursor.getColumnIndex("articleNotes"));
                            details.article.guidelines = cursor.getString(cursor.getColumnIndex("articleGuidelines"));
                            details.article.isRework = cursor.getInt(cursor.getColumnIndex("_articleIsRework")) == 1;
                            if (!cursor.isNull(cursor.getColumnIndex("modelArticleIsStockable"))) {
                                details.article.isStockable = cursor.getInt(cursor.getColumnIndex("modelArticleIsStockable")) == 1;
                                if (details.article.isStockable) {
                                    String storePath = cursor.getString(cursor.getColumnIndex("modelArticleDefaultStorePath"));
                                    details.article.defaultStorePath = new StorePath(storePath);
                                }
                            }
                            details.productionOrder.id = cursor.getInt(cursor.getColumnIndex("productionOrderId"));
                            if (!cursor.isNull(cursor.getColumnIndex("rootArticleTypeId"))) {
                                details.productionOrder.typeId = cursor.getInt(cursor.getColumnIndex("rootArticleTypeId"));
                            }
                            details.productionOrder.code = cursor.getString(cursor.getColumnIndex("productionOrderCode"));
                            if (!cursor.isNull(cursor.getColumnIndex("productionOrderModelArticleId"))) {
                                details.productionOrder.modelArticleId = cursor.getInt(cursor.getColumnIndex("productionOrderModelArticleId"));
                            }
                            details.productionOrder.description = cursor.getString(cursor.getColumnIndex("_productionOrderDescription"));
                            details.productionOrder.modelArticleCode = cursor.getString(cursor.getColumnIndex("productionOrderModelArticleCode"));
                            details.productionOrder.notes = cursor.getString(cursor.getColumnIndex("productionOrderNotes"));
                            details.productionOrder.guidelines = cursor.getString(cursor.getColumnIndex("productionOrderGuidelines"));
                            if (!cursor.isNull(cursor.getColumnIndex("_productionOrderPlannedStart"))) {
                                details.productionOrder.plannedStartTimestamp = cursor.getLong(cursor.getColumnIndex("_productionOrderPlannedStart"));
                            }
                            if (!cursor.isNull(cursor.getColumnIndex("_productionOrderMinPlannedEnd"))) {
                                details.productionOrder.minPlannedEndTimestamp = cursor.getLong(cursor.getColumnIndex("_productionOrderMinPlannedEnd"));
                            }
                            details.productionOrder.isRework = cursor.getInt(cursor.getColumnIndex("_productionOrderIsRework")) == 1;
                            if (!cursor.isNull(cursor.getColumnIndex("productionOrderModelArticleIsStockable"))) {
                                details.productionOrder.isStockable =
                                        cursor.getInt(cursor.getColumnIndex("productionOrderModelArticleIsStockable")) == 1;
                                if (details.productionOrder.isStockable) {
                                    String storePath = cursor.getString(cursor.getColumnIndex("productionOrderModelArticleDefaultStorePath"));
                                    details.productionOrder.defaultStorePath = new StorePath(storePath);
                                }
                            }
                            details.article.unit = CursorUtils.fromCursor(cursor, null, "articleUnitCode", "articleUnitIsInteger");
                            details.productionOrder.unit = CursorUtils.fromCursor(cursor, null, "productionOrderUnitCode",
                                    "productionOrderUnitIsInteger");
                            if (!cursor.isNull(cursor.getColumnIndex("productionOrderQuantity"))) {
                                long quantity = cursor.getLong(cursor.getColumnIndex("productionOrderQuantity"));
                                details.productionOrder.quantity = DbUtils.toDecimal(quantity);
                            }
                            // negative produced quantities are shown as zero
                            if (!cursor.isNull(cursor.getColumnIndex("productionOrderProducedQuantity"))) {
                                long produced = cursor.getLong(cursor.getColumnIndex("productionOrderProducedQuantity"));
                                details.productionOrder.producedQuantity = DbUtils.toDecimal(produced < 0L ? 0L : produced);
                            } else {
                                details.productionOrder.producedQuantity = BigDecimal.ZERO;
                            }
                            if (!cursor.isNull(cursor.getColumnIndex("productionOrderRejecetdOnProcessQuantity"))) {
                                long rejected = cursor.getLong(cursor.getColumnIndex("productionOrderRejecetdOnProcessQuantity"));
                                details.productionOrder.rejectedOnProcessQuantity = DbUtils.toDecimal(rejected);
                            } else {
                                details.productionOrder.rejectedOnProcessQuantity = BigDecimal.ZERO;
                            }
                            QuantityArticleInfo productionOrder = details.productionOrder;
                            boolean showOrderQuantity;
                            // Any positive produced quantity forces the order quantity to be
                            // shown. Otherwise it is shown only for a positive planned quantity,
                            // and a quantity of exactly 1 in an integer unit is hidden unless
                            // showProducedAlways is set.
                            if (productionOrder.producedQuantity.compareTo(BigDecimal.ZERO) > 0) {
                                showOrderQuantity = true;
                            } else if (productionOrder.quantity != null && productionOrder.quantity.compareTo(BigDecimal.ZERO) > 0) {
                                // a single piece of an integer unit is not worth showing
                                showOrderQuantity = showProducedAlways || !productionOrder.unit.active
                                        || productionOrder.quantity.compareTo(BigDecimal.ONE) != 0;
                            } else {
                                showOrderQuantity = false;
                            }
                            productionOrder.showQuantity = showOrderQuantity;
                            if (!cursor.isNull(cursor.getColumnIndex("articleQuantity"))) {
                                long quantity = cursor.getLong(cursor.getColumnIndex("articleQuantity"));
                                details.article.quantity = DbUtils.toDecimal(quantity);
                            }
                            if (!cursor.isNull(cursor.getColumnIndex("articleProducedQuantity"))) {
                                long produced = cursor.getLong(cursor.getColumnIndex("articleProducedQuantity"));
                                details.article.producedQuantity = DbUtils.toDecimal(produced >= 0L ? produced : 0L);
                            } else {
                                details.article.producedQuantity = BigDecimal.ZERO;
                            }
                            if (!cursor.isNull(cursor.getColumnIndex("articleRejecetdOnProcessQuantity"))) {
                                long rejected = cursor.getLong(cursor.getColumnIndex("articleRejecetdOnProcessQuantity"));
                                details.article.rejectedOnProcessQuantity = DbUtils.toDecimal(rejected);
                            } else {
                                details.article.rejectedOnProcessQuantity = BigDecimal.ZERO;
                            }
                            if (!cursor.isNull(cursor.getColumnIndex("articleRejecetdAfterQuantity"))) {
                                long rejected = cursor.getLong(cursor.getColumnIndex("articleRejecetdAfterQuantity"));
                                details.article.rejectedAfterQuantity = DbUtils.toDecimal(rejected);
                            } else {
                                details.article.rejectedAfterQuantity = BigDecimal.ZERO;
                            }
                            QuantityArticleInfo article = details.article;
                            boolean showArticleQuantity;
                            // The article uses the same visibility rule as the production order:
                            // produced > 0 always shows; a positive planned quantity of exactly 1
                            // in an integer unit is hidden unless showProducedAlways.
                            if (article.producedQuantity.compareTo(BigDecimal.ZERO) > 0) {
                                showArticleQuantity = true;
                            } else if (article.quantity != null && article.quantity.compareTo(BigDecimal.ZERO) > 0) {
                                showArticleQuantity = showProducedAlways || !article.unit.active
                                        || article.quantity.compareTo(BigDecimal.ONE) != 0;
                            } else {
                                showArticleQuantity = false;
                            }
                            article.showQuantity = showArticleQuantity;
                            // State 0 means no image. The article and production order images go
                            // into activityCache, where loadPersonImage and BitmapLoadTask find
                            // them by id.
                            int articleImageStateId = !cursor.isNull(cursor.getColumnIndex("articleImageStateId"))
                                    ? cursor.getInt(cursor.getColumnIndex("articleImageStateId")) : 0;
                            activityCache.article.id = details.article.id;
                            activityCache.article.state = articleImageStateId;
                            String articleImagePath = cursor.getString(cursor.getColumnIndex("articleImagePath"));
                            if (articleImagePath != null) {
                                activityCache.article.bitmap = loadBitmap(articleImagePath);
                            } else {
                                activityCache.article.bitmap = null;
                            }
                            int productionOrderImageStateId = !cursor.isNull(cursor.getColumnIndex("productionOrderImageStateId"))
                                    ? cursor.getInt(cursor.getColumnIndex("productionOrderImageStateId")) : 0;
                            activityCache.production.id = details.productionOrder.id;
                            activityCache.production.state = productionOrderImageStateId;
                            String productionOrderImagePath = cursor.getString(cursor.getColumnIndex("productionOrderImagePath"));
                            if (productionOrderImagePath != null) {
                                activityCache.production.bitmap = loadBitmap(productionOrderImagePath);
                            } else {
                                activityCache.production.bitmap = null;
                            }
                            if (!cursor.isNull(cursor.getColumnIndex("articleLenght"))) {
                                long value = cursor.getLong(cursor.getColumnIndex("articleLenght"));
                                details.article.length = DbUtils.toDecimal(value);
                            }
                            if (!cursor.isNull(cursor.getColumnIndex("articleWidth"))) {
                                long value = cursor.getLong(cursor.getColumnIndex("articleWidth"));
                                details.article.width = DbUtils.toDecimal(value);
                            }
                            if (!cursor.isNull(cursor.getColumnIndex("articleHeight"))) {
                                long value = cursor.getLong(cursor.getColumnIndex("articleHeight"));
                                details.article.height = DbUtils.toDecimal(value);
                            }
                            if (!cursor.isNull(cursor.getColumnIndex("articleWeight"))) {
                                long value = cursor.getLong(cursor.getColumnIndex("articleWeight"));
                                details.article.weight = DbUtils.toDecimal(value);
                            }
                            details.article.dimensionUnit = CursorUtils.fromCursor(cursor, null, "articleDimUnitCode", "articleDimUnitIsInteger");
                            details.article.weightUnit = CursorUtils.fromCursor(cursor, null, "articleWeightUnitCode", "articleWeightUnitIsInteger"
                                    );
                            if (!cursor.isNull(cursor.getColumnIndex("productionOrderLenght"))) {
                                long value = cursor.getLong(cursor.getColumnIndex("productionOrderLenght"));
                                details.productionOrder.length = DbUtils.toDecimal(value);
                            }
                            if (!cursor.isNull(cursor.getColumnIndex("productionOrderWidth"))) {
                                long value = cursor.getLong(cursor.getColumnIndex("productionOrderWidth"));
                                details.productionOrder.width = DbUtils.toDecimal(value);
                            }
                            if (!cursor.isNull(cursor.getColumnIndex("productionOrderHeight"))) {
                                long value = cursor.getLong(cursor.getColumnIndex("productionOrderHeight"));
                                details.productionOrder.height = DbUtils.toDecimal(value);
                            }
                            if (!cursor.isNull(cursor.getColumnIndex("productionOrderWeight"))) {
                                long value = cursor.getLong(cursor.getColumnIndex("productionOrderWeight"));
                                details.productionOrder.weight = DbUtils.toDecimal(value);
                            }
                            details.productionOrder.dimensionUnit = CursorUtils.fromCursor(cursor, null, "productionOrderDimUnitCode",
                                    "productionOrderDimUnitIsInteger");
                            details.productionOrder.weightUnit = CursorUtils.fromCursor(cursor, null, "productionOrderWeightUnitCode",
                                    "productionOrderWeightUnitIsInteger");
                            if (groupMode) {
                                details.orderGroupCode = cursor.getString(cursor.getColumnIndex("orderGroupCode"));
                                details.orderGroupNotes = cursor.getString(cursor.getColumnIndex("orderGroupNotes"));
                                // A missing contact shows the no-contact text instead of a null
                                // name.
                                details.orderGroupContactName = cursor.isNull(cursor.getColumnIndex("orderGroupContactId"))
                                        ? getString(R.string.dettagli_no_contact)
                                        : cursor.getString(cursor.getColumnIndex("orderGroupContactNAME"));
                            }
                        }
                        // Stage-level visibility: only quantity-multiplied stages show a quantity
                        // and groups always do; for others, produced above zero always shows, a
                        // missing or non-positive article quantity hides, and a single piece of an
                        // integer unit is hidden unless showProducedAlways.
                        boolean showQuantity;
                        if (details.multiplyPerQuantity) {
                            if (!details.isGroup) {
                                if (details.producedQuantity.compareTo(BigDecimal.ZERO) > 0) {
                                    showQuantity = true;
                                } else if (details.article.quantity == null
                                        || details.article.quantity.compareTo(BigDecimal.ZERO) <= 0) {
                                    showQuantity = false;
                                } else if (!showProducedAlways) {
                                    QuantityArticleInfo article = details.article;
                                    showQuantity = !article.unit.active || article.quantity.compareTo(BigDecimal.ONE) != 0;
                                } else {
                                    showQuantity = true;
                                }
                            } else {
                                showQuantity = true;
                            }
                        } else {
                            showQuantity = false;
                        }
                        details.showQuantity = showQuantity;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (details.isGroup) {
                    details.groupMembers = new ArrayList<>();
                    // Group members are the stages linked to this group; the description falls
                    // back to the stage code, and a member counts as the production order when its
                    // article is its own root article.
                    String sql = "SELECT _as._id AS _articleStageId, _as.StageCode, _gras.QuantityMultiplier, _ar.ArticleCode AS _articleCode, _ro.ArticleCode AS _productionOrderCode, _ar._id AS _articleId, _ro._id AS _productionOrderId, _armo.ArticleCode AS _modelArticleCode, _romo.ArticleCode AS _productionOrderModelArticleCode, _asde.Description AS _articleStageDescription FROM tArticleStageGroupsForArticleStages _gras JOIN tArticleStages _as ON _gras.ArticleStageId = _as._id JOIN tArticles _ar ON _as.ArticleId = _ar._id JOIN tArticles _ro ON _ar.RootArticleId = _ro._id LEFT JOIN tArticleStageDescriptions _asde ON _as._id = _asde.ArticleStageId AND _asde.Locale = '"
                            + locale
                            + "' LEFT JOIN tArticles _armo ON _ar.ModelArticleId = _armo._id LEFT JOIN tArticles _romo ON _ro.ModelArticleId = _romo._id WHERE _gras.ArticleStageGroupId = "
                            + articleStageId
                            + " ORDER BY  _ro.ArticleCode, _ro._id, _ar.ArticleCode, _ar._id, _asde.Description, _as._id";
                    cursor = null;
                    try {
                        cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sql, null, null);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                GroupMember member = new GroupMember();
                                details.groupMembers.add(member);
                                if ((member.description = cursor.getString(cursor.getColumnIndex("_articleStageDescription")))
                                        == null) {
                                    member.description = cursor.getString(cursor.getColumnIndex("StageCode"));
                                }
                                member.quantityMultiplier = DbUtils.toDecimal(cursor.getLong(cursor.getColumnIndex("QuantityMultiplier")));
                                member.articleCode = cursor.getString(cursor.getColumnIndex("_articleCode"));
                                member.productionOrderCode = cursor.getString(cursor.getColumnIndex("_productionOrderCode"));
                                member.isProductionOrder = cursor.getInt(cursor.getColumnIndex("_articleId"))
                                        == cursor.getInt(cursor.getColumnIndex("_productionOrderId"));
                                member.modelArticleCode = cursor.getString(cursor.getColumnIndex("_modelArticleCode"));
                                member.productionOrderModelArticleCode = cursor.getString(cursor.getColumnIndex("_productionOrderModelArticleCode"));
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                // Expected duration of internal stages: per-unit duration times quantity, or times
                // the number of batches when a limit quantity is set. Quantity 25 with limit 10
                // rounds up to 3 batches, so duration 120 gives 360. Non-multiplied stages keep
                // the duration; a failure is logged and leaves expectedDuration unset.
                try {
                    if (!details.isExternal) {
                        if (details.multiplyPerQuantity) {
                            BigDecimal quantity;
                            if (details.isGroup) {
                                quantity = details.groupTargetQuantity;
                            } else {
                                quantity = details.article.quantity;
                            }
                            BigDecimal limitQuantity = details.limitQuantity;
                            if (limitQuantity != null) {
                                quantity = quantity.divide(limitQuantity, 0, RoundingMode.CEILING);
                            }
                            details.expectedDuration = details.duration * quantity.doubleValue();
                        } else {
                            details.expectedDuration = details.duration;
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                if (!details.isGroup) {
                    String[] orderProjection = {"tOrders.*", "tContacts._id AS contactId", "tContacts.Name AS contactName",
                            "tOrderArticles.Quantity AS orderArticleQuantity",
                            "tOrderArticles.CustomerReferenceCode AS orderArticleCustomerReferenceCode",
                            "tOrderArticles.PlannedEndTimestamp AS orderArticlePlannedEndTimestamp",
                            "tOrderGroups.Code AS orderGroupCode"};
                    // Orders are found through the production order's article, sorted by order
                    // code; an order appears once per order article row, so rows are merged by
                    // order id.
                    String orderSelection = "tOrderArticles.ArticleId = " + details.productionOrder.id;
                    try {
                        cursor = resolver.query(IridayProvider.UriTarget.FASI_DATI_ORDINI_CLIENTI.getUri(), orderProjection, orderSelection,
                                null, "Code");
                        if (cursor != null) {
                            SparseArray ordersById = new SparseArray<>();
                            while (cursor.moveToNext()) {
                                int orderId = cursor.getInt(cursor.getColumnIndex("_id"));
                                CustomerOrder order = (CustomerOrder) ordersById.get(orderId);
                                if (order == null) {
                                    order = new CustomerOrder();
                                    ordersById.put(orderId, order);
                                    order.code = cursor.getString(cursor.getColumnIndex("Code"));
                                    order.id = cursor.getInt(cursor.getColumnIndex("_id"));
                                    order.notes = cursor.getString(cursor.getColumnIndex("Notes"));
                                    order.customerReferenceCode = cursor.getString(cursor.getColumnIndex("CustomerReferenceCode"));
                                    if (!cursor.isNull(cursor.getColumnIndex("PlannedStartTimestamp"))) {
                                        order.plannedStartTimestamp = cursor.getLong(cursor.getColumnIndex("PlannedStartTimestamp"));
                                    }
                                    if (!cursor.isNull(cursor.getColumnIndex("PlannedEndTimestamp"))) {
                                        order.plannedEndTimestamp = cursor.getLong(cursor.getColumnIndex("PlannedEndTimestamp"));
                                    }
                                    order.contactName = cursor.isNull(cursor.getColumnIndex("contactId"))
                                            ? getString(R.string.dettagli_no_contact)
                                            : cursor.getString(cursor.getColumnIndex("contactName"));
                                    if (!groupMode) {
                                        order.orderGroupCode = cursor.getString(cursor.getColumnIndex("orderGroupCode"));
                                    }
                                    details.orders.add(order);
                                }
                                // Outside group mode each row also becomes an OrderArticleRow
                                // whose quantity is prefixed by the production order unit name.
                                if (!groupMode) {
                                    OrderArticleRow row = new OrderArticleRow();
                                    order.articleRows.add(row);
                                    row.orderCode = order.code;
                                    BigDecimal quantity = DbUtils.toDecimal(cursor.getLong(cursor.getColumnIndex("orderArticleQuantity")));
                                    row.quantityText = details.productionOrder.unit.name + " " + BigDecimalUtils.toDisplayString(quantity);
                                    row.customerReferenceCode = cursor.getString(cursor.getColumnIndex("orderArticleCustomerReferenceCode"));
                                    if (!cursor.isNull(cursor.getColumnIndex("orderArticlePlannedEndTimestamp"))) {
                                        row.plannedEndTimestamp = cursor.getLong(cursor.getColumnIndex("orderArticlePlannedEndTimestamp"));
                                    }
                                }
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    ArticleBase article = details.article;
                    Integer articleModelId = article.modelArticleId;
                    if (articleModelId != null) {
                        article.modelArticleData = loadModelArticleData(articleModelId);
                    }
                    ArticleBase productionOrder = details.productionOrder;
                    Integer productionOrderModelId = productionOrder.modelArticleId;
                    if (productionOrderModelId != null) {
                        productionOrder.modelArticleData = loadModelArticleData(productionOrderModelId);
                    }
                }
                // Only the newest record is requested, by the limit parameter and the sort on
                // newest timestamp and then highest sync key.
                if (hasControls) {
                    String[] qualityProjection = {"IsPassed", "Timestamp"};
                    String qualitySelection = "ArticleStageId = " + articleStageId;
                    Uri qualityUri = IridayProvider.UriTarget.QUALITY_CONTROL_RECORD_RESULTS.getUri().buildUpon()
                            .appendQueryParameter("limit", "1").build();
                    try {
                        cursor = resolver.query(qualityUri, qualityProjection, qualitySelection, null,
                                "Timestamp DESC, QualityControlRecordSyncKey DESC");
                        if (cursor != null && cursor.moveToNext()) {
                            details.lastQualityPassed = cursor.getInt(cursor.getColumnIndex("IsPassed")) == 1;
                            details.lastQualityTimestamp = cursor.getLong(cursor.getColumnIndex("Timestamp"));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                // One result per quality group, sorted by description; a group without a timestamp
                // has no result yet.
                if (hasControls) {
                    String[] groupsProjection = {"vLastQualityGroupLastResults.*",
                            "tQualityControlGroupDescriptions.Description"};
                    String groupsSelection = "ArticleStageId = " + articleStageId;
                    Uri groupsUri = IridayProvider.UriTarget.FASI_DATI_GRUPPI_QUALITA.getUri().buildUpon()
                            .appendQueryParameter("locale", locale).build();
                    try {
                        cursor = resolver.query(groupsUri, groupsProjection, groupsSelection, null,
                                "tQualityControlGroupDescriptions.Description, vLastQualityGroupLastResults.QualityControlGroupId");
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                QualityGroupResult groupResult = new QualityGroupResult();
                                details.qualityGroups.add(groupResult);
                                if ((groupResult.description = cursor.getString(cursor.getColumnIndex("Description"))) == null) {
                                    groupResult.description = getString(R.string.dettagli_no_description);
                                }
                                boolean noResult = cursor.isNull(cursor.getColumnIndex("Timestamp"));
                                groupResult.hasResult = !noResult;
                                if (!noResult) {
                                    groupResult.timestamp = cursor.getLong(cursor.getColumnIndex("Timestamp"));
                                    groupResult.passed = cursor.getInt(cursor.getColumnIndex("IsPassed")) == 1;
                                }
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                // Open activities are those without an end timestamp; the start user's name is
                // shown only for supervised ones, otherwise the not-supervised text. Rows are
                // merged by activity and equipment as in loadActivities.
                if (!details.closingRequested && details.stateId == 1) {
                    details.openActivities.clear();
                    String sql = "SELECT  _aa._id AS _actualActivityId, _aa.IsSupervised, _us.FirstName, _us.LastName, _ma.Code AS _machineCode, _eq._id AS _equipmentId, _eq.ArticleCode AS _equipmentCode, _lo.Code AS _lotCode, _gr._id AS _articleStageGroupId, _gr.Code AS _articleStageGroupCode FROM tActualActivities _aa  JOIN tUsers _us ON _aa.StartUserId = _us._id LEFT JOIN tMachines _ma ON _aa.MachineId = _ma._id LEFT JOIN tActualActivitiesForEquipmentSerialNumbers _sn ON _aa.SyncKey = _sn.ActualActivitySyncKey LEFT JOIN tLots _lo ON _sn.LotId = _lo._id LEFT JOIN tArticles _eq ON _lo.ArticleId = _eq._id LEFT JOIN tActualActivities _aagr ON _aa.GroupArticleStageActualActivitySyncKey = _aagr.SyncKey LEFT JOIN tArticleStageGroups _gr ON _aagr.ArticleStageId = _gr._id WHERE _aa.ArticleStageId = "
                            + details.id
                            + " AND _aa.EndTimestamp IS NULL  ORDER BY _aa._id, _eq.IsPpe, _eq.ArticleCode, _lo.Code";
                    Uri rawQueryUri = IridayProvider.UriTarget.RAW_QUERY.getUri();
                    SparseArray activitiesById = new SparseArray<>();
                    try {
                        cursor = resolver.query(rawQueryUri, null, sql, null, null);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                int activityId = cursor.getInt(cursor.getColumnIndex("_actualActivityId"));
                                OpenActivity activity = (OpenActivity) activitiesById.get(activityId);
                                if (activity == null) {
                                    activity = new OpenActivity();
                                    activitiesById.put(activityId, activity);
                                    details.openActivities.add(activity);
                                    if (!cursor.isNull(cursor.getColumnIndex("_articleStageGroupId"))) {
                                        activity.group = new StageGroupRef();
                                        activity.group.id = cursor.getInt(cursor.getColumnIndex("_articleStageGroupId"));
                                        activity.group.code = cursor.getString(cursor.getColumnIndex("_articleStageGroupCode"));
                                    }
                                    if (cursor.getInt(cursor.getColumnIndex("IsSupervised")) == 1) {
                                        activity.userName = cursor.getString(cursor.getColumnIndex("FirstName")) + " "
                                                + cursor.getString(cursor.getColumnIndex("LastName"));
                                    } else {
                                        activity.userName = getString(R.string.dettagli_not_supervised);
                                    }
                                    activity.machineCode = cursor.getString(cursor.getColumnIndex("_machineCode"));
                                }
                                if (!cursor.isNull(cursor.getColumnIndex("_equipmentId"))) {
                                    int equipmentId = cursor.getInt(cursor.getColumnIndex("_equipmentId"));
                                    EquipmentUsage equipment = (EquipmentUsage) activity.equipmentById.get(equipmentId);
                                    if (equipment == null) {
                                        equipment = new EquipmentUsage();
                                        activity.equipment.add(equipment);
                                        activity.equipmentById.put(equipmentId, equipment);
                                        equipment.code = cursor.getString(cursor.getColumnIndex("_equipmentCode"));
                                    }
                                    equipment.lotCodes.add(cursor.getString(cursor.getColumnIndex("_lotCode")));
                                }
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                // Attributes are loaded per entity type: each order, the production order, the
                // article when distinct, then the stage itself.
                if (!details.isGroup) {
                    for (CustomerOrder order : (List<CustomerOrder>) details.orders) {
                        String orderTitle = getString(R.string.dettagli_order) + " " + order.code;
                        order.attributes = Attributes.load(resolver, "tOrders", null, order.id, orderTitle);
                    }
                    String productionOrderTitle = getString(R.string.dettagli_production_order) + " " + details.productionOrder.code;
                    ProductionOrderInfo productionOrder = details.productionOrder;
                    productionOrder.additionalDetails = Attributes.load(resolver, "tArticles", productionOrder.typeId, productionOrder.id, productionOrderTitle);
                    productionOrder.details = loadArticleCodes(productionOrder.id);
                    if (details.article.id != details.productionOrder.id) {
                        String articleTitle = getString(R.string.dettagli_article) + " " + details.article.code;
                        ArticleInfo article = details.article;
                        article.additionalDetails = Attributes.load(resolver, "tArticles", article.typeId, article.id, articleTitle);
                        article.details = loadArticleCodes(article.id);
                    }
                }
                String stageTitle = getString(R.string.dettagli_stage) + " " + details.description;
                details.attributes = Attributes.load(resolver, "tArticleStages", details.stageId, details.id, stageTitle);
                // Documents are queried per entity into each entity's list; articleLabels collects
                // them by key for thumbnail loading.
                if (!details.isGroup) {
                    for (CustomerOrder order : (List<CustomerOrder>) details.orders) {
                        DocumentUtils.queryDocumentsByReference(resolver, "tOrders", order.id, order.documents, articleLabels);
                    }
                    ProductionOrderInfo productionOrder = details.productionOrder;
                    DocumentUtils.queryDocumentsByReference(resolver, "tArticles", productionOrder.id, productionOrder.documents, articleLabels);
                    ArticleInfo article = details.article;
                    int articleId = article.id;
                    if (articleId != details.productionOrder.id) {
                        DocumentUtils.queryDocumentsByReference(resolver, "tArticles", articleId, article.documents, articleLabels);
                    }
                }
                DocumentUtils.queryDocumentsByReference(resolver, "tArticleStages", details.id, details.documents, articleLabels);
                // Components follow the same choice as loadArticle: required quantities with
                // optional orphans, or the plain BOM children.
                if (!details.isGroup) {
                    if (manageRequiredQuantities) {
                        details.components = queryRelatedArticles(BomNodeType.ARTICLE_STAGE_REQUIRED_QUANTITIES);
                        if (showOrphanRequired) {
                            details.orphanComponents = queryRelatedArticles(BomNodeType.ORPHAN);
                        }
                    } else {
                        details.components = queryRelatedArticles(BomNodeType.BOM_CHILD);
                    }
                    // Every component in both lists gets documents, attributes and model article
                    // data; a missing orphan list is skipped.
                    for (int listIndex = 0; listIndex <= 1; listIndex++) {
                        List list;
                        if (listIndex == 0) {
                            list = details.components;
                        } else {
                            list = details.orphanComponents;
                        }
                        if (list != null && !list.isEmpty()) {
                            Iterator iterator = list.iterator();
                            while (iterator.hasNext()) {
                                ArticleBase component = (RequiredQuantityItem) iterator.next();
                                DocumentUtils.queryDocumentsByReference(resolver, "tArticles", component.id, component.documents, articleLabels);
                                String componentTitle = getString(R.string.dettagli_component) + " " + component.code;
                                component.additionalDetails = Attributes.load(resolver, "tArticles", component.typeId, component.id, componentTitle);
                                Integer modelArticleId = component.modelArticleId;
                                if (modelArticleId != null) {
                                    component.modelArticleData = loadModelArticleData(modelArticleId);
                                }
                            }
                        }
                    }
                }
                // Barcodes are built only for non-group stages under two CompanyEnum checks, in
                // CODE_128. The text is the model code, or the article code without a model,
                // replaced by a non-blank ArticleAltCode attribute; the article gets its own
                // barcode only when it differs from the production order.
                if (!details.isGroup && (CompanyEnum.MONTANELLI3.isThisCompany() || CompanyEnum.DEMO2.isThisCompany())) {
                    BarcodeFormat format = BarcodeFormat.CODE_128;
                    ProductionOrderInfo productionOrder = details.productionOrder;
                    String productionOrderBarcode = productionOrder.modelArticleCode;
                    if (productionOrderBarcode == null) {
                        productionOrderBarcode = productionOrder.code;
                    }
                    // a non-blank alternative code replaces the article code in the barcode
                    List productionOrderAttributes = productionOrder.additionalDetails;
                    if (productionOrderAttributes != null) {
                        Iterator iterator = productionOrderAttributes.iterator();
                        while (iterator.hasNext()) {
                            AttributeData attribute = (AttributeData) iterator.next();
                            if ("ArticleAltCode".equals(attribute.code)) {
                                String value = attribute.value;
                                if (value != null && !value.trim().isEmpty()) {
                                    productionOrderBarcode = attribute.value;
                                }
                                break;
                            }
                        }
                    }
                    details.productionOrder.barcode = new LabelBarcode(format, productionOrderBarcode);
                    ArticleInfo article = details.article;
                    if (article.id != details.productionOrder.id) {
                        String articleBarcode = article.modelArticleCode;
                        if (articleBarcode == null) {
                            articleBarcode = article.code;
                        }
                        List articleAttributes = article.additionalDetails;
                        if (articleAttributes != null) {
                            Iterator iterator = articleAttributes.iterator();
                            while (iterator.hasNext()) {
                                AttributeData attribute = (AttributeData) iterator.next();
                                if ("ArticleAltCode".equals(attribute.code)) {
                                    String value = attribute.value;
                                    if (value != null && !value.trim().isEmpty()) {
                                        articleBarcode = attribute.value;
                                    }
                                    break;
                                }
                            }
                        }
                        details.article.barcode = new LabelBarcode(format, articleBarcode);
                    }
                }
                return details;
            }
        }

        /**
         * Decodes one image off the main thread and stores it where the DATI or COMPONENTI page
         * reads it. File type 1 is an article, production order or component image identified by
         * id; file type 3 is a document thumbnail identified by its attachment key.
         */
        public class BitmapLoadTask extends AsyncTask {
            String key;
            String path;
            int value;
            int id;
            boolean isImage = false;
            int fileType;

            public BitmapLoadTask(String key, String path, int value) {
                // Document constructor: the type is fixed to 3 and isImage is decided now from the
                // attachment's mime type; an unknown key leaves isImage false, so nothing is
                // decoded.
                fileType = 3;
                this.key = key;
                this.path = path;
                this.value = value;
                DocumentItem attachment = (DocumentItem) articleLabels.get(key);
                if (attachment != null) {
                    isImage = ImageFiles.isImage(attachment.mime);
                }
            }

            public BitmapLoadTask(int fileType, int id, String path, int value) {
                // The id-based constructor rejects type 3, since a document needs the key-based
                // constructor.
                if (fileType == 3) {
                    throw new RuntimeException("Filetype 'DOCUMENT' non supportato nel costruttore");
                }
                this.fileType = fileType;
                this.id = id;
                this.path = path;
                this.value = value;
            }

            protected Bitmap loadBitmapInBackground(Void... params) {
                int type = fileType;
                if (type == 1) {
                    return loadBitmap(path);
                }
                // Type 3 decodes only when the attachment's file name is an image, scaled to the
                // document icon size; every other case yields a null bitmap.
                if (type == 3 && isImage) {
                    return BitmapLoader.load(path, R.dimen.dettagli_lavoro_fragment_document_icon_width, R.dimen.dettagli_lavoro_fragment_document_icon_height);
                }
                return null;
            }

            /**
             * For type 1, stores bitmap and value in whichever of the production order and article
             * states has this id, and in the cache entry for the id. DATI is refreshed when any of
             * them changed, COMPONENTI when a cache entry existed. For type 3 the attachment gets
             * icon, value and path and DATI is refreshed; a key no longer present is ignored.
             */
            protected void onBitmapLoaded(Bitmap bitmap) {
                boolean dataChanged;
                int type = fileType;
                if (type == 1) {
                    boolean componentsChanged = true;
                    if (id == DataFragment.this.activityCache.production.id.intValue()) {
                        ImageState imageState = DataFragment.this.activityCache.production;
                        imageState.value = value;
                        imageState.bitmap = bitmap;
                        dataChanged = true;
                    } else {
                        dataChanged = false;
                    }
                    if (id == DataFragment.this.activityCache.article.id.intValue()) {
                        ImageState imageState2 = DataFragment.this.activityCache.article;
                        imageState2.value = value;
                        imageState2.bitmap = bitmap;
                        dataChanged = true;
                    }
                    ImageState imageState3;
                    synchronized (DataFragment.this.imageCache) {
                        imageState3 = (ImageState) DataFragment.this.imageCache.get(id);
                    }
                    if (imageState3 != null) {
                        imageState3.value = value;
                        imageState3.bitmap = bitmap;
                        dataChanged = true;
                    } else {
                        componentsChanged = false;
                    }
                    if (DataFragment.this.getActivity() != null) {
                        if (dataChanged) {
                            ((DettagliLavoroActivity) DataFragment.this.getActivity()).refreshSection(Section.DATI);
                        }
                        if (componentsChanged) {
                            ((DettagliLavoroActivity) DataFragment.this.getActivity()).refreshSection(Section.COMPONENTI);
                        }
                    }
                } else if (type == 3) {
                    boolean found = false;
                    DocumentItem attachment = (DocumentItem) DataFragment.this.articleLabels.get(key);
                    if (attachment != null) {
                        attachment.value = value;
                        attachment.icon = bitmap;
                        attachment.path = path;
                        found = true;
                    }
                    if (DataFragment.this.getActivity() != null && found) {
                        ((DettagliLavoroActivity) DataFragment.this.getActivity()).refreshSection(Section.DATI);
                    }
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return loadBitmapInBackground();
            }

            @Override
            protected void onPostExecute(Object result) {
                onBitmapLoaded((Bitmap) result);
            }
        }

    }

    /**
     * Pager adapter whose pages follow DataFragment.pending: position i shows the section at index
     * i. instantiateItem and destroyItem keep sectionViews and cachedRows in step with the pages
     * that exist.
     */
    public class DettagliPagerAdapter extends FragmentPagerBase {
        public DettagliPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object object) {
            super.destroyItem(viewGroup, position, object);
            // When a page is destroyed its fragment is dropped from sectionViews and its section
            // marked in cachedRows, keeping both keyed by the section at that position in pending.
            DettagliLavoroActivity.this.sectionViews.remove(DettagliLavoroActivity.this.dataFragment.pending.get(position));
            DettagliLavoroActivity.this.dataFragment.cachedRows.put(DettagliLavoroActivity.this.dataFragment.pending.get(position), Boolean.TRUE);
        }

        @Override
        public int getCount() {
            // The page count is the number of sections; before setupSections, pending is empty and
            // there are no pages.
            return DettagliLavoroActivity.this.dataFragment.pending.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles switch on the Section ordinal; an unknown ordinal gives a null title.
            int ordinal = ((Section) DettagliLavoroActivity.this.dataFragment.pending.get(position)).ordinal();
            if (ordinal == 0) {
                return DettagliLavoroActivity.this.getString(R.string.dettagli_tab_dati);
            }
            if (ordinal == 1) {
                return DettagliLavoroActivity.this.getString(R.string.dettagli_tab_componenti);
            }
            if (ordinal == 2) {
                return DettagliLavoroActivity.this.getString(R.string.dettagli_tab_storia);
            }
            if (ordinal != 3) {
                return null;
            }
            return DettagliLavoroActivity.this.getString(R.string.dettagli_tab_controlli);
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            // Every fragment returned, new or reused, is registered for its section so
            // refreshSection can reach it.
            Object instantiateItem = super.instantiateItem(viewGroup, position);
            DettagliLavoroActivity.this.sectionViews.put(DettagliLavoroActivity.this.dataFragment.pending.get(position), (DettagliBaseFragment) instantiateItem);
            return instantiateItem;
        }

        @Override
        public Fragment getItem(int position) {
            // Each Section ordinal maps to its page fragment class; an unknown ordinal gives null.
            int ordinal = ((Section) DettagliLavoroActivity.this.dataFragment.pending.get(position)).ordinal();
            if (ordinal == 0) {
                return new DatiFragment();
            }
            if (ordinal == 1) {
                return new ComponentsFragment();
            }
            if (ordinal == 2) {
                return new DettagliLavoroStoriaFragment();
            }
            if (ordinal != 3) {
                return null;
            }
            return new QualityFragment();
        }
    }

}
