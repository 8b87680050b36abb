package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Quantity warning row of the pieces dialog. */
public final class WarningRowViewHolder extends RecyclerView.ViewHolder {
    public TextView textView;

    public WarningRowViewHolder(View view) {
        super(view);
    }
}
