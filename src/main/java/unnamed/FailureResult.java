/*
 * Holds the cause of a failed outcome and prints it as FAILURE with that cause's message.
 */
package unnamed;

public final class FailureResult extends ContinuationSupport {

    public final Throwable cause;

    public FailureResult(Throwable th) {
        super(0);
        this.cause = th;
    }

    @Override
    public final String toString() {
        // A cause without a message prints as FAILURE (null).
        return "FAILURE (" + this.cause.getMessage() + ")";
    }
}
