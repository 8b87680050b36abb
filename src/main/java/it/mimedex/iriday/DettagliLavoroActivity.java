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

public class DettagliLavoroActivity extends BaseActivity implements View.OnClickListener, DetailsListener, DettagliRefreshListener {

    private static final String TAG = LogFactory.makeTag("DettagliActv");
    protected DataFragment dataFragment;
    DettagliPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView navImageView;
    private ProgressBar progressBar;
    private ImageView imageView;
    View view;
    private LinearLayout containerLayout;
    Map sectionViews = new HashMap();
    private boolean resumed = false;

    @Override
    ProgressBar getStatusProgressBar() {
        return progressBar;
    }

    @Override
    ImageView getStatusImageView() {
        return navImageView;
    }

    @Override
    ImageView getSignalImageView() {
        return imageView;
    }

    @Override
    void refreshData(final boolean forceRefresh) {
        if (forceRefresh) {
            // Only sections that already have a registered view are reloaded, so a forced refresh
            // before the pager has built its pages reloads nothing.
            for (Section section : (Set<Section>) sectionViews.keySet()) {
                dataFragment.loadSection(section);
            }
        }
        // The bottom container is hidden once sections are set up and the pager is editable.
        containerLayout.setVisibility(dataFragment.editable ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.topLogoutIx || id == R.id.progressBar) {
            onStatusClick();
        } else if (id == R.id.signalIx) {

            showSignalInfo(imageView);

        } else if (id == R.id.btnChiudi) {
            // The close button stays disabled while the navigation dialog is open; ANNULLA in
            // onNavigationAction enables it again.
            view.setEnabled(false);
            NavigationDialog.show(this);
        }

    }

    enum Section {
        DATI, COMPONENTI, STORIA, CONTROLLI
    }

    private void refreshEditState() {
        // refreshing2 makes the adapter rebuild happen once after setupSections marks the data
        // editable, and only while the activity is resumed; onPostResume calls this again to catch
        // a change made while paused.
        if (resumed && dataFragment.editable && !dataFragment.refreshing2) {
            dataFragment.refreshing2 = true;
            pagerAdapter.notifyDataSetChanged();
            containerLayout.setVisibility(dataFragment.editable ? View.GONE : View.VISIBLE);
        }
    }

    private void onSectionReady(Section section) {
        // If loading is still set when a section finishes, the timeout is cancelled and the screen
        // closes instead of showing partial data.
        if (dataFragment.loading) {
            dataFragment.cancelTimeout();
            finish();
            return;
        }
        // A section is drawn once per load: articleDetailsMap marks data as arrived and
        // activityMap marks it as already shown, and only the first arrival while resumed triggers
        // a refresh.
        if (resumed && (Boolean) dataFragment.articleDetailsMap.get(section) && !(Boolean) dataFragment.activityMap.get(section)) {
            dataFragment.activityMap.put(section, Boolean.TRUE);
            refreshSection(section);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dettagli_lavoro);
        // Set up the action bar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);

        Configuration config = getResources().getConfiguration();
        // Portrait screens narrower than 400dp and all landscape screens use layout mode 2; wider
        // portrait screens use mode 1.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

            if (config.smallestScreenWidthDp < 400) {
                layoutMode = 2;
            } else {
                layoutMode = 1;
            }

        } else {
            layoutMode = 2;
        }

        containerLayout = (LinearLayout) findViewById(R.id.containerLayout);
        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.container);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        initViews();

        // Headless fragment
        FragmentManager fm = getFragmentManager();
        dataFragment = (DataFragment) fm.findFragmentByTag("DettagliHeadless");

        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (dataFragment == null) {
            dataFragment = new DataFragment();
            Bundle args = getIntent().getExtras();
            dataFragment.setArguments(args);
            fm.beginTransaction().add(dataFragment, "DettagliHeadless").commit();
        }

        SharedPreferences settingPrefs = MyApplication.getAppContext().getSharedPreferences("settingPrefs", 0);
        dataFragment.rejectedQuantities = settingPrefs.getBoolean("mesRejectedQuantities", false);
        dataFragment.localProcessedCounter = settingPrefs.getBoolean("mesEnableLocalProcessedCounter", false);
        dataFragment.showProducedAlways = settingPrefs.getBoolean("mesShowProducedQuantityAlways", false);
        int filter = settingPrefs.getInt("mesEventEditMode", 1);
        // A stored mode outside the enum range is ignored and the fragment keeps its default
        // ENABLED_ONLY_OWN.
        if (filter >= 0 && filter < Settings.OwnRecordsMode.values().length) {
            dataFragment.filter = Settings.OwnRecordsMode.values()[filter];
        }
        dataFragment.manageRequiredQuantities = settingPrefs.getBoolean("mesManageArticleStageRequiredQuantities", false);
        dataFragment.showOrphanRequired = settingPrefs.getBoolean("mesShowOrphanRequiredQuantitiesOnStageDetails", true);

        createPagerAdapter();

    }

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
        // User activity restarts the logout timer only while a session is active, which stopAll
        // ends.
        if (dataFragment.isRoot)
            dataFragment.scheduleLogout();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        dataFragment.scheduleLogout();
    }

    @Override
    protected void onPause() {
        resumed = false;
        pauseStatusUpdates();
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        resumed = true;
        // A PIN request that arrived while paused was stored in pendingPin and is shown now that
        // dialogs can be displayed.
        if (dataFragment.pendingPin.pending) {
            requestPin(dataFragment.pendingPin.personId);
        }
        // When isRoot is false, stopAll ran before the pause, so the logout timer is re-armed on
        // return.
        if (!dataFragment.isRoot) {
            dataFragment.scheduleLogout();
        }
        refreshEditState();
        refreshData(false);
    }

    @Override
    public void onNavigationAction(NavigationAction clickedButton, boolean positionChanged) {
        if (clickedButton == null) {
            return;
        }

        switch (clickedButton) {
            case HOME:
                goHome();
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
        dataFragment.stopAll();
    }

    @Override
    void goHome() {
        // When a PIN is required, going home first asks for the current user's PIN instead of
        // leaving directly.
        if (LoginSettings.isPinRequired()) {
            requestPin(dataFragment.userId);
            return;
        }
        dataFragment.stopAll();
        Intent intent = new Intent(this, PinActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back the existing PinActivity and drops the activities
        // above it instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    void loadPersonImage(int imageId, String imagePath, int version) {
        // An image is loaded when it has a path and belongs to the current person or stage, or
        // when its id is already cached, even if the path is null.
        if (imagePath != null && (imageId == dataFragment.activityCache.person.imageId || imageId == dataFragment.activityCache.stage.imageId) || dataFragment.imageCache.indexOfKey(imageId) >= 0) {
            dataFragment.new BitmapLoadTask(1, imageId, imagePath, version).execute();
        }
    }

    @Override
    void loadResourceImage(String category, String resourceKey, String imagePath, int version) {
        if (imagePath != null && resourceKey != null && dataFragment.articleLabels.containsKey(resourceKey)) {
            dataFragment.new BitmapLoadTask(resourceKey, imagePath, version).execute();
        }
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle data) {
        // Request code 1 is the delete confirmation opened by requestEdit; result code 1 means the
        // user confirmed, and the bundle carries the type and key put there.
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

    public void editEvent(StageEventItem editedEvent) {
        dataFragment.articleStageFilter = editedEvent;
        EventEditDialog.show(this);
    }

    void refreshSection(Section section) {
        if (sectionViews.get(section) != null) {
            ((SectionFragment) sectionViews.get(section)).refresh();
        }

    }

    private void initViews() {
        String part1 = getIntent().getStringExtra("nomeUtente");
        String part2 = getIntent().getStringExtra("cognomeUtente");
        String labelText = "";

        if (part1 != null) {
            // A trailing space is added only after the first name; trim removes it when the
            // surname is missing.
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
        view.setEnabled(true);

        imageView = (ImageView) findViewById(R.id.signalIx);
        imageView.setOnClickListener(this);

        navImageView = (ImageView) findViewById(R.id.topLogoutIx);
        navImageView.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setOnClickListener(this);

        setupHomeButton(findViewById(R.id.topHomeLayout), (ImageView) findViewById(R.id.topHomeIx), findViewById(R.id.topHomeFrame), R.color.c_disabled, R.color.c_enabled);

    }

    private void deleteHistoryEvent(QuantityType type, String syncKey) {

        String tableName;
        String selection;
        Uri uri;
        switch (type) {
            case ARTICLE_STAGE_PRODUCED_QUANTITY:
                tableName = "tArticleStageProducedQuantities";
                uri = IridayProvider.ProviderQueryUri.ARTICLE_STAGE_PRODUCED_QUANTITIES.getUri();
                selection = "SyncKey = ?";
                break;
            case ARTICLE_STAGE_REJECTED_QUANTITY:
                tableName = "tArticleStageRejectedQuantities";
                uri = IridayProvider.ProviderQueryUri.ARTICLE_STAGE_REJECTED_QUANTITIES.getUri();
                selection = "SyncKey = ?";
                break;
            case COMPONENT_USED_QUANTITY:
                tableName = "tComponentUsedQuantities";
                uri = IridayProvider.ProviderQueryUri.COMPONENT_USED_QUANTITIES.getUri();
                selection = "SyncKey = ?";
                break;
            case COMPONENT_REJECTED_QUANTITY:
                tableName = "tArticleRejectedQuantities";
                uri = IridayProvider.ProviderQueryUri.ARTICLE_REJECTED_QUANTITIES.getUri();
                selection = "SyncKey = ?";
                break;
            default:
                tableName = null;
                uri = null;
                selection = null;
                break;
        }
        // The timestamp is taken under the sync lock, so the local delete and its sync record form
        // one batch with an ordered timestamp that no other writer can interleave.
        synchronized (SyncClock.LOCK) {
            final long timestamp = SyncClock.nextTimestamp();
            final long insertDate = Clock.now();
            ContentResolver contentResolver = getContentResolver();
            ArrayList<ContentProviderOperation> updateOperations = new ArrayList<>();
            // Both operations go in one batch, so the row and its sync-delete record are applied
            // together; a failure is logged and rethrown and the in-memory list is left unchanged.
            updateOperations.add(ContentProviderOperation.newDelete(uri).withSelection(selection, new String[]{syncKey}).build());
            // Sync
            updateOperations.add(QuantityConverter.syncDeleteOperation(tableName, syncKey, dataFragment.userId, timestamp, insertDate));
            try {
                contentResolver.applyBatch("it.mimedex.iriday.mes.contentprovider", updateOperations);
            } catch (RemoteException | OperationApplicationException e) {
                ErrorLogger.log(e);
                throw new RuntimeException("deleteHistoryEvent");
            }
        }
        // Modifica in memoria dell'elemento
        ListIterator<StageEventItem> iter = dataFragment.bomData.events.listIterator();
        // Only the first event matching both the event type and the sync key is removed from the
        // cached list.
        while (iter.hasNext()) {
            StageEventItem event = iter.next();
            if (event.eventType == type.getEventType() && syncKey.equals(event.syncKey)) {
                iter.remove();
                break;
            }
        }
        refreshSection(Section.STORIA);

        // A sync is requested so the deletion reaches the server, then every section is reloaded
        // from the provider.
        new SyncHelper().requestSync();
        refreshData(true);

    }

    private void requestPinDefault() {
        requestPin(null);
    }

    private void requestPin(Integer personId) {
        // Dialogs are shown only while resumed; otherwise the request is saved and replayed in
        // onPostResume.
        if (resumed) {
            dataFragment.stopAll();
            PinDialog.show(this, personId);
        } else {
            // Salvo le informazioni per la prossima ripresa.
            dataFragment.pendingPin.set(personId);
        }
    }

    public void requestEdit(QuantityType type, String syncKey) {
        Bundle args = new Bundle();
        args.putSerializable("editableDataType", type);
        args.putString("syncKey", syncKey);
        ConfirmDialog.show(this, R.string.deleteEventTitle, R.string.deleteEventMessage, R.string.delete, R.string.cancel, 1, args);
    }

    /**
     * A headless {@link Fragment}
     */
    public static class DataFragment extends Fragment {
        private static final String HEADLESS_TAG = LogFactory.makeTag("DettaglHeadless");
        public int timeoutSeconds = 60;
        public boolean loading = false;
        public ActivityCache activityCache;
        public SparseArray imageCache;
        public HashMap articleLabels;
        public StageCache layoutCache;
        public ProducedCache filterState;
        public ArticleStageResult bomData;
        public List itemList;
        public int articleStageId;
        public int userId;
        DataAdapter adapter;
        Settings.OwnRecordsMode filter;
        boolean editable;
        boolean refreshing2;
        Map cachedRows;
        Map articleDetailsMap;
        Map colorMap;
        Map activityMap;
        // Mappa di riferimenti a task per poterli cancellare
        Map paths;
        ViewParams articleStagesParams;
        ViewParams articlesParams;
        StageEventItem articleStageFilter;
        private boolean groupMode;
        private boolean isGroupStage;
        private Integer articleId;
        private Handler handler;
        private boolean hasControls;
        private List pending;
        boolean localProcessedCounter;
        boolean rejectedQuantities;
        boolean showProducedAlways;
        boolean manageRequiredQuantities;
        boolean showOrphanRequired;
        boolean isRoot;
        boolean isNew;
        PinDialog.PendingRequest pendingPin;

        public DataFragment() {
            this.activityCache = new ActivityCache();
            this.imageCache = new SparseArray();
            this.articleLabels = new HashMap();
            this.layoutCache = new StageCache();
            this.filterState = new ProducedCache();
            this.bomData = new ArticleStageResult();
            this.itemList = new ArrayList();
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
            this.pendingPin = new PinDialog.PendingRequest();
        }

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
         * Stopping cancels the section tasks, the logout timer and any saved PIN request, and
         * marks the session inactive so user interaction no longer restarts the timer.
         */
        private void stopAll() {
            cancelTasks();
            isRoot = false;
            cancelTimeout();
            pendingPin.clear();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // retain this fragment
            setRetainInstance(true);
            articleStageId = getArguments().getInt("articleStageId");
            userId = getArguments().getInt("userId");
            groupMode = FeatureFlags.GIESSE.isThisCompany();

            handler = new Handler();
            timeoutSeconds = (getArguments().getInt("loginExpiration", 60));
            scheduleLogout();

            SharedPreferences cameraPrefs = MyApplication.getAppContext().getSharedPreferences("cameraPrefs", 0);
            int frontCameraId = cameraPrefs.getInt("frontCameraId", -1);
            int backCameraId = cameraPrefs.getInt("backCameraId", -1);
            // The details are considered new when either camera id is stored in the preferences;
            // -1 means not set.
            isNew = frontCameraId != -1 || backCameraId != -1;

            adapter = new DataAdapter(false, userId);
            new ViewParamsLoadTask().execute();

        }

        @Override
        public void onDestroyView() {
            stopAll();
            super.onDestroyView();
        }

        void loadSection(Section section) {
            // A section already marked as loading has its previous task cancelled before a new one
            // replaces it in paths, so at most one task per section stays live.
            if (Boolean.TRUE.equals(colorMap.get(section))) {
                ((ComponentsLoadTask) paths.get(section)).cancel(false);
            }
            // The state maps are reset so onSectionReady waits for the new result and shows it
            // again.
            colorMap.put(section, Boolean.TRUE);
            articleDetailsMap.put(section, Boolean.FALSE);
            activityMap.put(section, Boolean.FALSE);
            // Carico dati
            ComponentsLoadTask task = new ComponentsLoadTask(articleStageId, section);
            paths.put(section, task);
            task.execute();
        }

        Bitmap loadBitmap(String url) {
            return BitmapUtils.decode(url, R.dimen.imageWidth, R.dimen.imageHeight);
        }

        void scheduleLogout() {
            // Clears every pending callback on this handler, so only one logout runnable is ever
            // queued; cancelTimeout relies on the same call.
            handler.removeCallbacksAndMessages(null);
            if (timeoutSeconds != 0) {
                // isRoot is set back to true whenever a timer is armed, and stopAll clears it, so
                // onUserInteraction only re-arms the timer while the session is still live.
                isRoot = true;
                Runnable logout = new Runnable() {
                    @Override
                    public void run() {
                        // The fragment is retained across rotation, so the activity may be absent
                        // when the timer fires; the PIN request is then skipped rather than
                        // queued.
                        if (getActivity() != null) {
                            ((DettagliLavoroActivity) getActivity()).requestPinDefault();
                        }
                    }
                };
                // The logout runnable is keyed to uptime, so deep sleep delays it; with
                // timeoutSeconds at 60 it fires 60000 ms after scheduling. A timeout of 0 disables
                // automatic logout, though earlier callbacks are still removed above.
                handler.postAtTime(logout, SystemClock.uptimeMillis() + timeoutSeconds * 1000);
            }
        }

        void setupSections(boolean showComponents, boolean showControls) {
            hasControls = showControls;
            // pending keeps the tab order: DATI and STORIA always, COMPONENTI and CONTROLLI only
            // when requested. cancelTasks walks this list to find tasks to stop.
            pending.clear();
            pending.add(Section.DATI);
            if (showComponents) {
                pending.add(Section.COMPONENTI);
            }
            pending.add(Section.STORIA);
            if (showControls) {
                pending.add(Section.CONTROLLI);
            }
            // Every section starts as not loading, not loaded and not shown.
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
            handler.removeCallbacksAndMessages(null);
        }

    }

}
