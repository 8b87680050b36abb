/*
 * Mutable record for one task entry; the boxed parentId and count may be null, and children starts
 * as an empty list.
 */
package unnamed;

import java.util.ArrayList;

public final class TaskEntry {
    public TaskEntryType type;
    public Integer parentId;
    public int sortOrder;
    public boolean visible;
    public String label;
    public String description;
    public boolean required;
    public String notes;
    public Integer count;
    public TaskEntryStatus status;
    public String reference;
    public final ArrayList children = new ArrayList<>();
}
