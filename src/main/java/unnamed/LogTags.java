/*
 * Holds one shared WorkManager log tag built with Logger.tagWithPrefix.
 */
package unnamed;

import androidx.work.Logger;

public abstract class LogTags
{
	public static final String TAG = Logger.tagWithPrefix("BatteryNotLowTracker");
}
