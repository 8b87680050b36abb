package unnamed;

/** A row of the picking list: a component, a lot header, a stock or a fixed row, by type. */
public final class PickingRow {
    public final PickingRowType type;
    public ComponentItem component;
    public StockLot lot;
    public RowQuantity stock;

    public PickingRow(PickingRowType type) {
        this.type = type;
    }
}
