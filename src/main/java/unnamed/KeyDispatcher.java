package unnamed;

/**
 * Rejects a URI the content provider cannot serve: throws UnsupportedOperationException whose
 * message is the given text followed by the URI.
 */
public abstract class KeyDispatcher {
    public static void reject(Object uri, String message) {
        throw new UnsupportedOperationException(message + uri);
    }
}
