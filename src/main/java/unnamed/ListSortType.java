package unnamed;

/**
 * How a work list is ordered (ItemComparator's set*SortKeys): by state then code, by the user's
 * priority, or by production order priority. The setters dispatch on the ordinal.
 */
public enum ListSortType {
    DEFAULT,
    USER_PRIORITIES,
    PRODUCTION_ORDER_PRIORITIES
}
