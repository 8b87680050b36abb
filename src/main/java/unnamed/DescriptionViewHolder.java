/*
 * RecyclerView holder that finds the description text view once, when the holder is built, so
 * binding code can set text without searching the layout again.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public final class DescriptionViewHolder extends RecyclerView.ViewHolder
{
    public final TextView descriptionView;

    public DescriptionViewHolder (View itemView) {
        super (itemView);
        this.descriptionView = (TextView) itemView.findViewById (R.id.descriptionTV);
    }
}
