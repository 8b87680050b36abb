package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;

import it.mimedex.iriday.MyApplication;

public class AdvancedSettingsFragment extends SettingsPreferenceFragment implements PreferenceEventListener {
    public static final int MIN_DELAY = 0;

    static {
        TagLogger.tag("SetAdvFragment");
    }

    @Override
    public final void onCreatePreferences(String rootKey) {
        // The badge slider and logout entry are looked up by key, so these keys must exist in the
        // loaded preferences XML.
        this.setPreferencesFromResource(rootKey, it.mimedex.iriday.mes.R.xml.preferences_advanced);

        final SeekBarPreference sliderBadgeReadDelay = (SeekBarPreference) this.findPreference("badgeReadDelay");
        final Context context = MyApplication.appContext;
        // Without badge hardware enabled the delay slider is shown disabled and none of its bounds
        // or listener are set up.
        final boolean mesEnableBadgeHardware = context.getSharedPreferences("settingPrefs", 0)
                .getBoolean("mesEnableBadgeHardware", false);
        if (!mesEnableBadgeHardware) {
            sliderBadgeReadDelay.w(false);
        } else {
            sliderBadgeReadDelay.w(true);

            // the minimum cannot exceed the current maximum
            int min = 0;
            if (sliderBadgeReadDelay.Q < min) {
                min = sliderBadgeReadDelay.Q;
            }
            
            if (min != sliderBadgeReadDelay.P) {
                sliderBadgeReadDelay.P = min;

                sliderBadgeReadDelay.h();
            }
            
            // the maximum cannot be below the current minimum
            int max = 7;
            if (max < sliderBadgeReadDelay.P) {
                max = sliderBadgeReadDelay.P;
            }
            
            if (max != sliderBadgeReadDelay.Q) {
                sliderBadgeReadDelay.Q = max;

                sliderBadgeReadDelay.h();
            }

            final SharedPreferences badgeReadDelaySp = AppPreferencesProvider.getDefaultSharedPreferences(MyApplication.appContext);
            // Three is the default delay step when nothing is saved.
            final int nowDelay = badgeReadDelaySp.getInt("badgeReadDelay", 3);

            sliderBadgeReadDelay.z(nowDelay, true);
            // Each step is fifty milliseconds offset by one hundred fifty, so the default step
            // three shows 0 ms and step seven shows 200 ms.
            sliderBadgeReadDelay.v((sliderBadgeReadDelay.O * 50 - 150) + " ms");

            sliderBadgeReadDelay.f = new PreferenceChangeListener(this, sliderBadgeReadDelay);
        }

        Preference logoutPref = this.findPreference("logout");
        logoutPref.w(true);
        // Registers this fragment for clicks on the logout entry, which onPreferenceTreeClick
        // handles by key.
        logoutPref.g = this;
    }

    @Override
    public final boolean onPreferenceTreeClick(Preference preference) {
        switch (preference.m) {
            case "logout":
                // Logout only shows a confirmation dialog here; the request code two identifies
                // its answer.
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
