package unnamed;

import android.content.Context;

import androidx.preference.PreferenceManager;

import it.mimedex.iriday.MyApplication;

/**
 * Local settings read outside the settings screen.
 */
public abstract class AppSettings {

    /**
     * The machine this device is bound to ("boundMachine" in the local settings), or null when
     * none is chosen: the key is absent or holds the "-1" no-selection entry.
     */
    public static Integer getMachineBoundId() {
        String value = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getString("boundMachine", null);
        return (value == null || value.equals("-1")) ? null : Integer.valueOf(value);
    }

    /**
     * A new SyncKey for a row written on this device: a random UUID, unique across devices.
     */
    public static String newSyncKey() {
        return java.util.UUID.randomUUID().toString();
    }

    /**
     * Whether the company's settings turn the PIN login off ("mesEnablePin" false in the settings the
     * sync stores; on when never received).
     */
    public static boolean isPinDisabled() {
        return !MyApplication.appContext.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE).getBoolean("mesEnablePin", true);
    }
}
