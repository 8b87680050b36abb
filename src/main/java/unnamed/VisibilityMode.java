/*
 * Three visibility settings, from DISABLED at ordinal 0 to ENABLED_ALL at 2.
 */
package unnamed;

public enum VisibilityMode {
    DISABLED,
    ENABLED_ONLY_OWN,
    ENABLED_ALL
}
