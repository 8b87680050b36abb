package unnamed;

/** One row of StoriaEditDialog. */
public final class HistoryEntry {
    public final EditRowType rowType;

    public HistoryEntry(EditRowType rowType) {
        this.rowType = rowType;
    }
}
