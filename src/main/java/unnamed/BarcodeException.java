package unnamed;

/**
 * A code could not be drawn; reason tells why.
 */
public final class BarcodeException extends Exception {
    public final BarcodeErrorType reason;

    public BarcodeException(BarcodeErrorType reason, String message) {
        super(message);
        this.reason = reason;
    }
}
