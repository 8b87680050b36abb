package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Title row of the maintenance history: the item's label. */
public final class HistoryTitleHolder extends RecyclerView.ViewHolder {
    public TextView labelView;

    public HistoryTitleHolder(View view) {
        super(view);
    }
}
