package unnamed;

/**
 * A ticket field value that knows the text to show for itself.
 */
public interface DisplayValue {
    String getDisplayText();
}
