/*
 * The three item ordering choices: default, user priorities or production order priorities.
 */
package unnamed;

public enum ItemSortMode {

    DEFAULT,
    USER_PRIORITIES,
    PRODUCTION_ORDER_PRIORITIES

}
