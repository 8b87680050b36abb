/*
 * Builds Handlers on a Looper whose messages are asynchronous, picking the mechanism by API level.
 * The class initializer runs this once for the main looper and wraps the handler in a
 * ClipboardHelper. If that throws, the Throwable is caught into a ThrowableHolder so class loading
 * itself does not fail.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.lang.reflect.Constructor;

public abstract class MainThreadHandlers {
    private static volatile Choreographer choreographer = null;

    static {
        Object obj;
        try {
            obj = new ClipboardHelper(createMainHandler(Looper.getMainLooper()), false);
        } catch (Throwable th) {
            obj = new ThrowableHolder(th);
        }
        // the result is null when the handler could not be created
        ClipboardHelper dispatchedContext = (ClipboardHelper) (obj instanceof ThrowableHolder ? null : obj);
    }

    public static final Handler createMainHandler(Looper looper) {
        try {
            Handler inlineKeywords;
            if (Build.VERSION.SDK_INT < 28) {
                Constructor<Handler> constructor;
                try {
                    // Below API 28 the three-argument constructor is looked up reflectively; true
                    // is passed as its async flag.
                    constructor = Handler.class.getDeclaredConstructor(new Class[]{Looper.class, Handler.Callback.class, Boolean.TYPE});
                } catch (NoSuchMethodException unused) {
                    // If that constructor is absent, a plain synchronous Handler is returned
                    // instead.
                    return new Handler(looper);
                }
                inlineKeywords = constructor.newInstance(new Object[]{looper, null, true});
            } else {
                // From API 28 on, the static factory createAsync is called through reflection with
                // a null receiver.
                inlineKeywords = (Handler) Handler.class.getDeclaredMethod("createAsync", new Class[]{Looper.class}).invoke(null, new Object[]{looper});
            }
            if (inlineKeywords != null) {
                return inlineKeywords;
            }
            throw new NullPointerException();
        } catch (Throwable th) {
            // Reflection and null failures leave unchecked, so callers need no throws clause.
            throw sneakyThrow(th);
        }
    }

    // rethrows checked reflection exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
