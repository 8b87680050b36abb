/*
 * Runnable that carries a task type and two untyped objects; run() casts the target and argument
 * to the types that task type expects and performs that one action. Types 0 to 13 each have a
 * case, and any other value falls to the default, which only passes cancellation from one future
 * to another. Several tasks lock a shared object so their check-then-act steps run as one unit
 * with respect to other code locking it.
 */
package unnamed;

import android.app.job.JobParameters;
import android.graphics.Typeface;
import android.os.StrictMode;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class TaskRunnable implements Runnable {
    // Selects which action run() performs on target and argument.
    public final int taskType;
    public final Object target;
    public final Object argument;

    /**
     * Arguments arrive as target, type, argument.
     */
    public TaskRunnable(Object obj, int i, Object obj2) {
        this.taskType = i;
        this.target = obj;
        this.argument = obj2;
    }

    /**
     * Under the holder's monitor, a null values list means results are not collected yet, so the
     * provider is queued in pendingProviders. Otherwise its value is fetched right away and
     * appended.
     */
    private final void enqueueOrComplete() {
        ResultHolder resultHolder = (ResultHolder) this.target;
        ValueProvider valueProvider = (ValueProvider) this.argument;
        synchronized (resultHolder) {
            if (resultHolder.values == null) {
                resultHolder.pendingProviders.add(valueProvider);
            } else {
                resultHolder.values.add(valueProvider.get());
            }
        }
    }

    /**
     * Under the worker's lock g, if h is set the result future receives a new RetryResult.
     * Otherwise the future is set to follow the inner result.
     */
    private final void completeWork() {
        ConstraintTrackingWorker constraintTrackingWorker = (ConstraintTrackingWorker) this.target;
        ListenableResult innerResult = (ListenableResult) this.argument;
        synchronized (constraintTrackingWorker.g) {
            if (constraintTrackingWorker.h) {
                SettableResultFuture settableFuture2 = constraintTrackingWorker.i;
                String str = LogTag.TAG;
                settableFuture2.set(new RetryResult());
            } else {
                constraintTrackingWorker.i.setFuture(innerResult);
            }
        }
    }

    /**
     * Holds the registry lock while each listener gets the observed value and false. The list size
     * is read once before the loop.
     */
    private final void notifyObservers() {
        ObserverRegistry observerRegistry = (ObserverRegistry) this.target;
        ObservedValue observedValue = (ObservedValue) this.argument;
        synchronized (observerRegistry.lock) {
            ArrayList listeners = observerRegistry.listeners;
            int size = listeners.size();
            int index = 0;
            while (index < size) {
                Object listener = listeners.get(index);
                index++;
                ((StateChangeListener) listener).onStateChanged(observedValue, false);
            }
        }
    }

    @Override
    public final void run() {
        int i = this.taskType;
        Object obj = this.target;
        Object obj2 = this.argument;
        switch (i) {
            case 0:
                ReleaseRunnable releaseRunnable = (ReleaseRunnable) obj;
                Runnable runnable = (Runnable) obj2;
                // The finally block makes release() run even when the wrapped runnable throws.
                try {
                    runnable.run();
                    return;
                } finally {
                    releaseRunnable.release();
                }
            case 1:
                SingleProvider singleProvider = (SingleProvider) obj;
                ValueProvider newProvider = (ValueProvider) obj2;
                // Only the first call finds delegate still NOT_PROVIDED. It takes and clears the
                // waiting handler and installs the provider under the lock, then calls the handler
                // outside it. Any later call reports an illegal state.
                if (singleProvider.delegate == SingleProvider.NOT_PROVIDED) {
                    DeferredHandler pendingHandler;
                    synchronized (singleProvider) {
                        pendingHandler = singleProvider.handler;
                        singleProvider.handler = null;
                        singleProvider.delegate = newProvider;
                    }
                    // The handler chain that waited for the provider receives it now.
                    pendingHandler.handle(newProvider);
                    return;
                }
                Diagnostics.illegalState("provide() can be called only once.");
                return;
            case 2:
                enqueueOrComplete();
                return;
            case 3:
                List<FilterBinding> bindings = (List) obj;
                FilterContext context = (FilterContext) obj2;
                for (FilterBinding binding : bindings) {
                    Object colorObject = context.value;
                    ItemFilter filter = binding.filter;
                    // A matching filter yields a new MatchedResult wrapping its result, and a
                    // non-match yields the shared UnmatchedResult.INSTANCE.
                    FilterResult result = filter.matches(colorObject) ? new MatchedResult(filter.result()) : UnmatchedResult.INSTANCE;
                    ResultConsumer resultConsumer = binding.consumer;
                    // getClass() throws NullPointerException for a null consumer before accept is
                    // reached.
                    resultConsumer.getClass();
                    resultConsumer.accept(result);
                }
                return;
            case 4:
                completeWork();
                return;
            case 5:
                ThreadConfig threadConfig = (ThreadConfig) obj;
                Runnable wrapped = (Runnable) obj2;
                // Priority and, when present, the StrictMode policy apply to the current thread
                // before the wrapped runnable runs. A null policy leaves the thread's existing
                // policy in place.
                android.os.Process.setThreadPriority(threadConfig.priority);
                StrictMode.ThreadPolicy mode = threadConfig.threadPolicy;
                if (mode != null) {
                    StrictMode.setThreadPolicy(mode);
                }
                wrapped.run();
                return;
            case 6:
                Callable callable = (Callable) obj;
                FutureCompleter completer = (FutureCompleter) obj2;
                try {
                    Object call = callable.call();
                    DelegateFuture completionSource = (DelegateFuture) completer.future;
                    // A null result is swapped for NULL_VALUE because the compare-and-set treats
                    // null as "not yet set". Without the swap a null result could not complete the
                    // future.
                    if (call == null) {
                        call = BaseFuture.NULL_VALUE;
                    }
                    // If the future already holds a value the swap fails and nothing more happens.
                    if (BaseFuture.ATOMIC_HELPER.casValue(completionSource, null, call)) {
                        BaseFuture.complete(completionSource);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    completer.setException(e);
                    return;
                }
            case 7:
                FirebaseMessaging messaging = (FirebaseMessaging) obj;
                ResultCompletionSource taskCompletionSource = (ResultCompletionSource) obj2;
                try {
                    // Success sets the task result, and any thrown exception is put on the task
                    // instead, so the task completes either way.
                    taskCompletionSource.setResult(messaging.a());
                    return;
                } catch (Exception e2) {
                    taskCompletionSource.task.setException(e2);
                    return;
                }
            case 8:
                ServiceTaskProvider connection = (ServiceTaskProvider) obj;
                ResultCompletionSource source = (ResultCompletionSource) obj2;
                try {
                    // Same pattern as the previous case: the loaded result, or the exception
                    // thrown while loading it, completes the task.
                    source.setResult(connection.loadResult());
                    return;
                } catch (Exception e3) {
                    source.task.setException(e3);
                    return;
                }
            case 9:
                JobInfoSchedulerService schedulerService = (JobInfoSchedulerService) obj;
                JobParameters params = (JobParameters) obj2;
                int i2 = JobInfoSchedulerService.b;
                schedulerService.a(params);
                return;
            case 10:
                notifyObservers();
                return;
            case 11:
                ((FontCallback) obj).applyTypeface((Typeface) obj2);
                return;
            case 12:
                // Forwards the event to the dispatcher's target, treated as an EventSink, together
                // with the value 3.
                EventDispatcher dispatcher = (EventDispatcher) obj;
                DispatchEvent event = (DispatchEvent) obj2;
                ((EventSink) dispatcher.target).dispatch(event, 3);
                return;
            case 13:
                CancelableTask cancelableTask = (CancelableTask) obj;
                SettableResultFuture resultFuture = (SettableResultFuture) obj2;
                // A source future that is already cancelled cancels the result future with
                // interruption allowed. Otherwise the source is started and the result future
                // follows it.
                if (!(cancelableTask.future.value instanceof CancelledState)) {
                    resultFuture.setFuture(cancelableTask.source.start());
                    return;
                } else {
                    resultFuture.cancel(true);
                    return;
                }
            default:
                FutureHolder futureHolder = (FutureHolder) obj;
                Cancellable cancellableOwner = (SettableResultFuture) obj2;
                // Only a cancelled holder future has an effect, cancelling the owner. In every
                // other state this case does nothing.
                if (futureHolder.future.value instanceof CancelledState) {
                    cancellableOwner.cancel(true);
                    return;
                }
                return;
        }
    }
}
