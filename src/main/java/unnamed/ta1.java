/*
 * Class-load setup that fixes a at 0, then resolves two class names. When either lookup fails, a
 * fixed Kotlin coroutines class name is used in its place.
 */
package unnamed;

public abstract class ta1 {

    public static final int a;

    static {
        a = 0;
        Throwable exception = new Exception();
        String name = bv1.class.getSimpleName();
        // Index 0 of the new exception's stack trace gives the file and line of this initializer.
        StackTraceElement top = exception.getStackTrace()[0];
        new StackTraceElement("_COROUTINE.".concat(name), "_", top.getFileName(), top.getLineNumber());

        Object baseResult;
        // A failing lookup is wrapped in an o21 instead of being thrown; when p21.a reports it,
        // the fixed name replaces the result.
        try {
            baseResult = kc.class.getCanonicalName();
        } catch (Throwable e) {
            baseResult = new o21(e);
        }
        String base = (String) (p21.a(baseResult) != null ? "kotlin.coroutines.jvm.internal.BaseContinuationImpl"
                : baseResult);

        Object recoveryResult;
        try {
            recoveryResult = ta1.class.getCanonicalName();
        } catch (Throwable e) {
            recoveryResult = new o21(e);
        }
        String recovery = (String) (p21.a(recoveryResult) != null ? "kotlinx.coroutines.internal.StackTraceRecoveryKt"
                : recoveryResult);
    }

}
