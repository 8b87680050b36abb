/*
 * Four item ordering choices; the enum itself carries no sorting logic.
 */
package unnamed;

public enum SortMode {
    ITEM_STATE_SORTING,
    ITEM_CODE,
    USER_PRIORITY,
    PRODUCTION_ORDER_PRIORITY
}
