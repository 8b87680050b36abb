/*
 * Runs one pending API call against a connected client and reports failures into that pending
 * result. doExecute invokes the call on the connection's client: remote errors become a failed
 * Status, and runtime errors go through notifyException. trackResult records the call in the map
 * held by a PairHolder. It then either drops that entry at once, if the result is already ready,
 * or queues a ResultRemovalListener on the result.
 */
package unnamed;

import android.os.DeadObjectException;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.Map;

public final class ApiCallRunner extends ApiCallBase {
    public final PendingApiCall pendingResult;

    public ApiCallRunner(PendingApiCall pendingResult) {
        super(2);
        this.pendingResult = pendingResult;
    }

    @Override
    public final void notifyFailure(Status status) {
        // setFailedResult may throw IllegalStateException; it is only logged, so reporting a
        // failure does not throw back into the caller.
        try {
            this.pendingResult.setFailedResult(status);
        } catch (IllegalStateException e) {
            Log.w("ApiCallRunner", "Exception reporting failure", e);
        }
    }

    @Override
    public final void notifyException(Exception e) {
        // The message joins the exception's simple class name and its localized message, e.g. an
        // IOException with message "closed" gives "IOException: closed".
        Status status = new Status(10, StringUtils2.concat(e.getClass().getSimpleName(), ": ", e.getLocalizedMessage()), null, null);
        try {
            this.pendingResult.setFailedResult(status);
        } catch (IllegalStateException e2) {
            Log.w("ApiCallRunner", "Exception reporting failure", e2);
        }
    }

    @Override
    public final void doExecute(ClientConnection connection) throws DeadObjectException {
        try {
            PendingApiCall call = this.pendingResult;
            ServiceClient serviceClient = connection.client;
            try {
                call.run(serviceClient);
            } catch (DeadObjectException e) {
                call.setFailedResult(new Status(8, e.getLocalizedMessage(), null, null));
                // Rethrown after the failure is recorded, so the caller still learns that the
                // connection died; a plain RemoteException is absorbed once recorded.
                throw e;
            } catch (RemoteException e2) {
                call.setFailedResult(new Status(8, e2.getLocalizedMessage(), null, null));
            }
        } catch (RuntimeException e3) {
            notifyException(e3);
        }
    }

    @Override
    public final void trackResult(PairHolder holder, boolean flag) {
        PendingApiCall call = this.pendingResult;
        ((Map) holder.first).put(call, Boolean.valueOf(flag));
        ResultRemovalListener listener = new ResultRemovalListener(holder, call);
        BasePendingResult basePendingResult = call;
        // The readiness check and the listener registration both run while holding the result's
        // lock object a. A ready result loses its map entry immediately; otherwise the listener is
        // added to the result's list c.
        synchronized (basePendingResult.a) {
            if (basePendingResult.isReady()) {
                ((Map) holder.first).remove(call);
            } else {
                basePendingResult.c.add(listener);
            }
        }
    }
}
