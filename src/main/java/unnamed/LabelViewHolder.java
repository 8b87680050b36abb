/*
 * RecyclerView view holder that looks up the row's label icon, label text, state icon and main and
 * secondary value views once, when the holder is created. Binding can then set them without
 * repeated findViewById calls. Each field is null if the inflated layout lacks that id.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public final class LabelViewHolder extends RecyclerView.ViewHolder {
    public final ImageView labelIconView;
    public final TextView labelView;
    public final ImageView stateIconView;
    public final TextView valueView;
    public final TextView secondaryValueView;

    public LabelViewHolder(View view) {
        super(view);
        this.labelIconView = view.findViewById(R.id.labelIconIV);
        this.labelView = view.findViewById(R.id.labelTV);
        this.stateIconView = view.findViewById(R.id.stateIV);
        this.valueView = view.findViewById(R.id.valueMainTV);
        this.secondaryValueView = view.findViewById(R.id.valueSecondaryTV);
    }
}
