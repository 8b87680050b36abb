package unnamed;

/** Thrown by AuthStatics.fetchAuthToken: The token answer could not be read. */
public final class TokenParseException extends Exception {
}
