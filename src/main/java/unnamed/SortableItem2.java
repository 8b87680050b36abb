/*
 * Orders items as follows. Pinned items come first. Among the rest, two sortable items compare by
 * sortName, and a sortable item sorts after a non-sortable one. Two non-sortable items compare by
 * category, then secondaryKey, then primaryKey.
 */
package unnamed;

public final class SortableItem2 implements Comparable {
    public final boolean sortable;
    public boolean pinned;
    public String label;
    public String subtitle;
    public String description;
    public String category;
    public String primaryKey;
    public String secondaryKey;
    public String sortName;
    public int sortOrder;
    public boolean hidden;

    public SortableItem2(boolean sortable) {
        this.sortable = sortable;
    }

    /**
     * The string fields used in a comparison must be non-null, or compareTo throws
     * NullPointerException.
     */
    @Override
    public int compareTo(Object o) {
        SortableItem2 other = (SortableItem2) o;
        if (this.pinned != other.pinned) {
            return this.pinned ? -1 : 1;
        } else if (this.sortable && other.sortable) {
            return this.sortName.compareTo(other.sortName);
        } else if (this.sortable || other.sortable) {
            // Example: a sortable item compared with a non-sortable one returns 1.
            return this.sortable ? 1 : -1;
        } else if (this.category.equals(other.category)) {
            if (this.secondaryKey.equals(other.secondaryKey)) {
                return this.primaryKey.compareTo(other.primaryKey);
            }
            return this.secondaryKey.compareTo(other.secondaryKey);
        } else {
            return this.category.compareTo(other.category);
        }
    }
}
