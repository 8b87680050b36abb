/*
 * Packs a target and two arguments into a Callable whose call() branches on an int kind: kind 0
 * submits work to an executor, and any other kind reads a work database. Each branch casts the
 * Object fields to the types it expects, so a kind paired with mismatched arguments fails with
 * ClassCastException at call time.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class DispatchCallable implements Callable {
    public final int kind;
    public final Object target;
    public final Object firstArg;
    public final Object secondArg;

    public DispatchCallable(Object target, Object firstArg, Object secondArg, int kind) {
        this.kind = kind;
        this.target = target;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final Object call() {
        Object result;
        int kind = this.kind;
        Object secondArg = this.secondArg;
        Object firstArg = this.firstArg;
        Object target = this.target;

        switch (kind) {
            case 0:
            	final TaskExecutor tExecutor = (TaskExecutor) target;
                Callable callable = (Callable) firstArg;
                PreferenceChangeListener preferenceToLiveDataConverter = (PreferenceChangeListener) secondArg;
                result = tExecutor.executor.submit(new TaskRunnable(callable, 6, preferenceToLiveDataConverter));
                break;
            default:
            	final ObserverRegistry observerRegistry = (ObserverRegistry) target;
            	ArrayList arrayList = (ArrayList) firstArg;
            	String id = (String) secondArg;
            	WorkDatabase workDatabase = observerRegistry.database;
            	// Appends into the caller's list as a side effect; the returned value comes
            	// separately from the next line, using the same id.
            	arrayList.addAll(workDatabase.v().e(id));
            	result = workDatabase.u().j(id);
                break;
        }
        return result;
    }
}
