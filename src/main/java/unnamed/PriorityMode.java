/*
 * Three priority modes in declared order, so DEFAULT has ordinal 0.
 */
package unnamed;

public enum PriorityMode {
    DEFAULT,
    USER_PRIORITIES,
    PRODUCTION_ORDER_PRIORITIES
}
