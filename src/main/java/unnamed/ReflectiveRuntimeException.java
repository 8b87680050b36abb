/*
 * Unchecked exception for reflection failures, built either from a message alone or with the
 * original ReflectiveOperationException as its cause.
 */
package unnamed;

public final class ReflectiveRuntimeException extends RuntimeException {

    public ReflectiveRuntimeException(String message) {
        super(message);
    }

    public ReflectiveRuntimeException(String message, ReflectiveOperationException cause) {
        super(message, cause);
    }

}
