package unnamed;

import android.widget.CompoundButton;

import androidx.preference.CheckBoxPreference;
import androidx.preference.SwitchPreference;
import androidx.preference.SwitchPreferenceCompat;

import it.mimedex.iriday.OptionsDialog;
import it.mimedex.iriday.PickingListDialog;

/**
 * Checked change handler where kind selects which preference or dialog receives the new state.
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
            case 0:
                // The three preference kinds all apply the new value the same way, through a and
                // then z.
                CheckBoxPreference checkBoxPreference = (CheckBoxPreference) obj;
                checkBoxPreference.a(isChecked);
                checkBoxPreference.z(isChecked);
                return;
            case 1:
                OptionsDialog optionsDialog = (OptionsDialog) obj;
                optionsDialog.options.checked = isChecked;
                optionsDialog.refresh();
                return;
            case 2:
                PickingListDialog pickingListDialog = (PickingListDialog) obj;
                // Kind 2 ignores isChecked and always resets showCompleted to false before
                // reloading.
                pickingListDialog.showCompleted = false;
                pickingListDialog.updatePickingView();
                pickingListDialog.startPickingTask();
                return;
            case 3:
                SwitchPreference switchPreference = (SwitchPreference) obj;
                switchPreference.a(isChecked);
                switchPreference.z(isChecked);
                return;
            // Every kind above 3 is treated as a compat switch preference.
            default:
                SwitchPreferenceCompat switchPreferenceCompat = (SwitchPreferenceCompat) obj;
                switchPreferenceCompat.a(isChecked);
                switchPreferenceCompat.z(isChecked);
                return;
        }
    }
}
