package unnamed;

/** A row of the shipment-check history list: its view type and event. */
public final class CheckHistoryRow {
    public final ViewType type;
    public RecordDetails details;

    public CheckHistoryRow(ViewType type) {
        this.type = type;
    }
}
