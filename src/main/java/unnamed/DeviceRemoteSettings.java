/*
 * Stores settings received as a string-to-string map into the private "deviceRemoteSettings"
 * preferences. saveDeviceSettings maps each of four known remote keys to a preference name,
 * converts the value to that preference's type and queues it on one editor. All edits are written
 * together by commit after the loop. Unknown keys are ignored, and a null or empty map writes
 * nothing.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import it.mimedex.iriday.ErrorLogger;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.Settings.AttendanceMode;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract class DeviceRemoteSettings {
    static {
        DebugLog.makeLogTag("DeviceSettings");
    }

    public static void saveDeviceSettings(HashMap hashMap) {
        if (hashMap != null && !hashMap.isEmpty()) {
            // One editor gathers every change. commit writes them synchronously in a single step
            // once the loop ends.
            SharedPreferences.Editor edit = MyApplication.appContext.getSharedPreferences("deviceRemoteSettings", Context.MODE_PRIVATE).edit();
            for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
                String remoteKey = (String) entry.getKey();
                String preferenceName = null;
                // Maps each remote key to its preference name. Keys not listed leave preferenceName null and
                // are skipped.
                switch (remoteKey) {
                    case "mes_attendanceMode":
                        preferenceName = "mes_attendanceMode";
                        break;
                    case "mes_mainMenuChoices":
                        preferenceName = "mesMainMenuPinnedChoices";
                        break;
                    case "mes_mainMenuDisabledChoices":
                        preferenceName = "mesMainMenuDisabledChoices";
                        break;
                    case "mes_disableLoginExpiration":
                        preferenceName = "mesDisableLoginExpiration";
                        break;
                }
                if (preferenceName != null) {
                    // A null value removes the preference, so readers fall back to their own
                    // defaults.
                    if (entry.getValue() == null) {
                        edit.remove(preferenceName);
                    } else {
                        // The second switch picks the conversion: 0 for boolean, 1 and 3 for raw
                        // string, 2 for integer. c starts at 3, so mes_mainMenuChoices, whose case
                        // only breaks, keeps 3.
                        int c = 3;
                        switch (remoteKey) {
                            case "mes_disableLoginExpiration":
                                c = 0;
                                break;
                            case "mes_mainMenuDisabledChoices":
                                c = 1;
                                break;
                            case "mes_attendanceMode":
                                c = 2;
                                break;
                            case "mes_mainMenuChoices":
                                break;
                            default:
                                c = -1;
                                break;
                        }
                        switch (c) {
                            case 0:
                                String text = (String) entry.getValue();
                                Boolean flag = null;
                                if (text != null) {
                                    // Matching ignores case, so "TRUE" or "False" is stored. Any
                                    // other text, such as "yes" or "1", is dropped and the stored
                                    // value stays as it was.
                                    String lower = text.toLowerCase(Locale.getDefault());
                                    if (lower.equals("true")) {
                                        flag = Boolean.TRUE;
                                    } else if (lower.equals("false")) {
                                        flag = Boolean.FALSE;
                                    }
                                }
                                if (flag != null) {
                                    edit.putBoolean(preferenceName, flag.booleanValue());
                                }
                                break;
                            case 1:
                            case 3:
                                edit.putString(preferenceName, (String) entry.getValue());
                                break;
                            case 2:
                                try {
                                    // Example: "2" is parsed and stored only if
                                    // AttendanceMode.isAdmittedValue accepts 2. "abc" throws
                                    // NumberFormatException, which is logged; that key is skipped
                                    // while the other keys are still saved.
                                    int i = Integer.parseInt((String) entry.getValue());
                                    if (AttendanceMode.isAdmittedValue(i)) {
                                        edit.putInt(preferenceName, i);
                                    }
                                } catch (NumberFormatException e) {
                                    ErrorLogger.saveException(e, true);
                                }
                                break;
                            default:
                                // This branch returns before commit, so edits already queued for
                                // earlier keys would not be written.
                                ErrorLogger.logError(ViewInflater.concat(new StringBuilder("DeviceSetting.Key "), (String) entry.getKey(), " non supportata"));
                                return;
                        }
                    }
                }
            }
            edit.commit();
        }
    }
}
