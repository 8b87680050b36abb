/*
 * Row holder for an order list. It finds the order code and customer text views once at
 * construction, so binding only has to set text. A field stays null if its id is absent from the
 * layout.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public final class OrderViewHolder extends RecyclerView.ViewHolder {
    public final TextView orderCodeView;
    public final TextView customerView;

    public OrderViewHolder(View itemView) {
        super(itemView);
        this.orderCodeView = (TextView) itemView.findViewById(R.id.orderCodeTV);
        this.customerView = (TextView) itemView.findViewById(R.id.customerTV);
    }
}
