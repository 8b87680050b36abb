/*
 * Declares two int-returning lookups keyed by a context and a string.
 */
package unnamed;

import android.content.Context;

public interface ApiAvailabilityChecker {
    int checkAvailability(Context context, String str, boolean z);

    int getErrorCode(Context context, String str);
}
