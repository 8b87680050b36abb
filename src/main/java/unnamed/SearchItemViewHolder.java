package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Row of the search dialog's results (SearchRecyclerAdapter): the result's text. */
public final class SearchItemViewHolder extends RecyclerView.ViewHolder {
    public TextView labelView;

    public SearchItemViewHolder(View row) {
        super(row);
    }
}
