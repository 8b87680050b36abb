/*
 * Two-value enum whose ordinals are 0 for DEFAULT and 1 for LEFTOVER_MATERIALS.
 */
package unnamed;

public enum MaterialKind {
    DEFAULT,
    LEFTOVER_MATERIALS
}
