/*
 * Three outcomes: the key is valid, or it matches another machine type, or another user.
 */
package unnamed;

public enum KeyMatchStatus {
    IS_VALID,
    HAS_OTHER_MACHINE_TYPE_MATCH,
    HAS_OTHER_USER_MATCH;
}
