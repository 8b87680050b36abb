package unnamed;

/** Rows of the picking list; the ordinal is the adapter's view type. */
public enum PickingRowType {
    COMPONENT, LOT, MANUAL_MOVEMENTS, SERIAL_NUMBER, AUTOMATIC_MOVEMENTS, NO_STOCKS, NOT_STOCKABLE,
    COMPONENT_DIVIDER, ADD_RAW_MATERIAL, NO_ITEMS;

    /** The row type of a stock (store, lot) of a component in this mode. */
    public static PickingRowType getStockRowType(TraceabilityMode mode) {
        switch (mode) {
            case MANUAL_WITH_SERIAL_NUMBER_TRACEABILITY:
            case AUTOMATIC_WITH_SERIAL_NUMBER_TRACEABILITY:
                return SERIAL_NUMBER;
            case AUTOMATIC_WITHOUT_TRACEABILITY:
            case AUTOMATIC_WITH_LOT_TRACEABILITY:
                return AUTOMATIC_MOVEMENTS;
            default:
                return MANUAL_MOVEMENTS;
        }
    }
}
