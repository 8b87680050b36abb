/*
 * Throwable that reports a failed attempt to finish a future; it carries a kind code and skips
 * capturing a stack trace.
 */
package unnamed;

public final class FinishFailureException extends Throwable {
    public final int kind;

    public FinishFailureException(int kind) {
        super("Failure occurred while trying to finish a future.");
        this.kind = kind;
    }

    private final synchronized Throwable skipStackTrace() {
        return this;
    }

    private final synchronized Throwable skipStackTraceFallback() {
        return this;
    }

    // No stack trace is recorded for this failure.
    @Override // java.lang.Throwable
    public final Throwable fillInStackTrace() {
        // Both kinds return this without calling the superclass method, so no frames are captured;
        // the kind only selects which helper runs.
        switch (this.kind) {
            case 0:
                skipStackTrace();
                return this;
            default:
                skipStackTraceFallback();
                return this;
        }
    }
}
