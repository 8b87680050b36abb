/*
 * Enum with a single constant, MULTIPLIED_QUANTITY.
 */
package unnamed;

public enum QuantityType2 {
    MULTIPLIED_QUANTITY
}
