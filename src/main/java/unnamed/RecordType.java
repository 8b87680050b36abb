package unnamed;

/** Kind of a shipment-check history event: a checked quantity, a rejection, or the check's completion. */
public enum RecordType {
    QUANTITY,
    REJECTED,
    COMPLETION
}
