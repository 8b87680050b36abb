package unnamed;

/** Thrown by AuthStatics.fetchAuthToken: No network connection for the token request. */
public final class NoConnectionException extends Exception {
}
