/*
 * Wraps a NetworkRequest so that holders compare, hash and print by the wrapped request, and a
 * null request is allowed. equals uses ObjectsCompat.equals, so two holders wrapping null are
 * equal and both hash to 0, which keeps equals and hashCode consistent for use as map keys.
 */
package unnamed;

import android.net.NetworkRequest;

import androidx.core.util.ObjectsCompat;
import androidx.work.Logger;

public final class NetworkRequestHolder {

    /**
     * The log tag gets WorkManager's Logger prefix.
     */
    public final static String TAG = Logger.tagWithPrefix("NetworkRequestCompat");

    public final NetworkRequest request;

    public NetworkRequestHolder(NetworkRequest request) {
        this.request = request;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof NetworkRequestHolder) {
            NetworkRequestHolder otherRequest = (NetworkRequestHolder) other;
            return ObjectsCompat.equals(request, otherRequest.request);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return request == null ? 0 : request.hashCode();
    }

    @Override
    public String toString() {
        return "NetworkRequestCompat(wrapped=" + request + ")";
    }

}
