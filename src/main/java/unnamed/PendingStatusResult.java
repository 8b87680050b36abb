/*
 * A pending result created without an API client. On failure, createFailedResult returns the
 * supplied Status itself as the result.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public final class PendingStatusResult extends BasePendingResult {
    public PendingStatusResult() {
        super((com.google.android.gms.common.api.GoogleApiClient) null);
    }

    @Override
    public final Status createFailedResult(Status status) {
        return status;
    }
}
