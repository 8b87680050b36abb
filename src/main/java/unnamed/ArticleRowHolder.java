/*
 * Holds the views of one article card and routes its taps: a tap on the card opens the next list
 * for the article, a short tap on the image only shows a hint, and a long press on the image
 * starts the camera for the article. The adapter is reached through callbackHolder for taps and
 * through stageHelper for long presses, so both must be set before the card is shown.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.ArticlesAdapter;
import it.mimedex.iriday.mes.R;

/** An article card of the articles list: tapping it opens the article's stages; its image opens the camera on a long press. */
public final class ArticleRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public ImageView statoIV;
    public ImageView imageIV;
    public View imageRL;
    public ImageView imageStateIV;
    public View imageLoadingProgressbar;
    public TextView ordersLabelTV;
    public LinearLayout ordersValueLL;
    public TextView orderFirstTV;
    public TextView orderSecondTV;
    public View ordersView;
    public View productionOrderRL;
    public ProductionOrderBinder productionOrderBinder;
    public View aboveProductionOrderLayoutDivider;
    public View divider;
    public TextView rootMainFieldTV;
    public TextView mainFieldTV;
    public TextView secondaryFieldTV;
    public TextView mainBaseArticleTV;
    public TextView secondaryBaseArticleTV;
    public View quantityLL;
    public TextView quantityLabelTV;
    public TextView quantityTV;
    public ImageView reworkIV;
    public ItemCallback stageHelper;
    public CallbackHolder callbackHolder;
    /** The article whose image this holder shows (the image cache key). */
    public int stageId;

    public ArticleRowHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onClick(View view) {
        // A card being removed or not yet laid out has no position; reading the adapter's items
        // there would fail, so the tap is ignored.
        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        ArticlesAdapter adapter = (ArticlesAdapter) callbackHolder.owner;
        if (view.getId() == R.id.rowView) {
            // The row is read at click time, not bound earlier, so the tap follows the item now at
            // this position.
            ArticlesItem item = adapter.items.get(getAdapterPosition());
            adapter.activity.showNextFragment(item.mode, EntityType.ARTICLES, item.stage.articleId, null);
        } else if (view.getId() == R.id.imageIV) {
            // A short tap on the image does nothing else; the camera needs the long press.
            adapter.session.loginInfo.showLongClickHint();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false leaves any other long press unhandled, so the view's default handling
        // still runs.
        if (view.getId() != R.id.imageIV || getAdapterPosition() == RecyclerView.NO_POSITION) {
            return false;
        }
        ArticlesAdapter adapter = (ArticlesAdapter) stageHelper.target;
        StageDetails article = adapter.items.get(getAdapterPosition()).stage;
        // Both the article and its model article are passed so the photo can be tied to either.
        adapter.session.loginInfo.launchCamera(adapter.activity, article.articleId, article.modelArticleId);
        return true;
    }
}
