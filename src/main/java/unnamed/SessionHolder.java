/*
 * Holds the views of one session row in the maintenance history and handles its taps. A tap on the
 * edit icon turns the saved session into a record state with forSession, stores it in the
 * fragment's maintenance state and opens the record dialog in edit mode. Any other tap flips the
 * session's expanded flag and inserts or removes its report rows in the history's flat item list,
 * plus the child rows of reports that are themselves expanded. Both paths look the session up in
 * sessionsByKey by the tapped view's tag, and each tap first reschedules the state's expiry.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import it.mimedex.iriday.ItemStateRegistry;
import it.mimedex.iriday.MaintenanceHistoryFragment;
import it.mimedex.iriday.MaintenanceNewRecordDialogFragment;
import it.mimedex.iriday.MaintenancesActivity;

/**
 * Session row of the maintenance history (tag: the session's sync key). A tap on the row expands
 * or collapses its reports; the edit icon (own recent sessions only) opens the record dialog in
 * edit mode.
 */
public final class SessionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Adapter that owns this row; onClick reads its fragment and data, so both must be set before
     * the first tap.
     */
    public MaintenanceAdapter callback;
    public TextView timestampView;
    public View operatorRow;
    public TextView operatorView;
    public TextView workedTimeView;
    public View workedQuantityRow;
    public TextView workedQuantityView;
    public TextView countView;
    public ImageView arrowView;
    public ImageView editView;
    public ImageView noteView;

    public SessionHolder(View view) {
        super(view);
    }

    /** The record state of a saved session, its values and reports both as saved and as edited. */
    static ItemStateRegistry forSession(MaintenanceHistory history, MaintenanceSession session) {
        // Record state built from the history's label and item id; the session itself is kept as
        // the selection.
        ItemStateRegistry registry = new ItemStateRegistry(history.label, history.itemId, true);
        registry.selection = session;
        // The saved worked time and quantity become one input, and a second input is built from it
        // for primaryRef, so the two refs are separate objects.
        registry.secondaryRef = new MaintenanceSessionInput(session.timeWorked, session.processedQuantity, history.result.unit);
        registry.primaryRef = new MaintenanceSessionInput(registry.secondaryRef);
        for (MaintenanceHistoryReport saved : session.reports) {
            MaintenanceReport report = new MaintenanceReport();
            report.syncKey = saved.syncKey;
            report.selected = true;
            report.extraordinary = saved.extraordinary;
            // Hours are written as a plain decimal without trailing zeros: 2.50 gives "2.5", and
            // 100.0 gives "100" because toPlainString avoids the 1E+2 form that stripTrailingZeros
            // alone produces.
            report.hours = saved.maintenanceHours != null ? java.math.BigDecimal.valueOf(saved.maintenanceHours).stripTrailingZeros().toPlainString() : null;
            report.notes = saved.notes;
            // Both state maps are keyed by maintenanceForItemId, so two reports with the same key
            // keep only the last one; the primary map gets its own MaintenanceReport built from
            // the same values.
            registry.secondaryStates.put(saved.maintenanceForItemId, report);
            registry.primaryStates.put(saved.maintenanceForItemId, new MaintenanceReport(report));
        }
        return registry;
    }

    @Override
    public void onClick(View view) {
        MaintenanceHistoryFragment fragment = (MaintenanceHistoryFragment) callback.fragment;
        MaintenanceHistory history = (MaintenanceHistory) callback.data;
        fragment.maintenanceState.scheduleExpiry();
        if (view == editView) {
            MaintenancesActivity activity = (MaintenancesActivity) fragment.getActivity();
            // The edit icon's tag names the session; if the activity is gone or no session
            // matches, the tap does nothing.
            MaintenanceSession session = history.result.sessionsByKey.get((String) view.getTag());
            if (activity != null && session != null) {
                fragment.maintenanceState.historyAdapter = forSession(history, session);
                MaintenanceNewRecordDialogFragment.showRecordDialog(activity, fragment.itemType, history.itemId, history.label, true);
            }
            return;
        }
        String key = (String) view.getTag();
        MaintenanceSession session = history.result.sessionsByKey.get(key);
        if (session == null) return;
        // A session with no entry counts as collapsed, so the first tap expands it.
        boolean expand = !Boolean.TRUE.equals(history.expandedSessions.get(key));
        history.expandedSessions.put(key, expand);
        ArrayList<MaintenanceHistoryRow> items = history.result.items;
        int position = -1;
        for (int i = 0; i < items.size(); i++) {
            // The session row is matched by identity, not equality.
            if (items.get(i).session == session) {
                position = i;
                break;
            }
        }
        for (MaintenanceHistoryReport report : session.reports) {
            if (expand) {
                // Pre-incrementing places each report right after the previous inserted row. For
                // example, with the session at index 3 and its first report expanded with 2
                // children, the report goes to 4, its children to 5 and 6, position moves to 6,
                // and the next report lands at 7.
                items.add(++position, report.listItem);
                if (Boolean.TRUE.equals(history.expandedReports.get(report.syncKey))) {
                    items.addAll(position + 1, report.childItems);
                    position += report.childItems.size();
                }
            } else {
                // Collapsing removes each report row and its children whether or not they were
                // shown. The expandedReports flags are left untouched, so expanding the session
                // again brings back the same children.
                items.remove(report.listItem);
                items.removeAll(report.childItems);
            }
        }
        // Rows are both added and removed here, so the whole list is refreshed.
        callback.notifyDataSetChanged();
    }
}
