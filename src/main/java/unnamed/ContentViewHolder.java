/*
 * Holds one RecyclerView item view and looks up its content text view once, so binding code can
 * set text without repeating the lookup.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public final class ContentViewHolder extends RecyclerView.ViewHolder {
    public final TextView contentView;

    public ContentViewHolder(View view) {
        super(view);
        contentView = view.findViewById(R.id.contentTV);
    }
}
