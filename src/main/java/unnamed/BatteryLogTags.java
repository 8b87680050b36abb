/*
 * Log tag for battery charge tracking, built once at class load.
 */
package unnamed;

public abstract class BatteryLogTags {
    public static final String TAG = LogTagFactory.createTag("BatteryChrgTracker");
}
