/*
 * Unchecked exception that carries a message, a cause, or both, passed straight to
 * RuntimeException.
 */
package unnamed;

public class AppException extends RuntimeException {
    public AppException(Throwable source) {
        super(source);
    }

    public AppException(String message) {
        super(message);
    }

    public AppException(String message, Throwable th) {
        super(message, th);
    }
}
