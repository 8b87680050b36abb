/*
 * Serializable value holding a code, a level and an active flag, built either from raw values or
 * from a SortableItem2; two items are equal exactly when their codes are equal, whatever their
 * level or active flag.
 */
package unnamed;

import java.io.Serializable;
import java.util.Objects;

public final class ActualActivityItem implements Serializable {
    public final int level;
    public final String code;
    public final boolean active;

    /**
     * The arguments are crossed over by name: item becomes code and type becomes level.
     */
    public ActualActivityItem(String item, int type, boolean active) {
        this.level = type;
        this.code = item;
        this.active = active;
    }

    public ActualActivityItem(SortableItem2 item) {
        this.code = item.label;
        this.active = item.sortable;
        this.level = item.sortOrder;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ActualActivityItem key = (ActualActivityItem) o;
        // Two null codes count as equal; hashCode below also uses code alone, so equal items
        // always hash alike.
        return Objects.equals(code, key.code);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(code);
    }

}
