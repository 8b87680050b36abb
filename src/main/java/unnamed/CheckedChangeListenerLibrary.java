package unnamed;

import android.widget.CompoundButton;

import androidx.preference.CheckBoxPreference;
import androidx.preference.SwitchPreference;
import androidx.preference.SwitchPreferenceCompat;

import it.mimedex.iriday.OptionsDialog;

/**
 * Library part of the mixed class CheckedChangeListener (the preference kinds 0, 3 and default) and
 * its kind 1 (OptionsDialog, a class the tree lacks and nothing creates), moved verbatim out of the
 * build: CheckedChangeListener keeps kind 2 (PickingListDialog).
 * Checked change handler where kind selects which preference or dialog receives the new state.
 */
final class CheckedChangeListenerLibrary {
    public int kind;
    public Object target;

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
