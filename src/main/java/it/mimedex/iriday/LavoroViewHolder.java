/*
 * Holds references to the text, image and table views of one list card, so an adapter can bind
 * them without searching the view tree again. The constructor only passes itemView to the
 * superclass, so every field starts null and must be assigned by whoever creates the holder.
 */
package it.mimedex.iriday;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;


public final class LavoroViewHolder extends RecyclerView.ViewHolder {

    public TextView firstLabelTV;
    public TextView titleTV;
    public TextView subtitleTV;
    public TextView secondLabelTV;
    public TextView noteTV;
    public TextView statusTV;
    public ImageView articleImage;
    public ImageView stateImage;
    public ImageView warningImage;
    public TextView startTimeTV;
    public TextView endTimeTV;
    public TextView durationTV;
    public TableRow timesRow;
    public TextView quantityTV;
    public TextView unitTV;
    public TableRow detailsRow;
    public TableLayout detailsTable;
    /** picking list component rows */
    public TextView secondaryLabelTV, unitCodeTV, remainingQuantityLabelTV, remainingQuantityColonTV, remainingQuantityDecimalSeparatorTV;

    public LavoroViewHolder(View itemView) {
        super(itemView);
    }

}
