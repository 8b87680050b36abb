/*
 * Enum of three sort modes for parts; the constants carry no fields or methods.
 */
package unnamed;

public enum PartSortMode {
    DEFAULT,
    USER_PRIORITIES,
    PRODUCTION_ORDER_PRIORITIES
}
