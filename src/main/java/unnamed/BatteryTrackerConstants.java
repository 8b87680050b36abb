/*
 * Supplies one shared log tag, built by WorkManager's Logger.tagWithPrefix.
 */
package unnamed;

public abstract class BatteryTrackerConstants {

    public static final String TAG = androidx.work.Logger.tagWithPrefix ("BatteryChrgTracker");
}
