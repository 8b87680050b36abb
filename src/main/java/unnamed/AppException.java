package unnamed;

/**
 * Application exception with the three usual constructor forms.
 */
public final class AppException extends AppBaseException {
    public AppException(Exception source) {
        super(source);
    }

    public AppException(String message) {
        super(message);
    }

    public AppException(String message, Throwable th) {
        super(message, th);
    }
}
