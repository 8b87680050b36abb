/*
 * Enum of four sort-key constants, declared in this ordinal order.
 */
package unnamed;

public enum ItemSortKey {
    ITEM_STATE_SORTING,
    ITEM_CODE,
    USER_PRIORITY,
    PRODUCTION_ORDER_PRIORITY
}
