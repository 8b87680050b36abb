/*
 * Plain holder for one order article row: the constructor only passes the row view up, and the
 * public view fields stay null until the code that binds the row assigns them.
 */
package unnamed;

import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

/** An order article row of the DATI tab. */
public final class OrderArticleViewHolder extends RecyclerView.ViewHolder {
    public TextView customerOrderTV;
    public TextView quantityTV;
    public View customerRefCodeTR;
    public TextView customerRefCodeTV;
    public TextView plannedEndDateTV;

    public OrderArticleViewHolder(View view) {
        super(view);
    }
}
