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
        int i;
        boolean z;
        if (this.host == null) {
            return;
        }
        // A null receiver returns the sticky battery broadcast without registering anything.
        Intent p = this.context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        int intExtra = p.getIntExtra("plugged", -1);
        // 1 = AC, 2 = USB, 4 = wireless
        if (intExtra != 1 && intExtra != 2 && intExtra != 4) {
            i = 0;
        } else {
            i = 1;
        }
        int intExtra2 = p.getIntExtra("level", -1);
        int intExtra3 = p.getIntExtra("scale", -1);
        float f = intExtra3;
        // Level scaled to a percent and rounded up, e.g. level 37 of scale 50 gives 74. Missing
        // extras can go out of range, so the result is clamped below.
        int ceil = (int) Math.ceil((intExtra2 * 100) / f);
        if (ceil > 100) {
            ceil = 100;
        } else if (ceil < 0) {
            ceil = 0;
        }
        // The battery_low extra is only read from API 28; older versions use a 15 percent
        // threshold.
        if (Build.VERSION.SDK_INT >= 28) {
            z = p.getBooleanExtra("battery_low", false);
        } else {
            z = ceil <= 15;
        }
        SyncIndicatorState indicatorState = this.host.syncIndicatorState;
        if (indicatorState != null && indicatorState.complete) {
            ImageView imageView = (ImageView) indicatorState.syncIcon;
            // battery percentage mapped onto the 0..7 bar icons
            int round = Math.round((ceil * 7) / 100.0f);
            if (round < 0) {
                round = 0;
            }
            int i5 = R.drawable.ic_battery_full;
            switch (round) {
                case 0:
                    i5 = R.drawable.ic_battery_0_bar;
                    break;
                case 1:
                    i5 = R.drawable.ic_battery_1_bar;
                    break;
                case 2:
                    i5 = R.drawable.ic_battery_2_bar;
                    break;
                case 3:
                    i5 = R.drawable.ic_battery_3_bar;
                    break;
                case 4:
                    i5 = R.drawable.ic_battery_4_bar;
                    break;
                case 5:
                    i5 = R.drawable.ic_battery_5_bar;
                    break;
                case 6:
                    i5 = R.drawable.ic_battery_6_bar;
                    break;
            }
            imageView.setImageResource(i5);
            SyncIndicatorState indicatorState2 = this.host.syncIndicatorState;
            // low-battery colour only while not charging
            ((ImageView) indicatorState2.syncIcon).setColorFilter((!z || i != 0) ? indicatorState2.activeColor : indicatorState2.oldColor);
            ((View) this.host.syncIndicatorState.counterView).setVisibility(i == 0 ? 8 : 0);
        }
    }
}
