package it.mimedex.iriday;

import android.util.SparseArray;
import android.view.View;

import java.util.HashMap;

import unnamed.SelectionRow;
import unnamed.SelectionTag;

/**
 * Handles taps on group headers. Each group maps a Boolean key to its row.
 */
public final class SelectionClickListener implements View.OnClickListener {
    public final SelectionState state;

    public SelectionClickListener(SelectionState state) {
        this.state = state;
    }

    @Override
    public void onClick(View v) {
        SparseArray<HashMap<Boolean, SelectionRow>> options = state.groups;
        ((CameraActivity) state.host).headlessFragment.reset();
        SelectionTag tag = (SelectionTag) v.getTag();
        Integer oldSelection = state.selectedGroup;
        state.selectedGroup = tag.key;
        state.exclusive = tag.exclusive;
        // Switching to another group unchecks and re-enables every row of the previous one, so
        // only one group shows a selection. options must hold an entry for the old key.
        if (oldSelection != null && !state.selectedGroup.equals(oldSelection)) {
            for (SelectionRow option : options.get(oldSelection).values()) {
                option.checkBox.setChecked(false);
                option.checkBox.setEnabled(true);
                option.firstView.setEnabled(true);
                option.secondView.setEnabled(true);
            }
        }
        if (state.selectedGroup != null) {
            HashMap<Boolean, SelectionRow> selected = options.get(state.selectedGroup);
            for (Boolean b : selected.keySet()) {
                SelectionRow option = selected.get(b);
                // Exclusive group: every row is checked but only the true-keyed row stays enabled.
                // Non-exclusive group: only the false-keyed row is checked and all rows are
                // enabled.
                option.checkBox.setChecked(state.exclusive || !b);
                boolean enabled = b || !state.exclusive;
                option.checkBox.setEnabled(enabled);
                option.firstView.setEnabled(enabled);
                option.secondView.setEnabled(enabled);
            }
        }
        // The callback runs after the checkboxes reflect the new state.
        state.dispatch(state.callback);
    }
}
