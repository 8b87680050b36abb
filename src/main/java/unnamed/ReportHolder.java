/*
 * Expands or collapses a maintenance report in place. The click finds the report by the row's tag
 * and flips its entry in expandedReports. It then inserts the report's child items right after its
 * row in the flat item list, or removes them. Finally it redraws the whole list and reschedules
 * the screen's expiry.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.MaintenanceHistoryFragment;

/**
 * Report row of the maintenance history. A tap (the row's tag is the report's sync key) expands
 * or collapses its detail rows.
 */
public final class ReportHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public MaintenanceAdapter callback;
    public TextView mainLabelView;
    public TextView secondaryLabelView;
    public ImageView arrowView;
    public ImageView extraordinaryView;
    public ImageView noteView;

    public ReportHolder(View view) {
        super(view);
    }

    @Override
    public void onClick(View view) {
        MaintenanceHistory history = (MaintenanceHistory) callback.data;
        String key = (String) view.getTag();
        MaintenanceHistoryReport report = history.result.reportsByKey.get(key);
        // An unknown key leaves the flags and the list unchanged.
        if (report == null) return;
        // A report with no entry counts as collapsed, so the first tap expands it.
        boolean expand = !Boolean.TRUE.equals(history.expandedReports.get(key));
        history.expandedReports.put(key, expand);
        int position = history.result.items.indexOf(report.listItem);
        // If the report's own row is not in the list, only the flag changes and no children are
        // added or removed.
        if (position >= 0) {
            if (expand) {
                history.result.items.addAll(position + 1, report.childItems);
            } else {
                // removeAll drops every list element that equals one of the children.
                history.result.items.removeAll(report.childItems);
            }
        }
        // The number of rows changes, so the whole list is redrawn. The next line then reschedules
        // the expiry, so the tap counts as activity.
        callback.notifyDataSetChanged();
        ((MaintenanceHistoryFragment) callback.fragment).maintenanceState.scheduleExpiry();
    }
}
