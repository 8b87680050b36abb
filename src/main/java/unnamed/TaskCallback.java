/*
 * Base for API calls with a fixed status code; subclasses provide execution, failure reporting and
 * listener notification.
 */
package unnamed;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public abstract class TaskCallback {

    public final int statusCode;

    /**
     * Builds status 19 with the message "SimpleName: message"; a missing message becomes
     * "DeadObjectException: null", for example.
     */
    public static Status toStatus(RemoteException remoteException) {
        String message = new StringBuilder(remoteException.getClass().getSimpleName())
                .append(": ")
                .append(remoteException.getLocalizedMessage())
                .toString();
        return new Status(19, message, null, null);
    }

    public TaskCallback(int statusCode) {
        this.statusCode = statusCode;
    }

    public abstract void setFailedResult(Status status);

    public abstract void setFailure(Exception exc);

    public abstract void doExecute(ApiConnection connection) throws DeadObjectException;

    public abstract void notifyListener(CallbackWrapper callback, boolean flag);

}
