/*
 * Looks up the label and value TextViews once, when the holder is created, so binding code can set
 * them without repeated findViewById calls; the item layout must contain labelTV and valueTV.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public final class LabelValueViewHolder extends RecyclerView.ViewHolder {
    public final TextView labelView;
    public final TextView valueView;

    public LabelValueViewHolder(View view) {
        super(view);
        this.labelView = (TextView) view.findViewById(R.id.labelTV);
        this.valueView = (TextView) view.findViewById(R.id.valueTV);
    }
}
