/*
 * Checked exception base that skips stack capture in fillInStackTrace. It also records whether the
 * Surefire test class path property is set.
 */
package unnamed;

public abstract class SkipStackException extends Exception {
    public static final StackTraceElement[] EMPTY_STACK;
    public static final boolean isTestRun;

    static {
        isTestRun = System.getProperty("surefire.test.class.path") != null;
        EMPTY_STACK = new StackTraceElement[0];
    }

    @Override
    public final synchronized Throwable fillInStackTrace() {
        return null;
    }
}
