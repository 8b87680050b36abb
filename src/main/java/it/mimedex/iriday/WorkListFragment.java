/*
 * Abstract base for list screens with a title, a RecyclerView of records and search controls, all
 * driven by the topic that createDataSource returns. onCreate compiles idPattern and onCreateView
 * inflates the layout and finds the views. onActivityCreated then sets up search and the title and
 * clears the LavoriState data of the topics after the current one. refreshData notifies the
 * adapter a subclass assigns and updates the empty message from the matching state list and
 * loadedTopics. The fragment works embedded or as a dialog, sizing itself to the display and
 * resetting the activity's navigation topic on dismiss.
 */
package it.mimedex.iriday;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

import java.util.regex.Pattern;

import unnamed.CompanyEnum;
import unnamed.DebugLog;
import unnamed.EntityType;
import unnamed.SearchKeyListener;

/**
 * Base fragment showing a title, a list of records and search controls.
 */
public abstract class WorkListFragment extends WorkFragment implements View.OnClickListener {

    static {
        DebugLog.makeLogTag("LavRecFragment");
    }

    /**
     * Title
     */
    public TextView titleView;
    /**
     * Message shown when the list is empty or still loading
     */
    public TextView emptyView;
    /**
     * Records
     */
    public RecyclerView recyclerView;
    /**
     * Search query text view
     */
    public EditText searchField;
    /**
     * Search query dummy text view
     */
    public EditText dummyField;
    /**
     * Search clear button
     */
    public View clearSearchButton;
    /**
     * Search icon
     */
    public View searchIcon;
    /**
     * Scan icon for search field
     */
    public ImageView scanIcon;


    public Pattern idPattern;

    /**
     * Left null here and assigned by a subclass. Until it is set, refreshData only updates the
     * search field and skips the list and empty view.
     */
    public RecyclerView.Adapter adapter;

    /**
     * Updates the search field state, refreshes the list and the empty view.
     */
    @Override
    public final void refreshData() {
        // Search is turned off while processing is busy and on otherwise; a null processing state
        // counts as idle.
        ProcessingState processing = this.lavoriState.processingState;
        this.setSearchEnabled(processing == null || !processing.busy);
        RecyclerView.Adapter adapter = this.adapter;
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        this.updateEmptyState();
    }

    public final void updateEmptyState() {
        // The empty test uses the state list that matches the topic, and list visibility follows
        // that test. The message reads "reading in progress" until the topic is in loadedTopics.
        // Example: orders not yet loaded and none present show the empty view with the reading
        // text and hide the list.
        EntityType itemsStatus = this.createDataSource();
        final int resId;
        final boolean empty;
        switch (itemsStatus) {
            case MACHINES:
                empty = this.lavoriState.machines.size() == 0;
                resId = R.string.lavori_fragment_machine_nav_empty;
                break;
            case CONTACTS:
                empty = this.lavoriState.contacts.size() == 0;
                resId = R.string.lavori_fragment_article_stages_empty;
                break;
            case ORDER_GROUPS:
                empty = this.lavoriState.orderGroups.size() == 0;
                resId = R.string.lavori_fragment_article_stages_empty;
                break;
            case ORDERS:
                empty = this.lavoriState.orders.size() == 0;
                resId = R.string.lavori_fragment_customer_orders_empty;
                break;
            case PRODUCTION_ORDERS:
                empty = this.lavoriState.productionOrders.size() == 0;
                resId = R.string.lavori_fragment_production_orders_empty;
                break;
            case ARTICLES:
                empty = this.lavoriState.articles.size() == 0;
                resId = R.string.lavori_fragment_articles_empty;
                break;
            case ARTICLE_STAGE_BARCODE:
                resId = R.string.lavori_fragment_article_stage_barcode_empty;
                empty = this.lavoriState.articleStageItems.size() == 0;
                break;
            case ARTICLE_STAGES:
            case ARTICLE_STAGES_FOR_MACHINE_DETAIL:
                resId = R.string.lavori_fragment_article_stages_empty;
                empty = this.lavoriState.articleStageItems.size() == 0;
                break;
            case ARTICLE_STAGE_GROUP:
                empty = this.lavoriState.stageGroupItems.size() == 0;
                resId = R.string.lavori_fragment_article_stage_group_empty;
                break;
            case GROUPED_ARTICLE_STAGES:
                empty = this.lavoriState.groupedStageItems.size() == 0;
                resId = R.string.lavori_fragment_article_stages_empty;
                break;
            // Unhandled topics count as empty, so the list is hidden.
            default:
                resId = -1;
                empty = true;
                break;
        }
        this.emptyView.setText(!this.lavoriState.loadedTopics.contains(itemsStatus) ? R.string.reading_in_progress : resId);
        this.recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        this.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    public final boolean isSearchEnabled() {
        // Search is off only when all three hold: the company check, the machine detail article
        // stages topic and a non-null limitedArticleStages setting.
        if (CompanyEnum.isSearchDisabledForLimitedMachineDetailArticleStages()
                && this.createDataSource() == EntityType.ARTICLE_STAGES_FOR_MACHINE_DETAIL
                && this.lavoriState.session.settings.limitedArticleStages != null) {
            return false;
        }
        return true;
    }

    public final void setSearchEnabled(boolean enabled) {
        // Does nothing when search is disabled for this screen or before the views exist.
        if (this.isSearchEnabled()) {
            EditText searchField = this.searchField;
            if (searchField != null) {
                if (enabled) {
                    this.searchField.setEnabled(true);
                    this.searchField.setFocusableInTouchMode(true);
                    this.searchField.setFocusable(true);
                    this.searchField.requestFocus();
                } else {
                    // Disabling moves focus to the dummy field and clears it, so the search field
                    // does not keep focus.
                    this.searchField.setEnabled(false);
                    this.searchField.setFocusable(false);
                    this.dummyField.requestFocus();
                    this.dummyField.setText("");
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on the views found in onCreateView, which are used here without null checks.
        EntityType itemsStatus = this.createDataSource();

        if (this.isSearchEnabled()) {
            this.searchField.setVisibility(View.VISIBLE);
            this.searchField.requestFocus();
            SearchKeyListener listener = new SearchKeyListener(0);
            this.searchField.setOnKeyListener(listener);
            this.clearSearchButton.setOnClickListener(this);
            this.clearSearchButton.setVisibility(View.VISIBLE);
            this.scanIcon.setVisibility(View.VISIBLE);
            this.scanIcon.setOnClickListener(this);
            this.dummyField.setVisibility(View.VISIBLE);
            // A null key listener makes the dummy field non-editable; it only takes focus.
            this.dummyField.setKeyListener(null);

            this.searchIcon.setVisibility(View.VISIBLE);
            InputPatternWatcher inputWatcher = new InputPatternWatcher(this);
            this.searchField.addTextChangedListener(inputWatcher);
        } else {
            this.searchField.setVisibility(View.GONE);
            this.clearSearchButton.setVisibility(View.GONE);
            this.scanIcon.setVisibility(View.GONE);
            this.dummyField.setVisibility(View.GONE);
            this.searchIcon.setVisibility(View.GONE);
        }

        // Mold sheets mode uses a fixed literal title in place of the per-topic string.
        if (this.lavoriState.session.moldSheetsMode) {
            this.titleView.setText("Schede stampo");
        } else {
            int label;
            switch (itemsStatus) {
                case MACHINES:
                    label = R.string.lavori_activity_titolo_machines;
                    break;
                case CONTACTS:
                    label = R.string.lavori_activity_titolo_customers;
                    break;
                case ORDER_GROUPS:
                    // CompanyEnum selects a different order groups string for one company.
                    label = CompanyEnum.DANESE.isThisCompany() ? R.string.order_groups_for_danese : R.string.order_groups;
                    break;
                case ORDERS:
                    label = R.string.lavori_activity_titolo_customer_orders;
                    break;
                case PRODUCTION_ORDERS:
                    label = R.string.lavori_activity_titolo_production_orders;
                    break;
                case ARTICLES:
                    label = R.string.lavori_activity_titolo_articles;
                    break;
                case ARTICLE_STAGES:
                case ARTICLE_STAGES_FOR_MACHINE_DETAIL:
                    label = R.string.lavori_activity_titolo_article_stages;
                    break;
                case ARTICLE_STAGE_GROUP:
                    label = R.string.lavori_activity_titolo_article_stage_group;
                    break;
                case GROUPED_ARTICLE_STAGES:
                    label = R.string.lavori_activity_titolo_article_stage_grouped;
                    break;
                case ARTICLE_STAGE_BARCODE:
                    label = R.string.lavori_activity_titolo_article_stage_bercode;
                    break;
                default:
                    label = 0;
                    break;
            }
            this.titleView.setText(label);
        }

        // clears the data of the topics that follow the current one
        switch (itemsStatus) {
            // Cases fall through on purpose, so each topic clears its own next step and every step
            // after it, down to the grouped stages. Example: ORDERS clears production orders,
            // articles, article stages, stage groups and grouped stages but keeps orders and
            // contacts. MACHINES also drops the selected machine and the request builder ids.
            // Topics not listed, such as ARTICLE_STAGES, clear nothing.
            case MACHINES:
                this.lavoriState.selectedMachine = null;
                this.lavoriState.loadedTopics.remove(EntityType.MACHINE_DETAIL);
                this.lavoriState.workRequestBuilder.machineId = null;
                this.lavoriState.workRequestBuilder.orderId = null;
                this.lavoriState.workRequestBuilder.articleId = null;
            case MACHINE_DETAIL:
                this.lavoriState.loadedTopics.remove(EntityType.CONTACTS);
                this.lavoriState.loadedTopics.remove(EntityType.ORDER_GROUPS);
                this.lavoriState.contacts.clear();
                this.lavoriState.orderGroups.clear();
            case CONTACTS:
            case ORDER_GROUPS:
                this.lavoriState.loadedTopics.remove(EntityType.ORDERS);
                this.lavoriState.orders.clear();
            case ORDERS:
                this.lavoriState.loadedTopics.remove(EntityType.PRODUCTION_ORDERS);
                this.lavoriState.productionOrders.clear();
            case PRODUCTION_ORDERS:
                this.lavoriState.loadedTopics.remove(EntityType.ARTICLES);
                this.lavoriState.articles.clear();
            case ARTICLES:
                this.lavoriState.loadedTopics.remove(EntityType.ARTICLE_STAGES);
                this.lavoriState.loadedTopics.remove(EntityType.ARTICLE_STAGE_GROUP);
                this.lavoriState.articleStageItems.clear();
                this.lavoriState.articleStageDetails.clear();
                this.lavoriState.stageGroupItems.clear();
            case ARTICLE_STAGE_GROUP:
                this.lavoriState.loadedTopics.remove(EntityType.GROUPED_ARTICLE_STAGES);
                this.lavoriState.groupedStageItems.clear();
                break;
            default:
                break;
        }

        // Runs after the search setup so it can hide the scan icon shown there, in mold sheets
        // mode or when scannerMode is -1.
        if ((this.lavoriState.session.moldSheetsMode || this.lavoriState.scannerMode == -1)) {
            this.scanIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.clearSearchIV) {
            // An already empty field is left alone, so no text change reaches the watchers.
            if (TextUtils.isEmpty(this.searchField.getText())) {
                return;
            }
            this.searchField.setText("");
        } else if (viewId == R.id.scanIV) {
            // The host must be a LavoriActivity or the cast fails.
            final Activity activity = this.getActivity();
            LavoriActivity lavActivity = (LavoriActivity) activity;
            int id = 2;
            lavActivity.startScan(id, null, null);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // matches codes of the form -<number>-<number>-
        this.idPattern = Pattern.compile("^-(\\d+?)-(\\d+?)-$");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No title bar is requested in dialog mode; requestFeature only works before the dialog's
        // content view is set.
        boolean dialogMode = this.getDialog() != null;
        if (dialogMode) {
            this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        final View view = inflater.inflate(R.layout.fragment_lavori, container, false);
        titleView = view.findViewById(R.id.titoloTV);

        dummyField = view.findViewById(R.id.dummyET);
        searchField = view.findViewById(R.id.searchET);
        clearSearchButton = view.findViewById(R.id.clearSearchIV);
        searchIcon = view.findViewById(R.id.searchIV);

        scanIcon = view.findViewById(R.id.scanIV);
        emptyView = view.findViewById(R.id.emptyView);
        recyclerView = view.findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        // Drops the state and activity references, so refreshData and the other methods that read
        // lavoriState must not run after detach.
        this.lavoriState = null;
        this.lavoriActivity = null;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Checked because onDetach may already have cleared the activity. Dismissal forgets the
        // activity's list dialog and sends navigation back to the start topic for the session's
        // navigation mode.
        if (this.lavoriActivity != null) {
            this.lavoriActivity.listDialog = null;
            LavoriActivity.LavoriState state = this.lavoriActivity.activityState;
            state.navigationTopic = EntityType.getNavigationStartTopic(state.session.navigationMode);
        }
        super.onDismiss(dialog);
    }

    @Override
    public final void onPause() {
        // Search is disabled before the fragment pauses, which moves focus to the dummy field.
        this.setSearchEnabled(false);
        super.onPause();
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (this.getDialog() != null) {
            // size the dialog relative to the display
            Point point = new Point();
            this.getActivity().getWindowManager().getDefaultDisplay().getSize(point);
            float factorW;
            float factorH;
            // Example: a 1920 by 1080 display counts as landscape and gives a 1536 by 1026 dialog
            // after truncation. A square display takes the portrait factors.
            if (point.x > point.y) {
                // landscape layout
                factorW = 0.80f;
                factorH = 0.95f;
            } else {
                // portrait layout
                factorW = 0.95f;
                factorH = 0.80f;
            }
            int w = (int) (point.x * factorW);
            int h = (int) (point.y * factorH);
            this.getDialog().getWindow().setLayout(w, h);
        }
    }

}
