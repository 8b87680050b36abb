/*
 * Holds the child views of one job row in a RecyclerView list and turns taps on them into calls on
 * the adapter's activity. The constructor looks up each child view, registers this holder as click
 * listener on the row, details area, both play buttons, the menu and the quiz icon, and uses
 * GroupKind to decide image clicks and which group-only parts show. onClick branches on the
 * clicked view's id and finds the current RowItem through getAdapterPosition() in the adapter
 * reached from the listener. Depending on the id and on the row's kind and block state, it asks
 * LavoriActivity to start an item, show a menu, open a group, a quiz or details, or it shows a
 * dialog of block reasons. onLongClick reaches the adapter through holderContext instead and
 * passes the row image's URI and description to the configured image handler.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.mimedex.iriday.ArticleStageAdapter;
import it.mimedex.iriday.CardViewCustom;
import it.mimedex.iriday.ImageViewDynamicShadow;
import it.mimedex.iriday.LavoriActivity;
import it.mimedex.iriday.ReportCompletionListener;
import it.mimedex.iriday.mes.R;

import java.util.HashSet;

public final class JobRowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public final CardViewCustom rowView;
    public final ImageView imageView;
    public final View imageContainer;
    public final View detailsLayout;
    public final ImageView imageStateView;
    public final TextView mainFieldView;
    public final ImageView externalView;
    public final ImageView reworkView;
    public final ImageView groupedView;
    public final TableRow counterRow;
    public final TextView counterView;
    public final TableRow producedRow;
    public final TextView producedLabelView;
    public final TextView producedView;
    public final TableRow scrapRow;
    public final TextView scrapView;
    public final PlayButtonTag supervisedPlayButton;
    public final PlayButtonTag notSupervisedPlayButton;
    public final MenuButtonTag menuButton;
    public final View quizView;
    public final ImageView statusView;
    public final View imageLoadingBar;
    /**
     * onClick casts this to ReportCompletionListener in every branch to reach the adapter, so
     * clicks need that implementation.
     */
    public final JobListListener listener;
    /**
     * Only onLongClick reads this, casting its adapter to ArticleStageAdapter.
     */
    public final HolderContext holderContext;
    public Integer cachedPosition;
    /**
     * Not final because it is assigned only for GROUP rows; for any other kind it stays null while
     * the header view is hidden.
     */
    public LinearLayout groupTopLayout;
    public final TextView secondaryFieldView;
    public final View ordersView;
    public final View dividerView;

    // ordini
    public final TextView ordersLabelView;
    public final LinearLayout ordersValueLayout;
    public final TextView orderFirstView;
    public final TextView orderSecondView;

    public final View productionOrderLayout;
    public final ProductionOrderViewHolder2 productionOrderHolder;
    public final View aboveProductionOrderDivider;
    public final View underOrderDivider;

    public final View articleLayout;
    public final ArticleHolder articleHolder;


    /**
     * groupKind is read only here: GROUP rows get no image click handlers and a visible group
     * header, and other rows get image handlers, a hidden header and a visible secondary field.
     */
    public JobRowViewHolder(View v, GroupKind groupKind, JobListListener listener, HolderContext holderContext) {
        super(v);
        this.detailsLayout = v.findViewById(R.id.detailsLayout);
        detailsLayout.setOnClickListener(this);
        this.imageView = v.findViewById(R.id.imageIV);
        this.imageContainer = v.findViewById(R.id.imageRL);
        this.imageStateView = v.findViewById(R.id.imageStateIV);
        this.mainFieldView = v.findViewById(R.id.mainFieldTV);
        this.externalView = v.findViewById(R.id.externalIV);
        this.reworkView = v.findViewById(R.id.reworkIV);
        this.groupedView = v.findViewById(R.id.groupedIV);
        this.counterRow = v.findViewById(R.id.counterTR);
        this.counterView = v.findViewById(R.id.counterTV);
        this.producedRow = v.findViewById(R.id.prodottiTR);
        this.producedLabelView = v.findViewById(R.id.prodottiLabelTV);
        this.producedView = v.findViewById(R.id.prodottiTV);
        this.scrapRow = v.findViewById(R.id.scartiTR);
        this.scrapView = v.findViewById(R.id.scartiTV);
        this.quizView = v.findViewById(R.id.quizIV);
        // The quantity text starts hidden in this row layout; only deferred report insert rows show it.
        v.findViewById(R.id.quantityTV).setVisibility(View.GONE);
        this.listener = listener;
        this.holderContext = holderContext;
        this.rowView = v.findViewById(R.id.rowView);
        rowView.setOnClickListener(this);
        // One local is reused for all three buttons. onClick later casts each button's getTag() to
        // PlayButtonTag or MenuButtonTag, so each must carry such a tag when clicked.
        ImageViewDynamicShadow temp = v.findViewById(R.id.playSupervisedIV);
        temp.setOnClickListener(this);
        supervisedPlayButton = new PlayButtonTag(temp, R.drawable.selector_play);

        temp = v.findViewById(R.id.playNotSupervisedIV);
        temp.setOnClickListener(this);
        notSupervisedPlayButton = new PlayButtonTag(temp, R.drawable.selector_join);

        temp = v.findViewById(R.id.menuIV);
        temp.setOnClickListener(this);
        menuButton = new MenuButtonTag(temp);

        this.quizView.setOnClickListener(this);
        this.statusView = v.findViewById(R.id.statoIV);
        // A group row's image gets neither listener here, so a tap or long press on it never
        // reaches this holder.
        if (groupKind != GroupKind.GROUP) {
            imageView.setOnLongClickListener(this);
            imageView.setOnClickListener(this);
        }
        this.imageLoadingBar = v.findViewById(R.id.imageLoadingProgressbar);
        if (groupKind == GroupKind.GROUP) {
            this.groupTopLayout = v.findViewById(R.id.articleStageGroupTopView);
            this.groupTopLayout.setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.articleStageGroupTopView).setVisibility(View.GONE);
        }

        // ordini
        this.dividerView = v.findViewById(R.id.divider);
        this.ordersLabelView = v.findViewById(R.id.ordersLabelTV);
        this.ordersValueLayout = v.findViewById(R.id.ordersValueLL);
        this.orderFirstView = v.findViewById(R.id.orderFirstTV);
        this.orderSecondView = v.findViewById(R.id.orderSecondTV);

        productionOrderLayout = v.findViewById(R.id.productionOrderRL);
        productionOrderHolder = new ProductionOrderViewHolder2(productionOrderLayout);
        aboveProductionOrderDivider = v.findViewById(R.id.aboveProductionOrderLayoutDivider);
        this.underOrderDivider = v.findViewById(R.id.underProductionOrderLayoutDivider);

        this.articleLayout = v.findViewById(R.id.articleRL);
        this.articleHolder = new ArticleHolder(articleLayout);

        this.secondaryFieldView = v.findViewById(R.id.secondaryFieldTV);
        this.ordersView = v.findViewById(R.id.ordersView);
        // Group rows keep the secondary field's layout visibility; every other kind forces it
        // visible.
        if (groupKind != GroupKind.GROUP) {
            secondaryFieldView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onClick(View v) {
        // Every branch below reads the row through getAdapterPosition(), so a click that arrives
        // while the holder is detached or mid-layout (no position) is ignored.
        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        // Each branch matches one view id; an id none of them matches does nothing.
        final int id = v.getId();
        final JobListListener listener = this.listener;
        // Both play branches build the same StartRequest and differ only in the fifth argument:
        // true here, false for the not-supervised button. The last argument is true only when
        // stationMode is MACHINE_BOUND.
        if (id == R.id.playSupervisedIV) {
            int position = getAdapterPosition();
            PlayButtonTag tag = (PlayButtonTag) v.getTag();
            boolean blocked = tag.isBlocked();
            ArticleStageAdapter adapter = ((ReportCompletionListener) listener).adapter;
            LavoriActivity activity = adapter.activity;
            if (!blocked) {
                LavoriActivity.Model model = adapter.model;
                RowItem item = (RowItem) adapter.items.get(position);
                activity.startItem(new StartRequest(new SelectedItem(item), item.data, true,
                        Integer.valueOf(model.selectedStation.id), true, activity.getOperatorId().intValue(),
                        model.settings.station.startOption, model.stationMode == StationMode.MACHINE_BOUND));
                return;
            }
            // Reached only when the tag reports blocked; the dialog is built from all of the tag's
            // block reasons.
            AlertDialogs.show(activity, activity.getString(R.string.machine_detail_action_blocked_title),
                    BlockMessages.buildMessage(activity, tag.blockReasons));
        } else if (id == R.id.playNotSupervisedIV) {
            int position = getAdapterPosition();
            PlayButtonTag tag = (PlayButtonTag) v.getTag();
            boolean blocked = tag.isBlocked();
            ArticleStageAdapter adapter = ((ReportCompletionListener) listener).adapter;
            LavoriActivity activity = adapter.activity;
            if (!blocked) {
                LavoriActivity.Model model = adapter.model;
                RowItem item = (RowItem) adapter.items.get(position);
                activity.startItem(new StartRequest(new SelectedItem(item), item.data, true,
                        Integer.valueOf(model.selectedStation.id), false, activity.getOperatorId().intValue(),
                        model.settings.station.startOption, model.stationMode == StationMode.MACHINE_BOUND));
                return;
            }
            AlertDialogs.show(activity, activity.getString(R.string.machine_detail_action_blocked_title),
                    BlockMessages.buildMessage(activity, tag.blockReasons));
        } else if (id == R.id.menuIV) {
            int position = this.getAdapterPosition();
            MenuButtonTag tag = (MenuButtonTag) v.getTag();
            boolean blocked = tag.isBlocked();
            ArticleStageAdapter adapter = ((ReportCompletionListener) listener).adapter;
            LavoriActivity activity = adapter.activity;
            if (!blocked) {
                RowItem item = (RowItem) adapter.items.get(position);
                LavoriActivity.Model model = adapter.model;
                // A status entry must exist for the selected station's id, because the running and
                // pending lists are read from it without a null check.
                StationStatus status = (StationStatus) model.stationStatuses.get(model.selectedStation.id);
                // Example: one running item and no pending items add HIDE_START_ACTIVITY; with
                // both lists empty the menu gets an empty option set.
                HashSet<MenuOption> options = new HashSet<>();
                // starting is hidden while the station still has items
                if (!status.runningItems.isEmpty() || !status.pendingItems.isEmpty()) {
                    options.add(MenuOption.HIDE_START_ACTIVITY);
                }
                activity.showItemMenu(new SelectedItem(item), options);
                return;
            }
            String title = activity.getString(R.string.machine_detail_action_blocked_title);
            // The reasons are copied before retainAll, so the tag's own set is left as it was.
            // Only reasons also in MenuButtonTag.menuReasons are shown: with reasons {A, B} and
            // menuReasons {B}, the dialog is built from {B} alone.
            HashSet reasons = new HashSet(tag.blockReasons);
            reasons.retainAll(MenuButtonTag.menuReasons);
            AlertDialogs.show(activity, title, BlockMessages.buildMessage(activity, reasons));
        } else if (id == R.id.rowView) {
            int position = getAdapterPosition();
            ReportCompletionListener completionListener = (ReportCompletionListener) listener;
            ArticleStageAdapter adapter = completionListener.adapter;
            RowItem item = (RowItem) adapter.items.get(position);
            // In DEFERRED_REPORT_INSERT mode a tap on a NORMAL, GROUPED or GROUP row goes to
            // handleDeferredReport. In any other mode only GROUP rows react, by opening the group,
            // and NORMAL, GROUPED and other kinds do nothing.
            switch (item.kind) {
                case NORMAL:
                case GROUPED:
                    if (adapter.config.reportMode == MesMode.DEFERRED_REPORT_INSERT) {
                        completionListener.handleDeferredReport(item);
                        return;
                    }
                    break;
                case GROUP:
                    if (adapter.config.reportMode == MesMode.DEFERRED_REPORT_INSERT) {
                        completionListener.handleDeferredReport(item);
                        return;
                    }
                    // The row's data id is passed for both id arguments.
                    adapter.activity.openGroup(item.kind, adapter.filter, item.data.id, item.data.id);
                    return;
                default:
                    break;
            }
        } else if (id == R.id.imageIV) {
            ((ReportCompletionListener) listener).adapter.config.imageHandler.onImageClicked();
        } else if (id == R.id.quizIV) {
            int position = this.getAdapterPosition();
            ArticleStageAdapter adapter = ((ReportCompletionListener) listener).adapter;
            int stageId = ((RowItem) adapter.items.get(position)).data.stageId;
            // A stage with no quiz entry yields null here, so the tap is ignored.
            Integer quizId = (Integer) adapter.model.quizByStage.get(stageId);
            if (quizId != null) {
                adapter.activity.openQuiz(quizId, stageId);
            }
        } else if (id == R.id.detailsLayout) {
            // Only the row's data id goes to the activity, which loads the details from it.
            int position = this.getAdapterPosition();
            ArticleStageAdapter adapter = ((ReportCompletionListener) listener).adapter;
            adapter.activity.showDetails(((RowItem) adapter.items.get(position)).data.id);
        }
    }

    @Override
    public final boolean onLongClick(View v) {
        final int id = v.getId();
        // The long press is consumed only for the image with a valid position. Every other case
        // returns false, so the system's default long-click handling still runs.
        if (id == R.id.imageIV && getAdapterPosition() != RecyclerView.NO_POSITION) {
            int position = this.getAdapterPosition();
            ArticleStageAdapter adapter = (ArticleStageAdapter) this.holderContext.adapter;
            ImageInfo image = ((RowItem) adapter.items.get(position)).data.image;
            adapter.config.imageHandler.onImageLongClicked(adapter.activity, image.uri, image.description);
            return true;
        } else {
            return false;
        }
    }
}
