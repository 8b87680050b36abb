/*
 * Enum whose only constant is MULTIPLIED_QUANTITY.
 */
package unnamed;

public enum QuantityMode {
    MULTIPLIED_QUANTITY
}
