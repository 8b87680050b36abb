package unnamed;

/**
 * The camera could not be opened or queried.
 */
public final class CameraOpenException extends Exception {
    public CameraOpenException() {
        super("Camera not available");
    }
}
