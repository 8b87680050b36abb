/*
 * Handles taps and long presses on a production order card, finding the row in the adapter's
 * orders list by the holder's adapter position. The constructor only hands the view to the base
 * class; the view fields and both callback holders are assigned from outside.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.ProductionOrdersAdapter;
import it.mimedex.iriday.mes.R;

/** A production order card: tapping it opens the order's articles; its image opens the camera on a long press. */
public final class ProductionOrderRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public ImageView stateIcon;
    public ImageView articleImage;
    public View imageContainer;
    public ImageView imageStateIcon;
    public View imageLoadingProgress;
    public TextView mainField;
    public TextView secondaryField;
    public TextView mainBaseArticle;
    public TextView secondaryBaseArticle;
    public View quantityContainer;
    public TextView quantityLabel;
    public TextView quantityText;
    public View ordersView;
    public TextView ordersLabel;
    public LinearLayout ordersValueContainer;
    public TextView orderFirst;
    public TextView orderSecond;
    public View divider;
    public View plannedStartContainer;
    public TextView plannedStartText;
    public View minPlannedEndContainer;
    public TextView minPlannedEndText;
    public ImageView reworkIcon;
    /**
     * onLongClick reads the adapter from rowListener.target and onClick reads it from
     * rowCallbacks.owner, so both must be set and hold a ProductionOrdersAdapter before the first
     * click.
     */
    public ItemCallback rowListener;
    public CallbackHolder rowCallbacks;
    /** The production order whose image this holder shows (the image cache key). */
    public int recordId;

    public ProductionOrderRowHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onClick(View view) {
        // NO_POSITION means the holder has no current adapter row, for example while it is being
        // removed, so the tap is ignored.
        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        ProductionOrdersAdapter adapter = (ProductionOrdersAdapter) rowCallbacks.owner;
        if (view.getId() == R.id.rowView) {
            ProductionOrderRow row = (ProductionOrderRow) adapter.orders.get(getAdapterPosition());
            // Opens the next screen for this production order, passing the row's kind.
            adapter.activity.showNextFragment(row.kind, EntityType.PRODUCTION_ORDERS, row.item.productionOrderId, null);
        } else if (view.getId() == R.id.imageIV) {
            adapter.session.loginInfo.showLongClickHint();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false leaves long presses on other views, or on a holder with no position,
        // unconsumed.
        if (view.getId() != R.id.imageIV || getAdapterPosition() == RecyclerView.NO_POSITION) {
            return false;
        }
        ProductionOrdersAdapter adapter = (ProductionOrdersAdapter) rowListener.target;
        WorkRecord order = ((ProductionOrderRow) adapter.orders.get(getAdapterPosition())).item;
        adapter.session.loginInfo.launchCamera(adapter.activity, order.productionOrderId, order.modelArticleId);
        return true;
    }
}
