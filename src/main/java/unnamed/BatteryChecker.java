/*
 * Reads the last sticky battery broadcast and shows the charge on the main activity's sync
 * indicator as one of eight battery icons. Nothing is drawn when mainActivity is null, or when its
 * indicator state is missing or not complete. Of the fields, only context and mainActivity are
 * read here.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import it.mimedex.iriday.BaseActivity;
import it.mimedex.iriday.mes.R;

public final class BatteryChecker {
    public TaggedReceiver receiver;
    public Runnable checkTask;
    public boolean stopped;

    public BaseActivity context;
    public BaseActivity mainActivity;
    public boolean isMonitoring;
    public Handler handler;

    static {
        DebugLog.makeLogTag("BatteryChecker");
    }

    public final void updateBatteryIndicator() {
        if (mainActivity != null) {
            final IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

            // sticky broadcast: passing a null receiver just returns the last battery status
            Intent batteryStatus = context.registerReceiver(null, filter);

            // EXTRA_PLUGGED is 0 on battery and -1 when absent; only AC, USB and wireless count as
            // charging.
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            boolean isCharging = status == BatteryManager.BATTERY_PLUGGED_AC || status == BatteryManager.BATTERY_PLUGGED_USB || status == BatteryManager.BATTERY_PLUGGED_WIRELESS;

            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Rounds up to a whole percent, so level 45 of scale 50 gives 90. A missing extra (-1)
            // yields a negative or oversized value, which the clamp below forces into 0..100.
            int percent = (int) Math.ceil((float) (level * 100) / scale);
            if (percent > 100) {
                percent = 100;
            } else if (percent < 0) {
                percent = 0;
            }

            boolean isBatteryLow = false;
            // From Android P the broadcast carries its own low flag; before that, 15% or less
            // counts as low.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                isBatteryLow = batteryStatus.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false);
            } else {
                isBatteryLow = percent <= 15;
            }

            final SyncIndicatorState syncIndicatorState = mainActivity.syncIndicatorState;
            // The icon takes oldColor only when the battery is low and not charging, otherwise
            // activeColor. The counter view is visible only while charging.
            if (syncIndicatorState != null && syncIndicatorState.complete) {
                // Maps 0..100 onto seven steps, rounding to the nearest. 90% gives 6.3, so bar 6;
                // 93% gives 6.51, so the full icon, as does 100% (7).
                int iconIndex = Math.round(percent * 7 / 100f);
                if (iconIndex < 0) {
                    iconIndex = 0;
                }
                int iconDrawableId = -1;
                switch (iconIndex) {
                    case 0:
                        iconDrawableId = R.drawable.ic_battery_0_bar;
                        break;
                    case 1:
                        iconDrawableId = R.drawable.ic_battery_1_bar;
                        break;
                    case 2:
                        iconDrawableId = R.drawable.ic_battery_2_bar;
                        break;
                    case 3:
                        iconDrawableId = R.drawable.ic_battery_3_bar;
                        break;
                    case 4:
                        iconDrawableId = R.drawable.ic_battery_4_bar;
                        break;
                    case 5:
                        iconDrawableId = R.drawable.ic_battery_5_bar;
                        break;
                    case 6:
                        iconDrawableId = R.drawable.ic_battery_6_bar;
                        break;
                    default:
                        iconDrawableId = R.drawable.ic_battery_full;
                        break;
                }
                ((ImageView) syncIndicatorState.syncIcon).setImageResource(iconDrawableId);
                ((ImageView) syncIndicatorState.syncIcon).setColorFilter(isBatteryLow && !isCharging ? syncIndicatorState.oldColor : syncIndicatorState.activeColor);

                ((View) mainActivity.syncIndicatorState.counterView).setVisibility(isCharging ? View.VISIBLE : View.GONE);
            }
        }
    }
}
