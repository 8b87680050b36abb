/*
 * Builds the settings screen from R.xml.preferences and then adjusts it at run time. The kioskMode
 * group gets KioskMode.isEnabled() through w. Machine ids and codes, and, when
 * mesEnableStoreManagement is set in the settingPrefs shared preferences, leaf store ids and paths
 * are loaded from the content provider into the boundMachine and defaultStore lists. Each list
 * starts with a "-1" entry for no selection. The fragment registers itself on the kioskModeDisable
 * and advancedSettingsOpen entries, and d compares preference.m against those two keys to open
 * AccessLockFragment or a PasswordDialogFragment.
 */
package it.mimedex.iriday;

import android.database.Cursor;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

import unnamed.AccessLockFragment;
import unnamed.DatabaseHelper;
import unnamed.DebugLog;
import unnamed.KioskMode;
import unnamed.Lock2;
import unnamed.PasswordDialogFragment;
import unnamed.PreferenceChangeHandler;
import unnamed.e4;
import unnamed.ev0;
import unnamed.wu0;

public class SettingsFragment extends ev0
    implements wu0 {
    static {
        DebugLog.makeLogTag("SetMainFragment");
    }

    /**
     * Ids and names are filled in step, so index i of one matches index i of the other. Both are
     * fields, so when the database is closed on a later call the lists from an earlier call, if
     * any, are used again.
     */
    public ArrayList machineIds;
    public ArrayList machineNames;
    public ArrayList storeIds;
    public ArrayList storeNames;

    @Override
    public final void I(String rootKey) {
        J(rootKey, R.xml.preferences);

        // abilitazione kioskMode
        PreferenceGroup kioskModeGroup = (PreferenceGroup) H("kioskMode");
        // A disabled kiosk mode passes false for the group and does not register this fragment on
        // kioskModeDisable.
        if (KioskMode.isEnabled()) {
            kioskModeGroup.w(true);
            H("kioskModeDisable").g = this;
        } else kioskModeGroup.w(false);

        // gestione stazioni e caricamento delle macchine e stazioni in dropdown list
        PreferenceGroup machineStationGroup = (PreferenceGroup) H("machineStation");

        // caricamento dati delle macchine
        if (DatabaseHelper.isOpen()) {
            machineIds = new ArrayList();
            machineNames = new ArrayList();

            // The "-1" entry and the no_selection text always come first, so the list size is one
            // more than the number of machines read.
            machineIds.add("-1");
            machineNames.add(m().getString(R.string.no_selection));
            Cursor cursor = null;
            try {
                cursor = MyApplication.appContext.getContentResolver().query(
                        IridayProvider.UriTarget.MACHINES_WRAP.getUri(), new String[]{"_id", "Code"}, null, null, "Code");

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        machineIds.add(Integer.toString(cursor.getInt(cursor.getColumnIndex("_id"))));
                        machineNames.add(cursor.getString(cursor.getColumnIndex("Code")));
                    }
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        // se ho più di una macchina configurata visualizzo la dropdown list
        if (machineIds != null && machineIds.size() > 1) {
            ListPreference boundMachine = (ListPreference) H("boundMachine");
            boundMachine.B((CharSequence[]) machineNames.toArray(new String[0]));
            boundMachine.V = (CharSequence[]) machineIds.toArray(new String[0]);
            // se valore vuoto seleziono -1
            if (boundMachine.W == null)
                boundMachine.C("-1");
            boundMachine.M = new PreferenceChangeHandler(12);
            boundMachine.h();
        } else {
            machineStationGroup.w(false);
        }

        // gestione magazzino e caricamento magazzini in dropdown list
        PreferenceGroup StoreMovementGroup = (PreferenceGroup) H("storeMovements");
        // caricamento dati Magazzino
        boolean mesEnableStoreManagement = MyApplication.appContext.getSharedPreferences("settingPrefs", 0).getBoolean("mesEnableStoreManagement ", false);

        // The store group follows the stored flag, which defaults to false when it was never
        // written.
        StoreMovementGroup.w(mesEnableStoreManagement);
        if (mesEnableStoreManagement) {
            if (DatabaseHelper.isOpen()) {
                storeIds = new ArrayList();
                storeNames = new ArrayList();

                // The same "-1" no-selection entry leads the store lists.
                storeIds.add("-1");
                storeNames.add(m().getString(R.string.no_selection));
                Cursor cursor = null;
                try {
                    // Only stores with HasDescendants equal to 0 are listed, sorted by Path.
                    cursor = MyApplication.appContext.getContentResolver().query(
                            IridayProvider.UriTarget.STORES.getUri(), new String[]{"_id", "Path"}, "tStores.HasDescendants = 0", null, "Path");
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            storeIds.add(Integer.toString(cursor.getInt(cursor.getColumnIndex("_id"))));
                            storeNames.add(cursor.getString(cursor.getColumnIndex("Path")));
                        }
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }

            // se ho più di un magazzino configurato visualizzo la dropdown list
            if (storeIds != null && storeIds.size() > 1) {
                ListPreference defaultStore = (ListPreference) H("defaultStore");
                defaultStore.B((CharSequence[]) storeNames.toArray(new String[0]));
                defaultStore.V = (CharSequence[]) storeIds.toArray(new String[0]);
                // se valore vuoto seleziono -1
                if (defaultStore.W == null)
                    defaultStore.C("-1");
                defaultStore.M = new Lock2(false);
                defaultStore.h();
            } else {
                // With no stores, only the defaultStore entry gets false; the group keeps the
                // value set from the flag.
                H("defaultStore").w(false);
            }
        }

        // abilitazione settings avanzati
        PreferenceGroup advancedGroup = (PreferenceGroup) H("advancedSettings");
        // The advanced group always gets true and the debug group always gets false below,
        // whatever the other settings are.
        advancedGroup.w(true);
        H("advancedSettingsOpen").g = this;

        // abilitazione debug settings
        PreferenceGroup debugGroup = (PreferenceGroup) H("debug");
        debugGroup.w(false);
    }

    @Override
    public final boolean d(Preference preference) {
        // Any key other than these two returns false.
        switch (preference.m) {
            case "advancedSettingsOpen":
                e4 activity = e();
                String passwordSha1Hash = activity.getString(R.string.local_settings_advanced_password_sha1_hash);
                PasswordDialogFragment fragment = new PasswordDialogFragment();
                Bundle arguments = new Bundle();
                // requestCode 1 and the hash string from resources travel in the arguments, so the
                // dialog receives a hash rather than a password text.
                arguments.putInt("requestCode", 1);
                arguments.putString("passwordSha1Hash", passwordSha1Hash);
                fragment.setArguments(arguments);
                fragment.show(activity.getFragmentManager(), "PasswordEntryDialogFragment");
                return true;
            case "kioskModeDisable":
                new AccessLockFragment().show(e().getFragmentManager(), "AccessLockFragment");
                return true;
        }

        return false;
    }

    @Override
    public final void w() {
        // super.w() runs first, then the activity title is set through e().
        super.w();
        e().setTitle(R.string.label_activity_settings);
    }
}
