/*
 * Keeps an app-wide clock that can follow server time instead of the device clock. setServerTime
 * derives two offsets from the server value, saves them with a status flag in the timePrefs
 * preferences, and starts a three-hour freshness window. getTime adds the offset to the
 * boot-relative elapsed realtime, so changes to the device clock do not move it. Every method
 * locks on the class.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;

import it.mimedex.iriday.MyApplication;

public abstract class TimeSync {
	static {
		DebugLog.makeLogTag("TimeStatics");
	}
	public static Long elapsedRealTimeOffset = null;
	public static Long currentTimeOffset = null;
	public static Boolean statusOk = null;
	public static long lastSyncElapsedRealTime = -((long)1);
	
	public synchronized static long getTime() {
		// The preference defaults to true, so the offset-based clock is used unless it is switched
		// off.
		return getTimeMillis(PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getBoolean("internalTimeManagementEnabled", true));
	}
	public synchronized static long getTimeMillis(boolean internal) {
		if (internal)
			return getElapsedRealTimeOffset() + SystemClock.elapsedRealtime();
		else
			return System.currentTimeMillis();
	}
	public synchronized static long getCurrentTimeOffset() {
		if (currentTimeOffset == null) {
			currentTimeOffset = MyApplication.appContext.getSharedPreferences("timePrefs", Context.MODE_PRIVATE).getLong("currentTimeOffset", 0L);
		}
		return currentTimeOffset;
	}
	
	public synchronized static long getElapsedRealTimeOffset() {
		if (elapsedRealTimeOffset == null) {
			// On the first read in a process, the offset is rebuilt from the device clock plus the
			// stored server difference, replacing the saved value; commit is synchronous, so the
			// read below returns the new value.
			computeElapsedRealTimeOffset();
			
			elapsedRealTimeOffset = MyApplication.appContext.getSharedPreferences("timePrefs", Context.MODE_PRIVATE).getLong("elapsedRealTimeOffset", 0L);
		}
		
		return elapsedRealTimeOffset;
	}
	
	public synchronized static void computeElapsedRealTimeOffset() {
		final long now = System.currentTimeMillis();
		final long nowRealTime = SystemClock.elapsedRealtime();
		
		final SharedPreferences.Editor prefsEditor = MyApplication.appContext.getSharedPreferences("timePrefs", Context.MODE_PRIVATE).edit();
		
		// a device clock earlier than this moment is not trusted
		if (now < 1785535200000L) {
			statusOk = false;
			prefsEditor.putBoolean("statusOk", statusOk);
		}
		
		final long currentTimeOffset = getCurrentTimeOffset();
		// Example: a stored difference of 2000, a device clock of 1800000000000 and an elapsed
		// realtime of 60000 give 1799999942000, so getTimeMillis(true) then returns 1800000002000,
		// the device time shifted by 2000.
		elapsedRealTimeOffset = currentTimeOffset + now - nowRealTime;
		
		prefsEditor.putLong("elapsedRealTimeOffset", elapsedRealTimeOffset);
		prefsEditor.commit();
	}
	
	public synchronized static boolean isStatusOk() {
		if (statusOk == null) {
			statusOk = MyApplication.appContext.getSharedPreferences("timePrefs", Context.MODE_PRIVATE).getBoolean("statusOk", false);
		}
		return statusOk;
	}
	
	public synchronized static boolean isSyncExpired() {
		return lastSyncElapsedRealTime == -(long)1 || SystemClock.elapsedRealtime() - lastSyncElapsedRealTime > 10800000L;	// 3 hours = 10800000 ms
	}
	
	public synchronized static void setServerTime(long serverTimeCurrent) {
		// Zero is treated as no server time and leaves all state unchanged.
		if (serverTimeCurrent == 0L)
			return;
		
		final long localTime = System.currentTimeMillis();
		lastSyncElapsedRealTime = SystemClock.elapsedRealtime();
		
		elapsedRealTimeOffset = serverTimeCurrent - lastSyncElapsedRealTime;
		currentTimeOffset = serverTimeCurrent - localTime;
		
		statusOk = true;
		
		final SharedPreferences.Editor prefsEditor = MyApplication.appContext.getSharedPreferences("timePrefs", Context.MODE_PRIVATE).edit();
		prefsEditor.putLong("elapsedRealTimeOffset", elapsedRealTimeOffset);
		prefsEditor.putLong("currentTimeOffset", currentTimeOffset);
		prefsEditor.putBoolean("statusOk", statusOk);
		prefsEditor.commit();
	}
	
	public synchronized static void resetSync() {
		lastSyncElapsedRealTime = -(long)1;
	}
}
