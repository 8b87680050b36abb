package unnamed;

/** A scanned value for a store movement field, kept until the screen is resumed. */
public final class PendingBarcode {
    public RequestType searchType;
    public String text;
}
