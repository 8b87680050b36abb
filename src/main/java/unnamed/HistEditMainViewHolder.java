/*
 * Holds the views of the edited event's row, all assigned from outside after construction.
 * Operator, machine, component and causal each have a container view (TR) beside their text view,
 * and quantityET is the row's only editable field.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** The edited event's row of StoriaEditDialog. */
public final class HistEditMainViewHolder extends RecyclerView.ViewHolder {
    public ImageView iconIV;
    public TextView eventTypeTV;
    public TextView timestampTV;
    public View operatorTR;
    public TextView operatorTV;
    public View machineTR;
    public TextView machineTV;
    public View componentTR;
    public TextView componentTV;
    public View causalTR;
    public TextView causalTV;
    public TextView quantityLabelTV;
    public TextView unitCodeTV;
    public EditText quantityET;

    public HistEditMainViewHolder(View view) {
        super(view);
    }
}
