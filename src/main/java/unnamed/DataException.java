/*
 * Application exception for data errors; each constructor passes its message and cause straight to
 * AppException.
 */
package unnamed;

public final class DataException extends AppException {

    public DataException(final String message) {
        super(message);
    }

    public DataException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public DataException(final Throwable cause) {
        super(cause);
    }
}
