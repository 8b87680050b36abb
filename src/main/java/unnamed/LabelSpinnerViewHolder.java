/*
 * Holds one row's label text and spinner, both looked up once by id. Unlike clickable rows, it
 * registers no click listener.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public final class LabelSpinnerViewHolder extends RecyclerView.ViewHolder {

    public final TextView labelView;
    public final Spinner spinner;

    public LabelSpinnerViewHolder(View itemView) {
        super(itemView);
        labelView = itemView.findViewById(R.id.labelTV);
        spinner = itemView.findViewById(R.id.spinner);
    }
}
