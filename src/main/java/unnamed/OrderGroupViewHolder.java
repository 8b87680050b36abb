/*
 * Holds one order group card. A tap finds the card's row in the adapter's groups list and asks the
 * hosting screen to open the next list for that group.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.LavoriActivity;
import it.mimedex.iriday.OrderGroupsAdapter;

/** An order group card: tapping it opens the orders of the group. */
public final class OrderGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView statusImage;
    public TextView codeView;
    public CallbackHolder callbacks;

    public OrderGroupViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onClick(View view) {
        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        // callbacks.owner must be the OrderGroupsAdapter and its activity a LavoriActivity, or the
        // casts fail; row.info.id is -1 for orders without a group.
        OrderGroupsAdapter adapter = (OrderGroupsAdapter) callbacks.owner;
        OrderGroupRow row = adapter.groups.get(getAdapterPosition());
        ((LavoriActivity) adapter.activity).showNextFragment(row.kind, EntityType.ORDER_GROUPS, row.info.id, null);
    }
}
