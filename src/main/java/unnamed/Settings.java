/*
 * Fixed sets of allowed values: codes 0 to 2, and interval choices from 1 to 60.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public abstract class Settings {
    static {
        DebugLog.makeLogTag("Settings");
    }

    public static final HashSet allowedCodes = new HashSet(
            Arrays.asList(0, 1, 2)
    );
    public static final HashSet allowedIntervals = new HashSet(
            Arrays.asList(1, 5, 10, 15, 20, 30, 60)
    );

    /**
     * Same set object as allowedIntervals, not a copy.
     */
    public static final HashSet sharedIntervals = allowedIntervals;
}
