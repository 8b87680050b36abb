/*
 * Adds a fixed selectable flag to a NamedEnum built from a prefix, an index and a value.
 */
package unnamed;

public final class NamedChoice extends NamedEnum {
    public final boolean selectable;

    public NamedChoice(String prefix, int index, String value, boolean selectable) {
        super(prefix, index, value);
        this.selectable = selectable;
    }
}
