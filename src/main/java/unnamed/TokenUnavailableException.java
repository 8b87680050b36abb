package unnamed;

/** Thrown by AuthStatics.fetchAuthToken: No token could be obtained (server or transfer error). */
public final class TokenUnavailableException extends Exception {
}
