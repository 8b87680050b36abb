package unnamed;

/** The quantity warning of the pieces dialog; skip tells whether it was raised by a skip. */
public final class QuantityMessage {
    public String message;
    public boolean blocking;
    public boolean skip;
}
