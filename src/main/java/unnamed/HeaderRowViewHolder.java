package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Section title row of the pieces dialog. */
public final class HeaderRowViewHolder extends RecyclerView.ViewHolder {
    public TextView textView;

    public HeaderRowViewHolder(View view) {
        super(view);
    }
}
