package unnamed;

/** Row of the production orders list: its kind, the production order, and its state order (lower first). */
public final class ProductionOrderRow {
    public GroupingMode kind;
    public WorkRecord item;
    public int sortIndex;
}
