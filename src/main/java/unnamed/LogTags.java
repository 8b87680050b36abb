package unnamed;

public abstract class LogTags
{
	/**
	 * Log tag built once, when the class loads.
	 */
	public static final String TAG = LogTagFactory.createTag("BatteryNotLowTracker");
}
