/*
 * Holds a main-thread handler slot, a lock object and a fixed pool of four disk I/O threads. It
 * also provides a factory for async handlers.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HandlerCompat extends ClassHolder {
   /**
    * The field is volatile, so a handler written by one thread is seen by the others.
    */
   public volatile Handler mainHandler;
   public final Object lock = new Object();
   /**
    * The pool's threads come from IoThreadFactory, and at most four tasks run at once.
    */
   public final ExecutorService diskIO = Executors.newFixedThreadPool(4, new IoThreadFactory());

   public static Handler createHandler(Looper looper) {
      // From API 28 the public path is used; earlier versions use reflection.
      if (Build.VERSION.SDK_INT >= 28) {
         return ProcessNameUtil.createMainHandler(looper);
      } else {
         try {
            // async Handler constructor is hidden before API 28
            return (Handler)Handler.class
               .getDeclaredConstructor(Looper.class, Handler.Callback.class, boolean.class)
               .newInstance(looper, null, true);
         } catch (IllegalAccessException e) {
            // Each reflection failure falls back to an ordinary synchronous Handler on the same
            // looper.
            return new Handler(looper);
         } catch (InstantiationException e) {
            return new Handler(looper);
         } catch (NoSuchMethodException e) {
            return new Handler(looper);
         } catch (InvocationTargetException e) {
            return new Handler(looper);
         }
      }
   }
}
