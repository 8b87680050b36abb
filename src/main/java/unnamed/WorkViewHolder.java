/*
 * Holds the views of one work-stage card in a RecyclerView and turns clicks on them into actions.
 * The constructor finds the views once and shows or hides sections by group kind, MesMode and the
 * lvt flag, so which fields are filled depends on those three inputs and the others stay null.
 * Click handlers read the SessionItem at the holder's position from the ArtStagesAdapter they
 * reach through the listener. They then open an action dialog, a group or details, forward image
 * handling, or hand the item back to the handler.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.mimedex.iriday.ArticleStageActionHandler;
import it.mimedex.iriday.ArtStagesAdapter;
import it.mimedex.iriday.CardViewCustom;
import it.mimedex.iriday.LavoriActivity;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.UserSession;
import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

public final class WorkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    /**
     * The click handlers use this only as an ArticleStageActionHandler, whose host adapter
     * supplies the items, settings and activity.
     */
    public final ArticleStageClickListener listener;
    /**
     * Used only for long clicks, through its target cast to ArtStagesAdapter.
     */
    public final PreferenceChangeListener bridge;

    public final ImageView imageView;
    public final View imageProgress;
    public final View imageLayout;
    public final ImageView imageStateView;
    public final TextView mainFieldView;

    public final ImageView externalImage;
    public final ImageView statusImage;
    public final ImageView actionImage;
    public final ImageView reworkImage;
    public final ImageView groupedImage;

    public final View detailsView;
    public final View dividerView;
    public final CardViewCustom rowCard;

    public LinearLayout articleStageLayout;
    public Integer boundPosition;

    public TextView contactNameText;
    public TextView orderGroupCodeText;

    // normal stage
    public TextView ordersLabelText;
    public LinearLayout ordersValueLayout;
    public TextView orderFirstText;
    public TextView orderSecondText;
    public View productionOrderRow;
    public ProductionOrderViewHolder2 productionOrderHolder;
    public View aboveOrderDivider;
    public View underOrderDivider;
    public View articleRow;
    public ArticleHolder articleHolder;
    public TextView secondaryFieldText;
    public View ordersContainer;

    public TableRow counterRow;
    public TextView counterText;
    public TableRow productsRow;
    public TextView productsLabel;
    public TextView productsText;
    public TableRow scrapRow;
    public TextView scrapText;
    public TextView quantityText;

    public WorkViewHolder(View itemView, GroupKind kind, ArticleStageClickListener listener, PreferenceChangeListener bridge, MesMode mode, boolean lvt) {
        super(itemView);

        detailsView = itemView.findViewById(R.id.detailsLayout);
        detailsView.setOnClickListener(this);

        imageView = itemView.findViewById(R.id.imageIV);
        imageLayout = itemView.findViewById(R.id.imageRL);

        imageStateView = itemView.findViewById(R.id.imageStateIV);
        mainFieldView = itemView.findViewById(R.id.mainFieldTV);

        externalImage = itemView.findViewById(R.id.externalIV);
        reworkImage = itemView.findViewById(R.id.reworkIV);
        groupedImage = itemView.findViewById(R.id.groupedIV);

        // Outside DEFERRED_REPORT_INSERT, the counter, products and scrap rows are kept and the
        // quantity view is hidden. In that mode, the same quantityTV id becomes quantityText and
        // the progress table is hidden instead, so the counter fields stay null.
        if (mode != MesMode.DEFERRED_REPORT_INSERT) {

            counterRow = itemView.findViewById(R.id.counterTR);
            counterText = itemView.findViewById(R.id.counterTV);
            productsRow = itemView.findViewById(R.id.prodottiTR);
            productsLabel = itemView.findViewById(R.id.prodottiLabelTV);
            productsText = itemView.findViewById(R.id.prodottiTV);
            scrapRow = itemView.findViewById(R.id.scartiTR);
            scrapText = itemView.findViewById(R.id.scartiTV);

            View quantityLayout = itemView.findViewById(R.id.quantityTV);
            quantityLayout.setVisibility(View.GONE);

        } else {

            quantityText = itemView.findViewById(R.id.quantityTV);

            View counterLayout = itemView.findViewById(R.id.progressoTL);
            counterLayout.setVisibility(View.GONE);
        }

        this.listener = listener;
        this.bridge = bridge;

        rowCard = itemView.findViewById(R.id.rowView);
        rowCard.setOnClickListener(this);

        actionImage = itemView.findViewById(R.id.actionIV);
        actionImage.setOnClickListener(this);

        statusImage = itemView.findViewById(R.id.statoIV);

        // Group rows get no image listeners, so taps and long presses on their image are not
        // handled here.
        if (kind != GroupKind.GROUP) {
            imageView.setOnLongClickListener(this);
            imageView.setOnClickListener(this);
        }

        imageProgress = itemView.findViewById(R.id.imageLoadingProgressbar);

        // Only group rows show the top group view and keep it in articleStageLayout; for other
        // rows it is hidden and the field stays null.
        if (kind == GroupKind.GROUP) {

            articleStageLayout = itemView.findViewById(R.id.articleStageGroupTopView);
            articleStageLayout.setVisibility(View.VISIBLE);

        } else {
            View article_stageLayout = itemView.findViewById(R.id.articleStageGroupTopView);
            article_stageLayout.setVisibility(View.GONE);
        }

        dividerView = itemView.findViewById(R.id.divider);

        // The lvt variant shows its own layout with a contact name and an order group code. It
        // hides the order, production-order, article and secondary-field views, so the fields of
        // the normal variant stay null.
        if (lvt) {

            View lay = itemView.findViewById(R.id.giesseLayout);
            lay.setVisibility(View.VISIBLE);

            contactNameText = itemView.findViewById(R.id.giesseContactNameTV);
            orderGroupCodeText = itemView.findViewById(R.id.giesseOrderGroupCodeTV);

            // set main field text size a bit bigger
            mainFieldView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.appContext.getResources().getDimension(R.dimen.lavori_cardview_data_giesse_textsize_1));

            // hide normal stage layout data
            View ordersView = itemView.findViewById(R.id.ordersView);
            ordersView.setVisibility(View.GONE);

            View productionOrderLayout = itemView.findViewById(R.id.productionOrderRL);
            productionOrderLayout.setVisibility(View.GONE);

            View articleLayout = itemView.findViewById(R.id.articleRL);
            articleLayout.setVisibility(View.GONE);

            // This local shadows the field, so the field secondaryFieldText stays null in this
            // variant.
            TextView secondaryFieldText = itemView.findViewById(R.id.secondaryFieldTV);
            secondaryFieldText.setVisibility(View.GONE);

            // show divider
            dividerView.setVisibility(View.VISIBLE);

        } else {
            ordersLabelText = itemView.findViewById(R.id.ordersLabelTV);
            ordersValueLayout = itemView.findViewById(R.id.ordersValueLL);
            orderFirstText = itemView.findViewById(R.id.orderFirstTV);
            orderSecondText = itemView.findViewById(R.id.orderSecondTV);

            productionOrderRow = itemView.findViewById(R.id.productionOrderRL);
            // The production-order and article rows each get their own holder, created once here.
            productionOrderHolder = new ProductionOrderViewHolder2(productionOrderRow);
            aboveOrderDivider = itemView.findViewById(R.id.aboveProductionOrderLayoutDivider);
            underOrderDivider = itemView.findViewById(R.id.underProductionOrderLayoutDivider);

            articleRow = itemView.findViewById(R.id.articleRL);
            articleHolder = new ArticleHolder(articleRow);

            secondaryFieldText = itemView.findViewById(R.id.secondaryFieldTV);
            ordersContainer = itemView.findViewById(R.id.ordersView);

            // Group rows keep the secondary field at whatever visibility the layout gives it.
            if (kind != GroupKind.GROUP) {
                secondaryFieldText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onClick(View view) {

        ArticleStageClickListener listener = this.listener;

        // Dispatch is by view id, so one handler serves the action icon, the card, the image and
        // the details area.
        int viewId = view.getId();

        if (viewId == R.id.actionIV) {
            ArticleStageActionHandler handler = (ArticleStageActionHandler) listener;
            // The item comes from the host adapter's items list at this holder's position and is
            // wrapped in an ArticleStageItem for the action dialog.
            int i = getItemPosition();
            ArtStagesAdapter host = handler.host;
            SessionItem item = (SessionItem) host.items.get(i);
            host.activity.showActionDialog(new ArticleStageItem(item), null);

        } else if (viewId == R.id.rowView) {
            int i = getItemPosition();
            ArticleStageActionHandler handler = (ArticleStageActionHandler) listener;
            ArtStagesAdapter host = handler.host;
            ArrayList items = host.items;
            UserSession settings = host.settings;

            SessionItem item = (SessionItem) items.get(i);
            GroupKind type = item.key;
            // NORMAL and GROUPED rows react only in DEFERRED_REPORT_INSERT. GROUP rows are handled
            // the same way in that mode and otherwise open the group; any other kind does nothing.
            switch (type) {
                case NORMAL:
                case GROUPED: {
                    MesMode session = settings.sessionContext;
                    if (session == MesMode.DEFERRED_REPORT_INSERT) {
                        handler.handleArticleStage(item);
                    }
                    return;
                }

                case GROUP: {

                    MesMode session = settings.sessionContext;
                    if (session == MesMode.DEFERRED_REPORT_INSERT) {
                        handler.handleArticleStage(item);

                    } else {
                        LavoriActivity activity = host.activity;
                        GroupKind key = item.key;
                        EntityType stageKind = host.stageKind;
                        int groupId = item.entry.groupId;
                        // The group id is passed as both of the last two arguments.
                        activity.openGroup(key, stageKind, groupId, groupId);
                    }
                    return;
                }

                default: {
                    return;
                }
            }

        } else if (viewId == R.id.imageIV) {
            // Image taps go to the session's activity state without the item or its position.
            ArticleStageActionHandler handler = (ArticleStageActionHandler) listener;
            UserSession host = handler.host.settings;
            host.activityState.onImageClick();
            return;

        }
        // This check follows the chain, but the ids differ, so at most one branch runs per click;
        // this one opens details for the item's group id.
        if (viewId == R.id.detailsLayout) {
            int i = getItemPosition();
            ArticleStageActionHandler handler = (ArticleStageActionHandler) listener;
            ArtStagesAdapter host = handler.host;
            LavoriActivity activity = host.activity;
            int id = ((SessionItem) host.items.get(i)).entry.groupId;
            activity.openDetails(id);
        }
    }

    @Override
    public final boolean onLongClick(View view) {
        // Only the image consumes a long press by returning true; any other view returns false so
        // that default handling continues.
        if (view.getId() == R.id.imageIV) {
            int i = getItemPosition();
            PreferenceChangeListener holder = bridge;
            ArtStagesAdapter host = (ArtStagesAdapter) holder.target;
            SessionItem o = (SessionItem) host.items.get(i);
            // The long press passes the activity and the item's image id and name to the session's
            // activity state.
            ImageRef image = o.entry.image;

            UserSession host1 = host.settings;
            host1.activityState.onImageLongClick(host.activity, image.id, image.name);

            return true;
        }
        return false;
    }
}
