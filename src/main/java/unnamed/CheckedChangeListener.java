package unnamed;

import android.widget.CompoundButton;

import it.mimedex.iriday.PickingListDialog;

/**
 * Checked change handler where kind selects which dialog receives the new state (the preference
 * kinds and the dead OptionsDialog kind stand verbatim in CheckedChangeListenerLibrary).
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public CheckedChangeListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 2:
                PickingListDialog pickingListDialog = (PickingListDialog) obj;
                // Kind 2 ignores isChecked: the list is marked not loaded, redrawn and reloaded
                // (the loader reads the filter switch).
                pickingListDialog.completedOnly = false;
                pickingListDialog.refreshPickingList();
                pickingListDialog.startPickingLoad();
                return;
            default:
                return;
        }
    }
}
