package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.mes.R;

/** Row of a quality control group that failed the validity check: its name. */
public final class QualityControlGroupCheckFailViewHolder extends RecyclerView.ViewHolder {
    public final TextView labelTextView;

    public QualityControlGroupCheckFailViewHolder(View view) {
        super(view);
        labelTextView = (TextView) view.findViewById(R.id.nameTV);
    }
}
