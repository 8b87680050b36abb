/*
 * The holder keeps the views of one event row as plain mutable fields, and the constructor assigns
 * none of them. Each field stays null until the adapter looks it up and sets it.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Holder of a shipment-check history event row (CheckRecordsHistoryAdapter sets its views). */
public final class CheckRecordViewHolder extends RecyclerView.ViewHolder {
    public TextView timestamp;
    public TextView title;
    public View warningLayout;
    public TextView warningText;
    public View quantityLayout;
    public TextView quantityLabel;
    public TextView quantity;
    public TextView rejectedCausal;
    public View operatorLayout;
    public TextView operatorText;
    public View noteLayout;
    public TextView noteText;
    public ImageView editIcon;
    public ImageView deleteIcon;

    /**
     * The row view is only passed to RecyclerView; no child view is found here.
     */
    public CheckRecordViewHolder(View itemView) {
        super(itemView);
    }
}
