/*
 * Wraps a non-null Throwable; DEFAULT wraps a FallbackThrowable built with 0.
 */
package unnamed;

public final class ErrorResult {
    public static final ErrorResult DEFAULT = new ErrorResult(new FallbackThrowable(0));

    public final Throwable exception;

    public ErrorResult(Throwable throwable) {
        boolean generateCauses = CancellableOwner.GENERATE_CAUSES;
        // getClass() throws NullPointerException on null, so a null throwable is rejected before
        // the field is set.
        throwable.getClass();
        this.exception = throwable;
    }
}
