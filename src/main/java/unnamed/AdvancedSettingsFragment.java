/*
 * Builds the advanced settings screen from an XML preference resource and wires two entries: a
 * badge read delay slider and a logout entry. The slider is enabled only when the boolean
 * mesEnableBadgeHardware in the settingPrefs file is true. In that case its range is forced to
 * 0..7, its value is loaded from the default shared preferences (3 when absent), and its summary
 * shows the delay in milliseconds, refreshed on every change. Clicks on the logout entry open a
 * confirmation dialog, and onResume resets the activity title each time the screen comes back.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;

import it.mimedex.iriday.MyApplication;

public class AdvancedSettingsFragment extends PreferenceFragmentCompat {
    public static final int MIN_DELAY = 0;

    static {
        DebugLog.makeLogTag("SetAdvFragment");
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        this.setPreferencesFromResource(it.mimedex.iriday.mes.R.xml.preferences_advanced, rootKey);

        final SeekBarPreference sliderBadgeReadDelay = (SeekBarPreference) this.findPreference("badgeReadDelay");
        final Context context = MyApplication.appContext;
        // The hardware flag is read from the settingPrefs file, while the slider value below comes
        // from the default shared preferences, so the two settings live in different stores.
        final boolean mesEnableBadgeHardware = context.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE)
                .getBoolean("mesEnableBadgeHardware", false);
        // When disabled, the slider keeps what the XML gives it: no value is loaded, no summary is
        // set and no change listener is attached.
        if (!mesEnableBadgeHardware) {
            sliderBadgeReadDelay.setEnabled(false);
        } else {
            sliderBadgeReadDelay.setEnabled(true);

            // the minimum cannot exceed the current maximum
            int min = 0;
            // This clamp can move the minimum only when the XML declares a maximum below 0;
            // otherwise the minimum ends at 0.
            if (sliderBadgeReadDelay.getMax() < min) {
                min = sliderBadgeReadDelay.getMax();
            }
            
            if (min != sliderBadgeReadDelay.getMin()) {
                sliderBadgeReadDelay.setMin(min);
            }
            
            // the maximum cannot be below the current minimum
            int max = 7;
            if (max < sliderBadgeReadDelay.getMin()) {
                max = sliderBadgeReadDelay.getMin();
            }
            
            if (max != sliderBadgeReadDelay.getMax()) {
                sliderBadgeReadDelay.setMax(max);
            }

            final SharedPreferences badgeReadDelaySp = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
            final int nowDelay = badgeReadDelaySp.getInt("badgeReadDelay", 3);

            sliderBadgeReadDelay.setValue(nowDelay);
            // Each step is fifty milliseconds on top of one hundred fifty, as the keypad reads it,
            // so the default step three shows 300 ms and step seven shows 500 ms.
            sliderBadgeReadDelay.setSummary((sliderBadgeReadDelay.getValue() * 50 + 150) + " ms");

            // The summary is rebuilt from newValue because the preference still holds the old
            // value while this listener runs; returning true lets the new value be kept.
            sliderBadgeReadDelay.setOnPreferenceChangeListener((preference, newValue) -> {
                preference.setSummary(((Integer) newValue * 50 + 150) + " ms");
                return true;
            });
        }

        Preference logoutPref = this.findPreference("logout");
        logoutPref.setEnabled(true);
        // Clicks on the logout entry reach onPreferenceTreeClick, which handles them by key.
    }

    @Override
    public final boolean onPreferenceTreeClick(Preference preference) {
        // Only the logout key is consumed here; any other key returns false and falls back to the
        // default click handling.
        switch (preference.getKey()) {
            case "logout":
                ConfirmDialogFragment.showConfirm(this.getActivity(), it.mimedex.iriday.mes.R.string.preferences_conferma_logout_title,
                        it.mimedex.iriday.mes.R.string.preferences_conferma_logout_message, 2, null);
                return true;
            default:
                return false;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.getActivity().setTitle(it.mimedex.iriday.mes.R.string.preferences_advanced_settings_title);
    }
}
