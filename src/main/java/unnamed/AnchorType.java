/*
 * Names eight anchor kinds: unknown, two dimensions, four edges and baseline.
 */
package unnamed;

public enum AnchorType {
    UNKNOWN,
    HORIZONTAL_DIMENSION,
    VERTICAL_DIMENSION,
    LEFT,
    RIGHT,
    TOP,
    BOTTOM,
    BASELINE
}
