/*
 * Alert severities, where IsEnabled returns false only for NONE.
 */
package unnamed;

public enum AlertLevel {
    NONE,
    WARNING,
    BLOCK;

    public boolean IsEnabled() {
        return this != NONE;
    }
}
