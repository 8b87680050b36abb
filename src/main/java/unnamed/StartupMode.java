package unnamed;

/**
 * Three startup modes, declared as DISABLED, ON_FIRST_START and ON_EVERY_START.
 */
public enum StartupMode {
    DISABLED, ON_FIRST_START, ON_EVERY_START
}
