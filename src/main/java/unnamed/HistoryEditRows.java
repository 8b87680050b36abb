package unnamed;

import java.util.ArrayList;

/** The rows of StoriaEditDialog (the edited event, then a group's members) and the group's multiplied quantity. */
public final class HistoryEditRows {
    public final ArrayList<HistoryEntry> rows = new ArrayList<>();
    public String multipliedQuantity;
}
