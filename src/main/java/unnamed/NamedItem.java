/*
 * Selectable labelled entry whose string form is its label, unselected by default.
 */
package unnamed;

public final class NamedItem {
    public int index;
    public String label;
    public boolean selected = false;

    @Override
    public final String toString() {
        return this.label;
    }
}
