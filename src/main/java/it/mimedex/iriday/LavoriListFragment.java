/*
 * Abstract base for the list screens of the job navigation, used either embedded or as a dialog,
 * with the entity listed chosen by getDetailType. onCreateView inflates the shared list layout,
 * onStart sizes the window when shown as a dialog, and onActivityCreated sets up the search
 * controls, picks the title and clears the cached data in lavoriState of every navigation level
 * below the current one. loadData and updateEmptyState refresh the adapter and switch between the
 * list and an empty or reading-in-progress message. setSearchEnabled keeps search editable only
 * while no refresh task is running. Dismissing the dialog sends the activity back to its
 * navigation start topic.
 */
package it.mimedex.iriday;

import androidx.core.view.ViewCompat;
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

import unnamed.DebugLog;
import unnamed.EntityType;
import unnamed.ColorIds;
import unnamed.CompanyEnum;
import unnamed.EnterKeyListener;
import unnamed.PaddingState;

/**
 * Fragment base per le liste della navigazione dei lavori, con campo di ricerca opzionale.
 * {@link #setSearchEnabled} abilita o disabilita il campo di ricerca.
 */
public abstract class LavoriListFragment extends LavoriBaseFragment implements View.OnClickListener {

    static { DebugLog.makeLogTag("LavRecFragment"); }

    /**
     * Focus sink: it takes focus when search is disabled, and its null key listener means it never
     * accepts typing.
     */
    public EditText dummyEditText;
    public EditText searchEditText;
    public View searchIcon;
    public ImageView scanImageView;
    public View clearSearchIcon;
    public TextView emptyView, titleView;
    public RecyclerView recyclerView;
    /**
     * Not assigned in this class; while it is null, loadData only updates the search state.
     */
    public RecyclerView.Adapter adapter;
    /**
     * Matches a whole string of two digit runs framed by dashes: "-12-345-" gives groups 12 and
     * 345, while "12-345" or "-12-" does not match.
     */
    public Pattern numberPattern;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        numberPattern = Pattern.compile("^-(\\d+?)-(\\d+?)-$");
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // In a dialog the title bar is removed; requestFeature must run before the dialog gets its
        // content view, so it precedes inflation.
        if (getDialog() != null)
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        final View view = inflater.inflate(R.layout.fragment_lavori, container, false);
        titleView = view.findViewById(R.id.titoloTV);
        dummyEditText = view.findViewById(R.id.dummyET);
        searchEditText = view.findViewById(R.id.searchET);
        clearSearchIcon = view.findViewById(R.id.clearSearchIV);
        searchIcon = view.findViewById(R.id.searchIV);
        scanImageView = view.findViewById(R.id.scanIV);
        emptyView = view.findViewById(R.id.emptyView);
        recyclerView = view.findViewById(R.id.recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // In edge-to-edge mode the title layout gets an insets listener built from its original
        // padding, and insets are applied to the list as well.
        if (ColorIds.isEdgeToEdge()) {
            final View titoloLayout = view.findViewById(R.id.titoloLayout);
            final PaddingState padding = new PaddingState(titoloLayout.getPaddingLeft(),
                    titoloLayout.getPaddingTop(), titoloLayout.getPaddingRight(),
                    titoloLayout.getPaddingBottom(), (byte) 2);
            ViewCompat.setOnApplyWindowInsetsListener(titoloLayout, padding);
            ColorIds.requestInsets(titoloLayout);
            ColorIds.applyInsets(recyclerView);
        }
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (getDialog() != null) {
            final Point size = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(size);
            final float widthFactor, heightFactor;
            // Landscape uses 80% of the width and 95% of the height, portrait the reverse: a
            // 1920x1080 landscape screen gives a 1536x1026 dialog. A square screen takes the
            // portrait branch.
            if (size.x > size.y) { // Landscape
                widthFactor = 0.8f;
                heightFactor = 0.95f;
            }
            else {
                widthFactor = 0.95f;
                heightFactor = 0.8f;
            }
            getDialog().getWindow().setLayout((int)(widthFactor * size.x), (int)(heightFactor * size.y));
        }
    }

    /**
     * Chooses the empty text and whether the list counts as empty from the lavoriState collection
     * behind the current topic. When show is true the list is hidden and the message shown,
     * otherwise the reverse. A topic without a case here always shows the message.
     */
    public final void updateEmptyState() {
        int textId = -1;
        final boolean show;
        final EntityType n = getDetailType();
        switch (n) {
            case ORDER_GROUPS:
                textId = R.string.lavori_fragment_article_stages_empty;
                show = lavoriState.orderGroups.size() == 0;
                break;
            case CONTACTS:
                textId = R.string.lavori_fragment_article_stages_empty;
                show = lavoriState.contacts.size() == 0;
                break;
            case ORDERS:
                textId = R.string.lavori_fragment_customer_orders_empty;
                show = lavoriState.orders.size() == 0;
                break;
            case PRODUCTION_ORDERS:
                textId = R.string.lavori_fragment_production_orders_empty;
                show = lavoriState.productionOrders.size() == 0;
                break;
            case ARTICLES:
                textId = R.string.lavori_fragment_articles_empty;
                show = lavoriState.articles.size() == 0;
                break;
            case ARTICLE_STAGES:
            // The three stage topics share articleStages; only the barcode topic has its own empty
            // text.
            case ARTICLE_STAGES_FOR_MACHINE_DETAIL:
            case ARTICLE_STAGE_BARCODE:
                if (n == EntityType.ARTICLE_STAGE_BARCODE)
                    textId = R.string.lavori_fragment_article_stage_barcode_empty;
                else
                    textId = R.string.lavori_fragment_article_stages_empty;
                show = lavoriState.articleStages.size() == 0;
                break;
            case MACHINES:
                textId = R.string.lavori_fragment_machine_nav_empty;
                show = lavoriState.machines.size() == 0;
                break;
            case ARTICLE_STAGE_GROUP:
                textId = R.string.lavori_fragment_article_stage_group_empty;
                show = lavoriState.articleStageGroups.size() == 0;
                break;
            case GROUPED_ARTICLE_STAGES:
                textId = R.string.lavori_fragment_article_stages_empty;
                show = lavoriState.groupedArticleStages.size() == 0;
                break;
            default:
                show = true;
                break;
        }
        // A topic not yet in loadedTopics shows the reading message, even if its list is already
        // empty.
        if (!lavoriState.loadedTopics.contains(n))
            emptyView.setText(R.string.reading_in_progress);
        else
            emptyView.setText(textId);
        recyclerView.setVisibility(
                show
                        ? View.GONE
                        : View.VISIBLE);
        emptyView.setVisibility(
                show
                        ? View.VISIBLE
                        : View.GONE);
    }

    @Override
    public final void loadData() {
        // Search is editable only when no refresh task exists or the current one is no longer
        // running.
        setSearchEnabled(lavoriState.refreshTask == null || !lavoriState.refreshTask.running);
        if (adapter == null)
            return;
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * Search is hidden only when the company flag is set, the topic is
     * ARTICLE_STAGES_FOR_MACHINE_DETAIL, and that list is limited (orderedArticleStagesLimit set).
     */
    public final boolean isSearchAvailable() {
        if (!CompanyEnum.isSearchDisabledForLimitedMachineDetailArticleStages())
            return true;
        final EntityType NavigationTopic = getDetailType();
        if (NavigationTopic != EntityType.ARTICLE_STAGES_FOR_MACHINE_DETAIL)
            return true;
        return lavoriState.session.settings.orderedArticleStagesLimit == null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final EntityType NavigationTopic = getDetailType();

        // Search controls are wired only when available. Otherwise every search view is hidden and
        // no SearchTextWatcher is attached.
        if (isSearchAvailable()) {
            searchEditText.setVisibility(View.VISIBLE);
            searchEditText.requestFocus();
            searchEditText.setOnKeyListener(new EnterKeyListener((byte) 0));
            clearSearchIcon.setOnClickListener(this);
            clearSearchIcon.setVisibility(View.VISIBLE);
            scanImageView.setVisibility(View.VISIBLE);
            scanImageView.setOnClickListener(this);
            dummyEditText.setVisibility(View.VISIBLE);
            dummyEditText.setKeyListener(null);
            searchIcon.setVisibility(View.VISIBLE);
            searchEditText.addTextChangedListener(new SearchTextWatcher(this));
        }
        else {
            searchEditText.setVisibility(View.GONE);
            clearSearchIcon.setVisibility(View.GONE);
            scanImageView.setVisibility(View.GONE);
            dummyEditText.setVisibility(View.GONE);
            searchIcon.setVisibility(View.GONE);
        }

        int titleId = 0;
        // In article-stage mode the title is a fixed text; otherwise it comes from the topic.
        if (Session.articleStages)
            titleView.setText("Schede stampo");
        else {
            switch (NavigationTopic) {
                case MACHINES:
                    titleId = R.string.lavori_activity_titolo_machines;
                    break;
                case ORDER_GROUPS:
                    // Order groups get a company-specific title.
                    if(CompanyEnum.DANESE.isThisCompany())
                        titleId = R.string.order_groups_for_danese;
                    else
                        titleId = R.string.order_groups;
                    break;
                case CONTACTS:
                    titleId = R.string.lavori_activity_titolo_customers;
                    break;
                case ORDERS:
                    titleId = R.string.lavori_activity_titolo_customer_orders;
                    break;
                case PRODUCTION_ORDERS:
                    titleId = R.string.lavori_activity_titolo_production_orders;
                    break;
                case ARTICLES:
                    titleId = R.string.lavori_activity_titolo_articles;
                    break;
                case ARTICLE_STAGE_GROUP:
                    titleId = R.string.lavori_activity_titolo_article_stage_group;
                    break;
                case ARTICLE_STAGES:
                case ARTICLE_STAGES_FOR_MACHINE_DETAIL:
                    titleId = R.string.lavori_activity_titolo_article_stages;
                    break;
                case GROUPED_ARTICLE_STAGES:
                    titleId = R.string.lavori_activity_titolo_article_stage_grouped;
                    break;
                case ARTICLE_STAGE_BARCODE:
                    titleId = R.string.lavori_activity_titolo_article_stage_bercode;
                    break;
                default:
                    break;
            }
            titleView.setText(titleId);
        }

        // Fall-through voluto: ogni livello invalida i dati dei livelli successivi
        switch (NavigationTopic) {
            // Entering a level clears every level below it and keeps itself and those above. For
            // ORDERS, production orders, articles, stages, stage groups and grouped stages are
            // emptied and removed from loadedTopics, while orders stay. MACHINES also forgets the
            // selected machine and the stage selection, and stage-level topics clear nothing.
            case MACHINES:
                lavoriState.selectedMachine = null;
                lavoriState.loadedTopics.remove(EntityType.MACHINE_DETAIL);
                lavoriState.stageSelection.activeState = null;
                lavoriState.stageSelection.currentStage = null;
                lavoriState.stageSelection.nextStage = null;
            case MACHINE_DETAIL:
                lavoriState.loadedTopics.remove(EntityType.CONTACTS);
                lavoriState.loadedTopics.remove(EntityType.ORDER_GROUPS);
                lavoriState.contacts.clear();
                lavoriState.orderGroups.clear();
            case CONTACTS:
            case ORDER_GROUPS:
                lavoriState.loadedTopics.remove(EntityType.ORDERS);
                lavoriState.orders.clear();
            case ORDERS:
                lavoriState.loadedTopics.remove(EntityType.PRODUCTION_ORDERS);
                lavoriState.productionOrders.clear();
            case PRODUCTION_ORDERS:
                lavoriState.loadedTopics.remove(EntityType.ARTICLES);
                lavoriState.articles.clear();
            case ARTICLES:
                lavoriState.loadedTopics.remove(EntityType.ARTICLE_STAGES);
                lavoriState.loadedTopics.remove(EntityType.ARTICLE_STAGE_GROUP);
                lavoriState.articleStages.clear();
                lavoriState.articlesById.clear();
                lavoriState.articleStageGroups.clear();
            case ARTICLE_STAGE_GROUP:
                lavoriState.loadedTopics.remove(EntityType.GROUPED_ARTICLE_STAGES);
                lavoriState.groupedArticleStages.clear();
            case ARTICLE_STAGES:
            case ARTICLE_STAGES_FOR_MACHINE_DETAIL:
            case GROUPED_ARTICLE_STAGES:
            case ARTICLE_STAGE_BARCODE:
                break;
            default:
                break;
        }

        // This runs after the search setup, so it hides the scan button even when search is
        // available: in article-stage mode or when cameraId is -1.
        if (Session.articleStages || lavoriState.cameraId == -1)
            scanImageView.setVisibility(View.GONE);
    }

    /**
     * Does nothing when search is unavailable or the view has not been created. Disabling moves
     * focus to the dummy field and empties it, so the disabled search field no longer holds focus.
     */
    public final void setSearchEnabled(final boolean enabled) {

        if (!isSearchAvailable())
            return;

        if (searchEditText == null)
            return;
        if (enabled) {
            searchEditText.setEnabled(true);
            // setFocusable(false) also clears focusable-in-touch-mode, so enabling has to restore
            // both flags.
            searchEditText.setFocusableInTouchMode(true);
            searchEditText.setFocusable(true);
            searchEditText.requestFocus();
        }
        else {
        	searchEditText.setEnabled(false);
        	searchEditText.setFocusable(false);
            dummyEditText.requestFocus();
        	dummyEditText.setText("");
        }
    }

    /**
     * Shows the reloaded list and brings the row at position into view (the stage just worked on).
     */
    public final void selectItem(final int position) {
        // The list is reloaded first so that position refers to the refreshed data.
        loadData();
        recyclerView.scrollToPosition(position);
    }

    /**
     * Rebinds one row with a payload (e.g. its article image has been decoded).
     */
    public final void updateItem(final int position, final Object payload) {
        adapter.notifyItemChanged(position, payload);
    }

    /**
     * A scanned code that is not a stage/machine code becomes the search text of the list.
     */
    public final void onBarcode(final String barcode) {
        // When search is available this fires the SearchTextWatcher, so a scanned code filters the
        // list just like typed text.
        searchEditText.setText(barcode);
    }

    @Override
    public final void onPause() {
        // Moves focus off the search field; loadData is what enables it again.
        setSearchEnabled(false);
        super.onPause();
    }


    @Override
    public final void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.clearSearchIV) {
            // Only non-empty text is cleared, which avoids a text-change event that changes
            // nothing.
            if (!TextUtils.isEmpty(searchEditText.getText()))
                searchEditText.setText("");
        }
        else if (id == R.id.scanIV) {
            ((LavoriActivity)getActivity()).startBarcodeScan(2, null, null);
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // After this, lavoriState and activity are null, which is why onDismiss checks activity
        // first.
        lavoriState = null;
        activity = null;
    }

    @Override
    public final void onDismiss(final DialogInterface dialog) {
        // When still attached, dismissing clears the activity's reference to this dialog and
        // resets its topic to the start topic for the session's navigation mode.
        if (activity != null) {
            activity.dialogFragment = null;
            final LavoriActivity.LavoriState state = activity.headless;
            state.topic =
                    EntityType.getNavigationStartTopic(state.session.navigationMode);
        }
        super.onDismiss(dialog);
    }
}
