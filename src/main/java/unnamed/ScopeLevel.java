/*
 * Two scope settings, FULL and MINIMUM, with no other data attached.
 */
package unnamed;

public enum ScopeLevel {
    FULL,
    MINIMUM
}
