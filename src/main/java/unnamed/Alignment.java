/*
 * Defines a fixed set of four alignment constants for callers to switch on.
 */
package unnamed;

public enum Alignment {
    NONE, START, END, CENTER
}
