package unnamed;

/**
 * One comparison of ItemComparator for the contacts, orders, order groups, production orders and
 * articles lists. compare matches keys by ordinal: state order, code, production order priority,
 * user priority.
 */
public enum ListSortKey {
    ITEM_STATE_SORTING,
    ITEM_CODE,
    PRODUCTION_ORDER_PRIORITY,
    USER_PRIORITY
}
