/*
 * Runs one request over a client connection and reports the outcome into a TaskSource. In runTask,
 * a DeadObjectException escapes unchanged to the caller, other remote failures become a Status
 * handled by onStatus, and runtime failures go straight to the listener. onResult records the
 * pending flag for the listener in the header's map and queues a direct completion callback on the
 * listener's task. The constructor rejects requests that are marked to auto-resolve.
 */
package unnamed;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import java.util.Map;

public final class FeatureWriteCall extends ApiMethodCall {
  public final QualityValueInfo request;
  public final TaskSource listener;
  public final EdgeTreatment features;
  
  public FeatureWriteCall(QualityValueInfo request, TaskSource listener, EdgeTreatment features) {
    super(2);
    this.listener = listener;
    this.request = request;
    this.features = features;
    // Construction fails for auto-resolving requests: if AppLog.fail returns, throw null raises a
    // NullPointerException.
    if (request.autoResolve) {
      AppLog.fail("Best-effort write calls cannot pass methods that should auto-resolve missing features.");
      throw null;
    }
  }

  @Override
  public final void onStatus(Status status) {
    StatusException exception;
    // A status with d set produces the resolvable subclass, so listeners can tell the two cases
    // apart by type.
    if (status.d != null) {
      exception = new ResolvableStatusException(status);
    } else {
      exception = new StatusException(status);
    }

    this.listener.setException(exception);
  }

  @Override
  public final void onException(RuntimeException exception) {
    this.listener.setException(exception);
  }

  @Override
  public final void onResult(ActivityInProgressHeader header, boolean pending) {
    Boolean value = pending;
    ((Map) header.pendingSources).put(this.listener, value);
    PendingTask task = this.listener.task;
    TypedHolder callback = new TypedHolder(header, this.listener);
    CallbackExecutor executor = CallbackExecutors.direct;
    CompletionEntry entry = new CompletionEntry(executor, callback);
    // The entry is queued before notifyIfComplete is called, so that call already sees it.
    task.listenerQueue.enqueue(entry);
    task.notifyIfComplete();
  }

  @Override
  public final void runTask(ClientConnection connection) {
    TaskSource source = this.listener;
    try {
      this.request.execute(connection.client, source);
    } catch (DeadObjectException e) {
      throw rethrow(e);
    } catch (RemoteException e) {
      this.onStatus(StatusUtil.fromRemoteException(e));
    } catch (RuntimeException e) {
      source.setException(e);
    }
  }

  @Override
  public final boolean shouldAutoResolve(ClientConnection connection) {
    return this.request.autoResolve;
  }

  @Override
  public final ApiFeature[] getFeatures(ClientConnection connection) {
    return (ApiFeature[]) this.request.features;
  }

  // Passes the checked exception on to the caller without wrapping it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // Generic types are erased at runtime, so this cast checks nothing and the original throwable
    // is thrown as it is; the method never returns normally.
    throw (T) thrown;
  }
}
