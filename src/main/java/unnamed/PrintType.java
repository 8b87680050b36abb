/*
 * Lists two print kinds: DEFAULT and LEFTOVER_MATERIALS.
 */
package unnamed;

public enum PrintType {
    DEFAULT,
    LEFTOVER_MATERIALS;
}
