/*
 * Builds the settings screen from R.xml.preferences and adjusts it to the device and the local
 * data. The kiosk group is shown only while lock task mode is active. The machine list and
 * default-store list are filled from IridayProvider queries once the first sync is done. Each list
 * starts with a "-1" entry labelled no_selection, and is hidden when nothing beyond that entry was
 * loaded. Clicks on advancedSettingsOpen and kioskModeDisable open a password dialog and an
 * AccessLockFragment.
 */
package it.mimedex.iriday;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

import unnamed.AccessLockFragment;
import unnamed.KioskUtils;
import unnamed.DebugLog;
import unnamed.PasswordEntryDialogFragment;
import unnamed.DatabaseHelper;

public class SetMainFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

    static { DebugLog.makeLogTag("SetMainFragment"); };

    /**
     * Parallel lists: index i of machineIds and machineCodes describes the same machine, and index
     * 0 holds the "-1" no-selection entry. The lists stay null until onCreatePreferences runs
     * after the first sync.
     */
    public ArrayList machineIds;
    /**
     * storeIds and storePaths are paired the same way and hold only leaf stores.
     */
    public ArrayList storeIds;
    public ArrayList machineCodes;
    public ArrayList storePaths;

    @Override public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        PreferenceGroup p;

        p = (PreferenceGroup) findPreference("kioskMode");
        if (KioskUtils.isLockTaskActive()) {
            p.setVisible(true);
            findPreference("kioskModeDisable").setOnPreferenceClickListener(this);
        } else {
            p.setVisible(false);
        }

        PreferenceGroup machineStationPreferenceGroup = (PreferenceGroup) findPreference("machineStation");
        PreferenceGroup storeMovements = (PreferenceGroup) findPreference("storeMovements");

        // Without a completed first sync the machine lists are never created, so the check below
        // hides the machineStation group.
        if (DatabaseHelper.isPrimaSyncDone()) {
            machineIds = new ArrayList();
            machineCodes = new ArrayList();
            machineIds.add("-1");
            machineCodes.add(getString(R.string.no_selection));

            ContentResolver contentResolver = MyApplication.appContext.getContentResolver();

            String[] projection = new String[]{"_id", "Code" };

            Cursor c = null;
            try {
                c = contentResolver.query(IridayProvider.UriTarget.MACHINES_WRAP.getUri(), projection, null, null, "Code");
                if (c != null)
                    while (c.moveToNext()) {
                        machineIds.add(Integer.toString(c.getInt(c.getColumnIndex("_id"))));
                        machineCodes.add(c.getString(c.getColumnIndex("Code")));
                    }
            } finally {
                if(c != null) c.close();
            }
        }
        // A size of 1 means only the sentinel was added, for example when the query returned no
        // machines. In that case the group is hidden rather than offering a list with a single
        // no-selection entry.
        if (machineIds != null && machineIds.size() > 1) {
            ListPreference l = (ListPreference) findPreference("boundMachine");
            l.setEntries((CharSequence[]) machineCodes.toArray(new String[0]));
            l.setEntryValues((CharSequence[]) machineIds.toArray(new String[0]));
            // A preference with no stored value defaults to "-1", the no-selection entry, so the
            // summary provider has an entry to display.
            if (l.getValue() == null) l.setValue("-1");
            l.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
        } else {
            machineStationPreferenceGroup.setVisible(false);
        }

        // Store movements depend on the mesEnableStoreManagement flag in the settingPrefs file,
        // which is false when absent. When the flag is off, the whole group is hidden and no store
        // query runs.
        boolean enableStoreManagement = MyApplication.appContext.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE).getBoolean("mesEnableStoreManagement", false);
        storeMovements.setVisible(enableStoreManagement);
        if (enableStoreManagement) {
            if (DatabaseHelper.isPrimaSyncDone()) {
                storeIds = new ArrayList();
                storePaths = new ArrayList();
                storeIds.add("-1");
                storePaths.add(getString(R.string.no_selection));

                ContentResolver contentResolver = MyApplication.appContext.getContentResolver();

                String[] projection = new String[]{"_id", "Path" };

                Cursor c = null;
                try {
                    // Only stores with HasDescendants = 0 are listed, ordered by Path, so a parent
                    // store never appears as a default.
                    c = contentResolver.query(IridayProvider.UriTarget.STORES.getUri(), projection, "tStores.HasDescendants = 0", null, "Path");
                    if (c != null)
                        while (c.moveToNext()) {
                            storeIds.add(Integer.toString(c.getInt(c.getColumnIndex("_id"))));
                            storePaths.add(c.getString(c.getColumnIndex("Path")));
                        }
                } finally {
                    if(c != null) c.close();
                }
            }
            if (storeIds != null && storeIds.size() > 1) {
                ListPreference l = (ListPreference) findPreference("defaultStore");
                l.setEntries((CharSequence[]) storePaths.toArray(new String[0]));
                l.setEntryValues((CharSequence[]) storeIds.toArray(new String[0]));
                if (l.getValue() == null) l.setValue("-1");
                l.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
            } else {
                // The storeMovements group stays visible here and only the defaultStore preference
                // is hidden when no stores were loaded.
                findPreference("defaultStore").setVisible(false);
            }
        }

        // the edge-to-edge setting is only shown below API 35
        boolean b = Build.VERSION.SDK_INT < 35;
        findPreference("generalSettingsEdgeToEdgeEnabled").setVisible(b);

        findPreference("generalSettingsInputBulkEntryDetectionEnabled").setVisible(true);
        findPreference("generalSettingsInputEnterDetectionEnabled").setVisible(true);

        p = (PreferenceGroup) findPreference("generalSettings");
        p.setVisible(true);
        p = (PreferenceGroup) findPreference("advancedSettings");
        p.setVisible(true);
        findPreference("advancedSettingsOpen").setOnPreferenceClickListener(this);
        p = (PreferenceGroup) findPreference("debug");
        // The debug group is hidden on every creation, whatever its state in the XML.
        p.setVisible(false);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case "advancedSettingsOpen":
                Activity host = getActivity();
                // The dialog receives the hash string from resources and requestCode 1 in its
                // arguments bundle.
                String passwordSha1Hash = host.getString(R.string.local_settings_advanced_password_sha1_hash);
                PasswordEntryDialogFragment passwordDialog = new PasswordEntryDialogFragment();
                Bundle arguments = new Bundle();
                arguments.putInt("requestCode", 1);
                arguments.putString("passwordSha1Hash", passwordSha1Hash);
                passwordDialog.setArguments(arguments);
                passwordDialog.show(host.getFragmentManager(), "PasswordEntryDialogFragment");
                return true;
            case "kioskModeDisable":
                Activity activity = getActivity();
                AccessLockFragment dialog = new AccessLockFragment();
                dialog.show(activity.getFragmentManager(), "AccessLockFragment");
                return true;
            // Returning false for any other key leaves the click to the preference's default
            // handling.
            default: return false;
        }
    }

    /**
     * The activity title is reset after super.onResume() each time this runs.
     */
    @Override public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        activity.setTitle(R.string.label_activity_settings);
    }
}
