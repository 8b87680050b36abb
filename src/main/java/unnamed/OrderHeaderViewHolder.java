package unnamed;

import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

/** A customer order row of the DATI tab (order code, customer). */
public final class OrderHeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView orderCodeTV;
    public TextView customerTV;

    public OrderHeaderViewHolder(View view) {
        super(view);
    }
}
