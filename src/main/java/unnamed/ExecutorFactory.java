/*
 * Creates, on each get() call, the object chosen by the type given at construction: an empty set,
 * the registrar's value, or a new Firebase-named thread pool. Types 2 and 3 wrap a new pool
 * together with the scheduled executor taken from the registrar, while type 4 is a single-thread
 * scheduler.
 */
package unnamed;

import android.os.StrictMode;

import com.google.firebase.concurrent.ExecutorsRegistrar;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class ExecutorFactory implements ValueProvider2 {

    public final int type;


    public ExecutorFactory(final int type) {
        this.type = type;
    }

    @Override
    public final Object get() {
        switch (this.type) {
            case 0: {
                return Collections.emptySet();
            }
            case 1: {
                return ExecutorsRegistrar.a();
            }
            case 2: {
                // Keeps at least two threads even on a single-core device; eight cores give eight
                // threads.
                int max = Math.max(2, Runtime.getRuntime().availableProcessors());
                // The policy detects every StrictMode violation and only logs it, and it is handed
                // to the thread factory.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog()
                        .build();
                ExecutorService service = Executors.newFixedThreadPool(max,
                        new NamedThreadFactory("Firebase Lite", 0, policy));
                return new ScheduledExecutorWrapper(service, (ScheduledExecutorService) ExecutorsRegistrar.d.get());
            }
            case 3: {
                ExecutorService service = Executors.newCachedThreadPool(
                        new NamedThreadFactory("Firebase Blocking", 11, null));
                return new ScheduledExecutorWrapper(service, (ScheduledExecutorService) ExecutorsRegistrar.d.get());
            }
            case 4: {
                return Executors.newSingleThreadScheduledExecutor(
                        new NamedThreadFactory("Firebase Scheduler", 0, null));
            }
            default: {
                // Any type outside 0 to 4 yields null.
                return null;
            }
        }
    }
}
