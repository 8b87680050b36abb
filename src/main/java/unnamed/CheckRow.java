package unnamed;

/** A row of the shipment-check record dialog; entry is the document row of a DOCUMENT_ROW. */
public final class CheckRow {
    public final RecordRowType type;
    public PriceEntry entry;

    public CheckRow(RecordRowType type) {
        this.type = type;
    }
}
