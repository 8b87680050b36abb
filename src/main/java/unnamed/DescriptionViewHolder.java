package unnamed;

import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public final class DescriptionViewHolder extends BaseViewHolder
{
    public final TextView descriptionView;

    public DescriptionViewHolder (View itemView) {
        super (itemView);
        // Requires the item layout to contain descriptionTV.
        this.descriptionView = (TextView) itemView.findViewById (R.id.descriptionTV);
    }
}
