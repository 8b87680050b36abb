package unnamed;

/** Row of the order groups list: its kind, the group, and its state order (lower first). */
public final class OrderGroupRow {
    public GroupingMode kind;
    public OrderGroupInfo info;
    public int sortIndex;
}
