/*
 * Holds only the log tag for this tracker, prefixed by WorkManager's Logger.
 */
package unnamed;

public abstract class StorageNotLowTracker {

    public static final String TAG = androidx.work.Logger.tagWithPrefix("StorageNotLowTracker");
}
