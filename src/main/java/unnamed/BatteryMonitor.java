/*
 * Reads the battery state on demand and shows it on the host's indicator as a bar icon, a tint and
 * a charging-only counter view. updateBatteryIcon turns the sticky battery broadcast into a
 * percentage, a low-battery flag and a charging flag, then draws only if the host exists and its
 * indicator state is marked complete. The handler, runnable, flags and TaggedReceiver are fields
 * that this method does not use.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import it.mimedex.iriday.AppCompatBase;
import it.mimedex.iriday.mes.R;

public final class BatteryMonitor {
    public boolean cancelled;
    public Runnable updateRunnable;

    public boolean enabled;
    public final Handler handler = new Handler();
    public final TaggedReceiver updateTask = new TaggedReceiver(this, 2);
    public final AppCompatBase context;
    public final AppCompatBase host;

    static {
        DebugLog.makeLogTag("BatteryChecker");
    }

    public BatteryMonitor(AppCompatBase context, AppCompatBase host) {
        this.context = context;
        this.host = host;
    }

    public final void updateBatteryIcon() {
        int charging;
        boolean lowBattery;
        if (this.host == null) {
            return;
        }
        // A null receiver returns the last sticky battery intent without subscribing, so each call
        // is a one-shot read.
        Intent batteryStatus = this.context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        // A missing extra gives -1, which counts as not charging.
        int plugged = batteryStatus.getIntExtra("plugged", -1);
        // 1 = AC, 2 = USB, 4 = wireless
        if (plugged != 1 && plugged != 2 && plugged != 4) {
            charging = 0;
        } else {
            charging = 1;
        }
        int level = batteryStatus.getIntExtra("level", -1);
        int scale = batteryStatus.getIntExtra("scale", -1);
        float f = scale;
        // The level is scaled to 0..100 and rounded up: level 37 of scale 50 gives 74, and level 1
        // of 3 gives ceil(33.3) = 34.
        int percent = (int) Math.ceil((level * 100) / f);
        // The clamp keeps odd extras in range, so level -1 with scale 100 shows 0.
        if (percent > 100) {
            percent = 100;
        } else if (percent < 0) {
            percent = 0;
        }
        // From API 28 the system's own battery_low flag is used; older versions fall back to a
        // fixed 15% threshold.
        if (Build.VERSION.SDK_INT >= 28) {
            lowBattery = batteryStatus.getBooleanExtra("battery_low", false);
        } else {
            lowBattery = percent <= 15;
        }
        SyncIndicatorState indicatorState = this.host.syncIndicatorState;
        if (indicatorState != null && indicatorState.complete) {
            ImageView imageView = indicatorState.syncIcon;
            // battery percentage mapped onto the 0..7 bar icons
            int bars = Math.round((percent * 7) / 100.0f);
            if (bars < 0) {
                bars = 0;
            }
            // Seven bars has no case, so this default applies from about 93% upward.
            int iconResource = R.drawable.ic_battery_full;
            switch (bars) {
                case 0:
                    iconResource = R.drawable.ic_battery_0_bar;
                    break;
                case 1:
                    iconResource = R.drawable.ic_battery_1_bar;
                    break;
                case 2:
                    iconResource = R.drawable.ic_battery_2_bar;
                    break;
                case 3:
                    iconResource = R.drawable.ic_battery_3_bar;
                    break;
                case 4:
                    iconResource = R.drawable.ic_battery_4_bar;
                    break;
                case 5:
                    iconResource = R.drawable.ic_battery_5_bar;
                    break;
                case 6:
                    iconResource = R.drawable.ic_battery_6_bar;
                    break;
            }
            imageView.setImageResource(iconResource);
            // low-battery colour only while not charging
            indicatorState.syncIcon.setColorFilter((!lowBattery || charging != 0) ? indicatorState.activeColor : indicatorState.oldColor);
            // GONE rather than INVISIBLE, so the view takes no layout space when the device is not
            // charging.
            indicatorState.counterView.setVisibility(charging == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
