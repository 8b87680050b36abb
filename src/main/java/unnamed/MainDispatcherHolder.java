/*
 * Builds the main-thread coroutine dispatcher once, during static initialization. A single
 * MainDispatcherFactory is wrapped in an iterator and walked; the first element is kept and any
 * later ones are only visited. If no factory is found or the main Looper is missing, a diagnostic
 * is logged and mainDispatcher stays null; otherwise it becomes a HandlerContext over a handler
 * for the main Looper.
 */
package unnamed;

import android.os.Looper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

public abstract class MainDispatcherHolder {
    /**
     * Null when no dispatcher could be created, so readers must check it.
     */
    public static final HandlerContext mainDispatcher;

    static {
        Object next = null;
        HandlerContext dispatcher = null;
        String val = null;
        try {
            val = System.getProperty("kotlinx.coroutines.fast.service.loader");
        } catch (SecurityException e) {
        }
        if (val != null) {
            Boolean.parseBoolean(val);
        }
        Iterator it;
        try {
            it = Arrays.asList(new MainDispatcherFactory()).iterator();
        } catch (Throwable e) {
            // A failure while building the factory list surfaces as ServiceConfigurationError
            // during class initialization.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
        it.getClass();
        Iterator itr = ((Iterable) IterableUtils.toIterable(new LazyIterable(new IteratorWrapper(it)))).iterator();
        if (itr.hasNext()) {
            next = itr.next();
            if (itr.hasNext()) {
                ((MainDispatcherFactory)next).getClass();
                do {
                    ((MainDispatcherFactory) itr.next()).getClass();
                } while (itr.hasNext());
            }
        }
        if (((MainDispatcherFactory) next) == null) {
            Diagnostics.log("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
        } else {
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper == null) {
                Diagnostics.log("The main looper is not available");
            } else {
                dispatcher = new HandlerContext(MainThreadHandlers.createMainHandler(mainLooper), false);
            }
        }
        mainDispatcher = dispatcher;
    }

}
