package it.mimedex.iriday;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import unnamed.TimeSync;
import unnamed.DebugLog;

public class TimeChangedBroadcastReceiver extends BroadcastReceiver {
    static { DebugLog.makeLogTag("TimeBroadCast"); }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Holding the TimeSync class lock keeps the offset and its saved copy in step for any other
        // code that locks on TimeSync.class.
        synchronized(TimeSync.class) {
            final long currentTime = System.currentTimeMillis();
            final long realTime = SystemClock.elapsedRealtime();
            TimeSync.currentTimeOffset = realTime + TimeSync.getElapsedRealTimeOffset() - currentTime;
            SharedPreferences settings = MyApplication.appContext.getSharedPreferences("timePrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // commit writes synchronously inside the lock, so the stored value matches the
            // in-memory offset.
            editor.putLong("currentTimeOffset", TimeSync.currentTimeOffset);
            editor.commit();
        }
    }
}
