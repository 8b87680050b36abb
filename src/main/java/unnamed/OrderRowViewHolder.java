/*
 * Binds the views of one article list row and turns taps on it into navigation or image actions.
 * The constructor looks up each child view once, gives the production order subtree its own
 * holder, and sets visibility and listeners by grouping mode. Click handlers cast an owner object
 * to ArticlesAdapter and read the item at the holder's current adapter position. That adapter's
 * items list must therefore index the same rows that RecyclerView shows.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mimedex.iriday.ArticlesAdapter;
import it.mimedex.iriday.CardViewCustom;
import it.mimedex.iriday.LavoriActivity;
import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

public final class OrderRowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
{
    public final ImageView stateIcon,
            imageStateIcon,
            articleImage;

    public final View imageContainer, divider, productionOrderView;

    public final TextView
            ordersLabel,
            firstOrderText,
            secondOrderText,
            rootMainField,
            mainField,
            secondaryField,
            mainBaseArticleText,
            secondaryBaseArticleText,
            quantityLabel,
            quantityText;

    public final View productionOrderDivider, quantityContainer, imageLoadingProgress, ordersContainer;
    public final LinearLayout ordersValueContainer;
    public final ProductionOrderViewHolder2 productionOrderHolder;

    public final HolderContext callbacks;
    public final PreferenceChangeListener actionHandler;
    public final ImageView reworkIcon;
    public int boundPosition;

    public OrderRowViewHolder(View itemView, GroupingMode groupingMode, HolderContext callbacks, PreferenceChangeListener actionHandler)
    {
        super(itemView);

        // findViewById returns null for an id the inflated row layout lacks, so these fields rely
        // on the layout defining every id.
        stateIcon = itemView.findViewById(R.id.statoIV);

        articleImage = itemView.findViewById(R.id.imageIV);

        imageContainer = itemView.findViewById(R.id.imageRL);

        imageStateIcon = itemView.findViewById(R.id.imageStateIV);

        ordersLabel = itemView.findViewById(R.id.ordersLabelTV);
        ordersValueContainer = itemView.findViewById(R.id.ordersValueLL);

        firstOrderText = itemView.findViewById(R.id.orderFirstTV);
        secondOrderText = itemView.findViewById(R.id.orderSecondTV);

        productionOrderView = itemView.findViewById(R.id.productionOrderRL);
        // The production order part of the row is bound through its own holder, built on that
        // subtree.
        productionOrderHolder = new ProductionOrderViewHolder2(productionOrderView);
        productionOrderDivider = itemView.findViewById(R.id.aboveProductionOrderLayoutDivider);

        rootMainField = itemView.findViewById(R.id.rootMainFieldTV);
        mainField = itemView.findViewById(R.id.mainFieldTV);
        secondaryField = itemView.findViewById(R.id.secondaryFieldTV);

        mainBaseArticleText = itemView.findViewById(R.id.mainBaseArticleTV);
        secondaryBaseArticleText = itemView.findViewById(R.id.secondaryBaseArticleTV);

        quantityContainer = itemView.findViewById(R.id.quantityLL);
        quantityLabel = itemView.findViewById(R.id.quantityLabelTV);
        quantityText = itemView.findViewById(R.id.quantityTV);

        // Only the card and the article image use this holder as listener, and onClick tells them
        // apart by view id.
        CardViewCustom rowView = itemView.findViewById(R.id.rowView);
        rowView.setOnClickListener(this);
        this.callbacks = callbacks;
        this.actionHandler = actionHandler;

        imageLoadingProgress = itemView.findViewById(R.id.imageLoadingProgressbar);

        // In article stage groups the image ignores clicks, matching onClick, which ignores
        // those rows.
        if (groupingMode != GroupingMode.ARTICLE_STAGE_GROUP)
        {
            articleImage.setOnClickListener(this);
            articleImage.setOnLongClickListener(this);
        }

        ordersContainer = itemView.findViewById(R.id.ordersView);

        // Article stage group rows show the top header and the secondary field and hide the
        // base-article texts and quantity. Other modes only hide the header and leave the rest as
        // the layout sets it.
        if (groupingMode == GroupingMode.ARTICLE_STAGE_GROUP)
        {
            itemView.findViewById(R.id.articleStageGroupTopView).setVisibility(View.VISIBLE);
            secondaryField.setVisibility(View.VISIBLE);

            mainBaseArticleText.setVisibility(View.GONE);
            secondaryBaseArticleText.setVisibility(View.GONE);
            quantityContainer.setVisibility(View.GONE);
        }
        else
        {
            itemView.findViewById(R.id.articleStageGroupTopView).setVisibility(View.GONE);
        }

        divider = itemView.findViewById(R.id.divider);

        reworkIcon = itemView.findViewById(R.id.reworkIV);
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();

        // callbacks.owner is cast before the id is checked, so it must be an ArticlesAdapter
        // whichever view was clicked.
        ArticlesAdapter articlesAdapter = (ArticlesAdapter) callbacks.owner;

        if (id == R.id.rowView)
        {
            // The position read at click time indexes the adapter items; an unset position is
            // ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;

            ArrayList items = articlesAdapter.items;
            // showList receives the tapped item's own grouping mode and article id, the ARTICLES
            // section, and null.
            GroupingMode groupingMode = ((ArticleListItem) items.get(position)).groupingMode;
            ArticleListItem item = (ArticleListItem) items.get(position);
            LavoriActivity activity = articlesAdapter.activity;
            int articleId = item.article.id;

            // rows of article stage groups are not handled here
            if (item.groupingMode == GroupingMode.ARTICLE_STAGE_GROUP)
                return;

            activity.showList(groupingMode, ListSection.ARTICLES, articleId, null);
        }
        else if (id == R.id.imageIV)
            articlesAdapter.viewModel.imageController.onImageClicked();
    }

    @Override
    public boolean onLongClick(View view)
    {
        // Only the article image handles long clicks, and returning true consumes them. Here the
        // adapter comes from actionHandler.owner, not callbacks.owner, and the image controller
        // gets the activity plus the article's id and imageKey.
        if (view.getId() == R.id.imageIV)
        {
            int position = getAdapterPosition();

            ArticlesAdapter articlesAdapter = (ArticlesAdapter) actionHandler.owner;
            ArticleSummary key = ((ArticleListItem) articlesAdapter.items.get(position)).article;
            articlesAdapter.viewModel.imageController.onImageLongClicked(articlesAdapter.activity, key.id, key.imageKey);

            return true;
        }

        return false;
    }
}
