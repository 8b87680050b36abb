/*
 * Binds article stages to card rows in a RecyclerView, showing a state icon, code and description,
 * quantity, order and production-order details and an image according to the session's article
 * view settings. Each item's grouping mode is its view type, so onCreateViewHolder fixes the card
 * layout per mode while bindArticleRow fills the per-item content. A bind with payloads only
 * refreshes the image through loadArticleImage and leaves the rest of the row as it was. Image
 * requests go through the shared image cache manager keyed by stage id and position, and
 * onViewRecycled cancels them with the same key.
 */
package it.mimedex.iriday;

import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import unnamed.EntityType;
import unnamed.ArticleRowHolder;
import unnamed.ArticlesItem;
import unnamed.BigDecimalUtils;
import unnamed.CallbackHolder;
import unnamed.CompanyEnum;
import unnamed.GroupingMode;
import unnamed.ItemCallback;
import unnamed.DebugLog;
import unnamed.ProductionOrderBinder;
import unnamed.MesMode;
import unnamed.StageDetails;
import unnamed.ArticleImage2;
import unnamed.ImageCacheManager;
import unnamed.ImageTask;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import unnamed.ViewInflater;
import unnamed.ViewParams;

public final class ArticlesAdapter extends RecyclerView.Adapter {

    /**
     * Rows by adapter position; each item's mode ordinal is also its view type, so it must map
     * back through GroupingMode.values().
     */
    public ArrayList<ArticlesItem> items;

    public LavoriActivity activity;
    /**
     * Supplies the per-entity view params that switch row fields on or off, the source mode that
     * selects deferred-report display, and the user id for the planned-end check.
     */
    public Session session;

    /**
     * Copied into each holder in onCreateViewHolder; it is read at creation, so replacing it later
     * reaches only holders created afterwards.
     */
    public ItemCallback stageHelper;
    public CallbackHolder rowBuilder;
    /**
     * Serves images by stage id and position, and is asked to cancel pending loads when a row is
     * recycled.
     */
    public ImageCacheManager imageLoader;

    static {
        DebugLog.makeLogTag("ArticlesAdapter");
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the ordinal lets onCreateViewHolder, bindArticleRow and loadArticleImage turn
        // the int back into a mode with GroupingMode.values()[viewType].
        return this.items.get(position).mode.ordinal();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List payloads) {
        ArticleRowHolder articleViewHolder = (ArticleRowHolder)holder;

        // An empty payload list means a full rebind; any payload means a partial update that
        // touches only the image.
        if(payloads.isEmpty()) {

            bindArticleRow(articleViewHolder, position);
        }
        else {

            // stageId is refreshed before the image step because loadArticleImage and
            // onViewRecycled key the cache on the holder's stageId, which may still belong to the
            // previous item.
            articleViewHolder.stageId = this.items.get(position).stage.articleId;

            for(Object payload : payloads) {

                switch((ImageTask)payload) {

                    case ARTICLE_IMAGE_GET:
                    case ARTICLE_IMAGE_DECODE:

                        // GET only reads the entry the cache already holds for the stage, while
                        // DECODE asks the cache for the image of this stage at this position.
                        boolean decodeNow = payload == ImageTask.ARTICLE_IMAGE_DECODE;
                        loadArticleImage(articleViewHolder, position, decodeNow);

                    default:
                        // do nothing
                }
            }
        }
    }

    /**
     * The image area is shown only when the articles view has an image field. Group rows pass a
     * null image together with the group flag to setArticleImage, and other rows get either the
     * cached entry or a requested image depending on decodeNow.
     */
    public void loadArticleImage(ArticleRowHolder holder, int position, boolean decodeNow) {

        if(this.session.settings.getViewParams(EntityType.ARTICLES).hasImageField) {

            holder.imageRL.setVisibility(View.VISIBLE);

            boolean isArticleGroup = GroupingMode.values()[holder.getItemViewType()] == GroupingMode.ARTICLE_STAGE_GROUP;

            ArticleImage2 image = !isArticleGroup ? (decodeNow ? this.imageLoader.getImage(holder.stageId, position) : this.imageLoader.getEntry(holder.stageId)) : null;
            LavoriUtils.setArticleImage(isArticleGroup, image, holder.imageIV, holder.imageStateIV, holder.imageLoadingProgressbar, EntityType.ARTICLES);
        }
        else {

            holder.imageRL.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindArticleRow((ArticleRowHolder)holder, position);
    }

    public void bindArticleRow(ArticleRowHolder holder, int position) {

        ArticleRowHolder vh = (ArticleRowHolder)holder;
        // The layout mode comes from the holder's view type fixed at creation, while the
        // state-icon checks below read articlesItem.mode directly.
        GroupingMode mode = GroupingMode.values()[vh.getItemViewType()];

        ArticlesItem articlesItem = this.items.get(position);
        StageDetails stage = articlesItem.stage;

        // Stored first so the image step at the end of the bind and a later recycle cancel both
        // use this row's stage.
        vh.stageId = stage.articleId;

        ViewParams articlesView = this.session.settings.getViewParams(EntityType.ARTICLES);
        this.session.settings.getViewParams(EntityType.ARTICLE_STAGES);

        int drawable = -1;

        // Deferred report insertion hides the state icon entirely instead of picking one.
        if(this.session.source == MesMode.DEFERRED_REPORT_INSERT) {

            vh.statoIV.setVisibility(View.GONE);
        }
        else {

            if(GroupingMode.ARTICLE_STAGE_GROUP == articlesItem.mode) {

                throw new NullPointerException();
            }

            // stateId 0 to 4 picks the to-do, play, pause, stop or complete icon, with play split
            // on whether the stage has an active user.
            switch(stage.stateId) {

                case 0:

                    drawable = R.drawable.ic_storia_todo;
                    break;

                case 1:

                    if(GroupingMode.ARTICLE_STAGE_GROUP == articlesItem.mode) {
                        throw new NullPointerException();
                    }
                    drawable = stage.hasActiveUser ? R.drawable.ic_storia_play : R.drawable.ic_state_play_not_by_user;
                    break;

                case 2:

                    drawable = R.drawable.ic_storia_pause;
                    break;

                case 3:

                    drawable = R.drawable.ic_storia_stop;
                    break;

                case 4:

                    drawable = R.drawable.ic_storia_completa;
                    break;
            }

            vh.statoIV.setImageResource(drawable);
        }

        MyApplication.appContext.getResources();

        switch(mode) {

            case NORMAL: {

                String mainText = null;

                // With the code as main field, the root marker shows only for the article whose id
                // equals its production order's id; with the description as main field the
                // marker's visibility is not changed here.
                if(articlesView.hasIsCodeMainField) {

                    mainText = stage.articleCode;

                    if(stage.articleId == stage.productionOrder.productionOrderId) {
                        vh.rootMainFieldTV.setVisibility(View.VISIBLE);
                    }
                    else {
                        vh.rootMainFieldTV.setVisibility(View.GONE);
                    }
                }
                else {

                    mainText = stage.description;
                }

                vh.mainFieldTV.setText(mainText);

                // The secondary line holds whichever of code and description is not the main text,
                // and is hidden when empty or equal to it; for example code A1 with description A1
                // shows only the main line.
                if(articlesView.hasSecondaryField) {

                    String descrizione = null;

                    if(articlesView.hasIsCodeMainField) {
                        descrizione = stage.description;
                    }
                    else {
                        descrizione = stage.articleCode;
                    }

                    if(!TextUtils.isEmpty(descrizione) && !descrizione.equals(mainText)) {

                        vh.secondaryFieldTV.setText(descrizione);
                        vh.secondaryFieldTV.setVisibility(View.VISIBLE);
                    }
                    else {

                        vh.secondaryFieldTV.setVisibility(View.GONE);
                    }
                }
                else {

                    vh.secondaryFieldTV.setVisibility(View.GONE);
                }

                {
                    boolean baseMainVisible = false;
                    boolean baseSecondaryVisible = false;

                    // The model article code appears in parentheses beside the line that holds the
                    // code: the main line when code is main, otherwise the secondary line if
                    // enabled. It shows only when it is non-empty and differs from the article's
                    // own code.
                    if(articlesView.hasArticleCreatedByCodeField) {

                        if(!TextUtils.isEmpty(stage.modelArticleCode) && !stage.modelArticleCode.equals(stage.articleCode)) {

                            if(articlesView.hasIsCodeMainField) {
                                baseMainVisible = true;
                            }
                            else if(articlesView.hasSecondaryField) {
                                baseSecondaryVisible = true;
                            }
                        }
                    }

                    if(baseMainVisible) {
                        vh.mainBaseArticleTV.setText("(" + stage.modelArticleCode + ")");
                        vh.mainBaseArticleTV.setVisibility(View.VISIBLE);
                    }
                    else {
                        vh.mainBaseArticleTV.setVisibility(View.GONE);
                    }

                    if(baseSecondaryVisible) {
                        vh.secondaryBaseArticleTV.setText("(" + stage.modelArticleCode + ")");
                        vh.secondaryBaseArticleTV.setVisibility(View.VISIBLE);
                    }
                    else {
                        vh.secondaryBaseArticleTV.setVisibility(View.GONE);
                    }
                }

                { // quantity
                    // The quantity block is hidden only when the stage has no quantity flag and
                    // either no planned quantity or nothing produced; every other case shows it.
                    if(!stage.hasQuantity && (stage.quantity == null || stage.producedQuantity.compareTo(BigDecimal.ZERO) <= 0)) {
                        vh.quantityLL.setVisibility(View.GONE);
                    }
                    else {
                        vh.quantityLL.setVisibility(View.VISIBLE);

                        // The text starts with the unit text and a space; outside deferred mode,
                        // with 3 produced of 10 planned, it reads the unit, the formatted 3, " / "
                        // and the formatted 10, after the produced label.
                        String quantity = stage.unit.textValue + " ";

                        // Deferred report insertion shows only the planned quantity, with no
                        // label.
                        if(this.session.source == MesMode.DEFERRED_REPORT_INSERT) {

                            vh.quantityLabelTV.setVisibility(View.GONE);
                            quantity += (BigDecimalUtils.formatDecimal(stage.quantity, null));
                        }
                        else {

                            vh.quantityLabelTV.setText(R.string.lavori_cardview_prodotti_due_punti);
                            vh.quantityLabelTV.setVisibility(View.VISIBLE);
                            quantity += (BigDecimalUtils.formatDecimal(stage.producedQuantity, null) + " / " + BigDecimalUtils.formatDecimal(stage.quantity, null));
                        }

                        vh.quantityTV.setText(quantity);
                    }
                }

            } break;
        }

        // populateOrderRows receives these flags by position as codes, contacts and descriptions,
        // so the view-param field each local reads decides which column appears.
        final boolean showOrderContacts = articlesView.hasContactNameField;
        final boolean showOrderCodes = articlesView.hasOrderCodeField;
        final boolean showOrderDescriptions = articlesView.hasContactColorField;

        LavoriUtils.populateOrderRows(showOrderCodes, showOrderContacts, showOrderDescriptions, stage.productionOrder.orders,
                vh.orderFirstTV, vh.orderSecondTV, vh.ordersLabelTV, vh.ordersValueLL, this.activity.getLayoutInflater());

        final boolean showProductionOrders = articlesView.hasProductionOrderField;
        final boolean showProductionOrdersSecondaryDescription = articlesView.hasProductionOrderCodeMain;
        final boolean showProductionOrdersExtra = articlesView.hasProductionOrderSecondary;
        final boolean showProductionOrdersMainDescription = articlesView.hasCreatedByCodeField;
        final boolean showProductionOrdersMainResource = articlesView.hasPlannedStart;

        // The divider shows when any order or production-order block is visible.
        final boolean showOrder = showProductionOrders || showOrderCodes || showOrderContacts;

        vh.ordersView.setVisibility(showOrderCodes || showOrderContacts ? View.VISIBLE : View.GONE);
        vh.productionOrderRL.setVisibility(showProductionOrders ? View.VISIBLE : View.GONE);
        vh.divider.setVisibility(showOrder ? View.VISIBLE : View.GONE);

        // The extra divider above the production order is needed only when both the orders block
        // and the production-order block are shown.
        final boolean showAbove = showProductionOrders && (showOrderCodes || showOrderContacts);

        vh.aboveProductionOrderLayoutDivider.setVisibility(showAbove ? View.VISIBLE : View.GONE);

        vh.reworkIV.setVisibility(stage.isRework ? View.VISIBLE : View.GONE);

        // Production-order details are bound only when that block is visible; the start-date flag
        // needs both the view setting and the company check for the current user.
        if(showProductionOrders) {

            final boolean showProductionOrdersStartDate = articlesView.hasMinPlannedEnd && CompanyEnum.showPlannedEnd(session.getUserId());

            LavoriUtils.bindWorkRow(stage.productionOrder, vh.productionOrderBinder, showProductionOrdersSecondaryDescription, showProductionOrdersExtra,
                    showProductionOrdersMainDescription, showProductionOrdersMainResource, showProductionOrdersStartDate);
        }

        // A full bind always requests a decode, unlike payload updates, which may only read the
        // cached entry.
        loadArticleImage(vh, position, true);
    }

    /**
     * The looked-up views are kept in the holder so later binds do no view lookups.
     */
    @Override
    public ArticleRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        GroupingMode groupMode = GroupingMode.values()[viewType];

        View itemView = ViewInflater.inflate(parent, R.layout.fragment_lavori_articles_row_cardview, parent, false);

        ItemCallback stageHelper = this.stageHelper;
        CallbackHolder callbackHolder = this.rowBuilder;

        ArticleRowHolder vh = new ArticleRowHolder(itemView);

        vh.statoIV = itemView.findViewById(R.id.statoIV);
        vh.imageIV = (ImageView)itemView.findViewById(R.id.imageIV);
        vh.imageRL = itemView.findViewById(R.id.imageRL);
        vh.imageStateIV = (ImageView)itemView.findViewById(R.id.imageStateIV);
        vh.ordersLabelTV = (TextView)itemView.findViewById(R.id.ordersLabelTV);
        vh.ordersValueLL = (LinearLayout)itemView.findViewById(R.id.ordersValueLL);
        vh.orderFirstTV = (TextView)itemView.findViewById(R.id.orderFirstTV);
        vh.orderSecondTV = (TextView)itemView.findViewById(R.id.orderSecondTV);
        vh.productionOrderRL = itemView.findViewById(R.id.productionOrderRL);
        vh.productionOrderBinder = new ProductionOrderBinder(vh.productionOrderRL);
        vh.aboveProductionOrderLayoutDivider = itemView.findViewById(R.id.aboveProductionOrderLayoutDivider);
        vh.rootMainFieldTV = (TextView)itemView.findViewById(R.id.rootMainFieldTV);
        vh.mainFieldTV = (TextView)itemView.findViewById(R.id.mainFieldTV);
        vh.secondaryFieldTV = (TextView)itemView.findViewById(R.id.secondaryFieldTV);
        vh.mainBaseArticleTV = (TextView)itemView.findViewById(R.id.mainBaseArticleTV);
        vh.secondaryBaseArticleTV = (TextView)itemView.findViewById(R.id.secondaryBaseArticleTV);
        vh.quantityLL = itemView.findViewById(R.id.quantityLL);
        vh.quantityLabelTV = (TextView)itemView.findViewById(R.id.quantityLabelTV);
        vh.quantityTV = (TextView)itemView.findViewById(R.id.quantityTV);
        CardViewCustom rowView = (CardViewCustom)itemView.findViewById(R.id.rowView);

        vh.imageLoadingProgressbar = itemView.findViewById(R.id.imageLoadingProgressbar);

        vh.stageHelper = stageHelper;
        vh.callbackHolder = callbackHolder;

        // The holder itself handles card clicks, and image click and long click only on non-group
        // rows.
        rowView.setOnClickListener(vh);

        if(groupMode != GroupingMode.ARTICLE_STAGE_GROUP) {
            vh.imageIV.setOnClickListener(vh);
            vh.imageIV.setOnLongClickListener(vh);
        }

        vh.ordersView = itemView.findViewById(R.id.ordersView);

        // Group rows get the top view, a visible secondary line and no base-article or quantity
        // areas; bindArticleRow only fills these for NORMAL, so the creation-time settings are
        // kept.
        if(groupMode == GroupingMode.ARTICLE_STAGE_GROUP) {

            ((LinearLayout)itemView.findViewById(R.id.articleStageGroupTopView)).setVisibility(View.VISIBLE);

            vh.secondaryFieldTV.setVisibility(View.VISIBLE);

            vh.mainBaseArticleTV.setVisibility(View.GONE);
            vh.secondaryBaseArticleTV.setVisibility(View.GONE);

            vh.quantityLL.setVisibility(View.GONE);
        }
        else {

            itemView.findViewById(R.id.articleStageGroupTopView).setVisibility(View.GONE);
        }

        vh.divider = itemView.findViewById(R.id.divider);
        vh.reworkIV = (ImageView)itemView.findViewById(R.id.reworkIV);

        return vh;
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {

        ArticleRowHolder vh = (ArticleRowHolder)holder;

        // Cancels any pending image load for the stage id and position this holder last held, the
        // same key used when the load was requested.
        this.imageLoader.cancelLoad(vh.stageId, vh.getPosition());
    }
}
