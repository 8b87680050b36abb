package unnamed;

/**
 * Size in pixels the cover image is loaded at (the keypad's logo view); 0 means unknown.
 */
public final class PinValidator {
    public int width;
    public int height;

    public PinValidator(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
