/*
 * Adapts a list of LabeledSource items into the rows of a quality control check failure list, such
 * as subtitle and group rows. Each item's source enum picks the view type, onCreateViewHolder
 * inflates the matching row layout, and onBindViewHolder fills in the label of group rows.
 */
package it.mimedex.iriday;

import unnamed.ViewInflater;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

import unnamed.MultiActionViewHolder;
import unnamed.QualityControlGroupCheckFailViewHolder;

public final class QualityControlCheckFailAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, not copied, so the caller's later changes to the list show up once the
     * adapter is notified.
     */
    public final ArrayList<LabeledSource> items;

    // Costruttore
    public QualityControlCheckFailAdapter(ArrayList<LabeledSource> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal is turned back into a QcGroupsFailDialog.RowType in onCreateViewHolder, so
        // the source enum and RowType must list their values in the same order.
        return items.get(position).source.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LabeledSource item = items.get(position);
        // Only group rows get their label set; subtitle rows keep the content of their layout.
        switch (item.source) {
            case GROUP:
                QualityControlGroupCheckFailViewHolder groupViewHolder = (QualityControlGroupCheckFailViewHolder) holder;
                groupViewHolder.labelTextView.setText(item.label);
                break;

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        // Indexes RowType.values() with the ordinal that getItemViewType returned for the item.
        switch (QcGroupsFailDialog.RowType.values()[viewType]) {
            case SUBTITLE:
                view = ViewInflater.inflate(parent, R.layout.dialog_fragment_quality_control_group_check_fail_row_subtitle, parent, false);
                viewHolder = new MultiActionViewHolder(view, false);
                break;

            case GROUP:
                view = ViewInflater.inflate(parent, R.layout.dialog_fragment_quality_control_group_check_fail_row_group, parent, false);
                viewHolder = new QualityControlGroupCheckFailViewHolder(view);
                break;
        }
        return viewHolder;
    }
}
