/*
 * Binds a customer order card and opens that order's production orders on tap. onClick reaches the
 * CustomerOrdersAdapter through listener.owner and reads the GroupKey2 row at the holder's
 * position. It then asks LavoriActivity for the next fragment under ORDERS, passing the row's
 * stage and its item's order id.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.CustomerOrdersAdapter;
import it.mimedex.iriday.LavoriActivity;

/** A customer order card: tapping it opens the production orders of the order. */
public final class CustomerOrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView statusImageView;
    public TextView codeTextView;
    public TextView contactNameTextView;
    public View customerView;
    public View dividerView;
    /**
     * Its owner must be a CustomerOrdersAdapter, or the cast in onClick throws ClassCastException.
     */
    public CallbackHolder listener;

    public CustomerOrderViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onClick(View view) {
        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        CustomerOrdersAdapter adapter = (CustomerOrdersAdapter) listener.owner;
        GroupKey2 row = adapter.items.get(getAdapterPosition());
        ((LavoriActivity) adapter.activity).showNextFragment(row.stage, EntityType.ORDERS, row.item.orderId, null);
    }
}
