/*
 * Selectable item shown as its name, or DisplayDefaults.EMPTY when name is null, followed by "
 * (description)" when a description is present, e.g. "Red (primary)". Equality and hashing use
 * only id, so two items with the same id match regardless of name or selection.
 */
package unnamed;

import java.util.Objects;

public final class LabeledItem implements DisplayValue {
    public int id;
    public String name;
    public String description;
    public boolean selected;

    @Override
    public String getDisplayText() {
        StringBuilder sb = new StringBuilder();

        sb.append((name==null)?DisplayDefaults.EMPTY:name);
        if(description!=null) {
            sb.append(" (" + description + ")");
        }
        return sb.toString();
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LabeledItem item = (LabeledItem) o;
        return id == item.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
