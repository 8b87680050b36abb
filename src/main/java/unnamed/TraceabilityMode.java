package unnamed;

/** How a picking list component is taken from stock (picked by hand or moved automatically). */
public enum TraceabilityMode {
    NOT_STOCKABLE, AUTOMATIC_WITHOUT_TRACEABILITY, AUTOMATIC_WITH_LOT_TRACEABILITY,
    AUTOMATIC_WITH_SERIAL_NUMBER_TRACEABILITY, MANUAL_WITHOUT_TRACEABILITY, MANUAL_WITH_LOT_TRACEABILITY,
    MANUAL_WITH_SERIAL_NUMBER_TRACEABILITY;

    /** Only manual modes take quantities typed in the picking list. */
    public boolean isPickable() {
        return this == MANUAL_WITHOUT_TRACEABILITY || this == MANUAL_WITH_LOT_TRACEABILITY
                || this == MANUAL_WITH_SERIAL_NUMBER_TRACEABILITY;
    }
}
