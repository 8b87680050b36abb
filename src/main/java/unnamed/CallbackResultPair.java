/*
 * Immutable pairing of a callback wrapper with the pending result it belongs to.
 */
package unnamed;

import com.google.android.gms.common.api.internal.BasePendingResult;

public final class CallbackResultPair {
    public final CallbackWrapper callback;
    public final BasePendingResult result;

    public CallbackResultPair(CallbackWrapper callback, BasePendingResult result) {
        this.callback = callback;
        this.result = result;
    }
}
