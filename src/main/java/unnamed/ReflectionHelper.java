/*
 * Static holder for a reflection-checked flag, a cached Method and whether SDK_INT is at least 27.
 */
package unnamed;

import android.os.Build;

import java.lang.reflect.Method;

public abstract class ReflectionHelper {
    public static boolean reflectionChecked;
    public static final boolean IS_API_27_OR_LATER = Build.VERSION.SDK_INT >= 27;
    public static Method hiddenMethod;
}
