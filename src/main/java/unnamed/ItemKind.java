/*
 * Two-valued enum distinguishing TYPOLOGY from TYPE, with no extra state.
 */
package unnamed;

public enum ItemKind {
    TYPOLOGY,
    TYPE;

    private ItemKind() {
    }
}
