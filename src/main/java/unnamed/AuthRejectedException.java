package unnamed;

/** Thrown by AuthStatics.fetchAuthToken: The server refused the device's client id (device not registered). */
public final class AuthRejectedException extends Exception {
}
