/*
 * Four session actions; NULL is a constant, not a null reference.
 */
package unnamed;

public enum SessionAction {
    LOGIN,
    LOGOUT,
    SWITCH,
    NULL;
}
