/*
 * Reads kiosk state. queryExitFlag asks a content provider whether a flag permits exit, and
 * isLockTaskActive checks the system lock-task mode in the way the running platform level allows.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import it.mimedex.iriday.MyApplication;

public abstract class KioskUtils
{
	public static final int DEFAULT_FLAG = 0;

	static
	{
		DebugLog.makeLogTag("AndroidKiosk");
	}

	/**
	 * Asks the kiosk provider whether the given flag allows exiting.
	 */
	public static boolean queryExitFlag(String flag)
	{
		// Null or empty flags return false without querying.
		if (TextUtils.isEmpty(flag))
			return false;

		boolean isExitFlag = false;

		ContentResolver cr = MyApplication.appContext.getContentResolver();
		Cursor c = null;
		final KioskEndpoint androidKiosk = KioskEndpoint.EXIT;
		try
		{
			final Uri exitUri = androidKiosk.getUri();
			c = cr.query(exitUri, null, null, new String[] { flag },
					null);
			// Only the first row's first column matters, and only the value 1 gives true.
			if (c != null && c.moveToNext())
			{
				final int isExit = c.getInt(0);
				if (isExit == 1)
				{
					isExitFlag = true;
				}
			}
		} finally
		{
			// Closed in finally, so the cursor is released even when the query or the read throws.
			if (c != null)
				c.close();
		}

		return isExitFlag;
	}
	
	public static boolean isLockTaskActive()
	{
		final ActivityManager am = (ActivityManager)MyApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE);
		
		// From API 23, only the fully locked state counts, so pinned mode returns false. API 21
		// and 22 use the older boolean check, and earlier levels always report false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return am.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_LOCKED;
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			return am.isInLockTaskMode();
		
		return false; 	
	}
	
}
