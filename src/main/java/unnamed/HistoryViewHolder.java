/*
 * Holds the views of one stage history row as plain public fields, so the adapter can fill them
 * without looking anything up again. The constructor only hands the row to RecyclerView, so every
 * field stays null until the adapter assigns it.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of one row of the stage history; JobHistoryAdapter looks them up when it creates the row.
 */
public final class HistoryViewHolder extends RecyclerView.ViewHolder {
    public View rowView;
    public ImageView iconIV;
    public TextView timestampTV;
    public TextView eventTypeTV;
    /**
     * Most details come in pairs: a TableRow and the TextView inside it that shows the value.
     */
    public TableRow operatorRow;
    public TextView operatorLabelTV;
    public TextView operatorTV;
    public TableRow machineRow;
    public TextView machineTV;
    public TableRow causalRow;
    public TextView causalTV;
    public TableRow quantityRow;
    public TextView quantityTV;
    public TableRow componentRow;
    public TextView componentTV;
    public TextView notesTV;
    public TableRow customIdRow;
    public TextView customIdTV;
    public TableRow deferredSupervisedRow;
    public ImageView editIV;
    public View equipmentsView;
    public LinearLayout equipmentsLayout;
    public View completionRequestIV;
    public View groupLayout;
    public TextView groupCodeTV;

    public HistoryViewHolder(View itemView) {
        super(itemView);
    }
}
