/*
 * Holds the views of one article stage card and dispatches its taps by view id. The action button
 * opens the stage menu for the card's group key; a card tap reports the stage when the session is
 * in deferred report insert mode and otherwise opens a group card's group; the details strip opens
 * the work details; a short tap on the image shows a hint and a long press starts the camera. The
 * adapter is reached through callbacks.owner, which must be set before the card is shown.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.ArticleStagesAdapter2;
import it.mimedex.iriday.CardViewCustom;
import it.mimedex.iriday.LavoriFormListener;
import it.mimedex.iriday.mes.R;

/**
 * An article stage card of the work lists (ArticleStagesAdapter2): the action button opens the
 * stage menu, the card reports (deferred mode) or opens a group, the details strip opens the work
 * details, the image opens the camera on a long press.
 */
public final class ArticleStageHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    /** The article whose image the card shows; null for group rows. */
    public Integer detailsId;
    public View detailsLayout;
    public CardViewCustom rowView;
    public View actionIV;
    public ImageView statoIV;
    public ImageView imageIV;
    public View imageRL;
    public ImageView imageStateIV;
    public View imageLoadingProgressbar;
    public TextView mainFieldTV;
    public TextView secondaryFieldTV;
    public ImageView externalIV;
    public ImageView reworkIV;
    public ImageView groupedIV;
    public View counterTR;
    public TextView counterTV;
    public View prodottiTR;
    public TextView prodottiLabelTV;
    public TextView prodottiTV;
    public View scartiTR;
    public TextView scartiTV;
    public TextView quantityTV;
    public View articleStageGroupTopView;
    public View divider;
    public TextView contactNameTV;
    public TextView orderGroupCodeTV;
    public View ordersView;
    public TextView ordersLabelTV;
    public LinearLayout ordersValueLL;
    public TextView orderFirstTV;
    public TextView orderSecondTV;
    public View productionOrderRL;
    public ProductionOrderBinder productionOrderBinder;
    public View aboveProductionOrderDivider;
    public View underProductionOrderDivider;
    public View articleRL;
    public ArticleInfoBinder articleInfoBinder;
    public LavoriFormListener listener;
    public CallbackHolder callbacks;

    public ArticleStageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onClick(View view) {
        // A card being removed or not yet laid out has no position; reading the adapter's items
        // there would fail.
        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        ArticleStagesAdapter2 adapter = (ArticleStagesAdapter2) callbacks.owner;
        // Items are cast to StageListItem, so every row this holder is bound to must be one.
        StageListItem item = (StageListItem) adapter.items.get(getAdapterPosition());
        int id = view.getId();
        if (id == R.id.actionIV) {
            // The menu is keyed by a GroupKey built from the whole item, so group and single cards
            // open their own menu.
            adapter.activity.showSelection(new GroupKey(item), null);
        } else if (id == R.id.rowView) {
            // Cards report only in deferred report insert mode; otherwise a group card opens the group.
            if (adapter.session.source == MesMode.DEFERRED_REPORT_INSERT) {
                // In deferred report insert mode the listener receives the card whatever its type,
                // so group cards are reported too instead of opening.
                listener.onFormResult(item);
            } else if (item.type == StageRowType.GROUP) {
                // The stage's sequence is passed twice, as both arguments after the image context.
                adapter.activity.showNextFragment(item, adapter.imageContext, item.stage.sequence, item.stage.sequence);
            }
        } else if (id == R.id.imageIV) {
            // A short tap on the image does nothing else; the camera needs the long press.
            adapter.session.loginInfo.showLongClickHint();
        } else if (id == R.id.detailsLayout) {
            // Opens the work details for the stage's sequence.
            adapter.activity.openJobDetails(item.stage.sequence);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false leaves any other long press unhandled, so the view's default handling
        // still runs.
        if (view.getId() != R.id.imageIV || getAdapterPosition() == RecyclerView.NO_POSITION) {
            return false;
        }
        ArticleStagesAdapter2 adapter = (ArticleStagesAdapter2) callbacks.owner;
        // The article comes from the stage's stageInfo, and both it and its model article are
        // passed to the camera.
        StageDetails article = ((StageListItem) adapter.items.get(getAdapterPosition())).stage.stageInfo;
        adapter.session.loginInfo.launchCamera(adapter.activity, article.articleId, article.modelArticleId);
        return true;
    }
}
