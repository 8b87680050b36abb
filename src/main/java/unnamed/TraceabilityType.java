/*
 * Enumerates how an item is stocked and traced. Each constant carries an order rank and a pickable
 * flag: the manual types have order 1 and are pickable, the automatic types have order 2 and are
 * not, and NOT_STOCKABLE has order 3.
 */
package unnamed;

public enum TraceabilityType {
    MANUAL_WITH_LOT_TRACEABILITY(1, true),
    MANUAL_WITH_SERIAL_NUMBER_TRACEABILITY(1, true),
    MANUAL_WITHOUT_TRACEABILITY(1, true),
    AUTOMATIC_WITHOUT_TRACEABILITY(2, false),
    AUTOMATIC_WITH_LOT_TRACEABILITY(2, false),
    AUTOMATIC_WITH_SERIAL_NUMBER_TRACEABILITY(2, false),
    NOT_STOCKABLE(3, false);

    /**
     * Constants in the same group share an order, so order ranks groups rather than identifying a
     * constant.
     */
    private int order;
    private boolean isPickable;

    TraceabilityType(int order, boolean isPickable) {
        this.order = order;
        this.isPickable = isPickable;
    }

    public int getOrder() {
        return this.order;
    }

    public boolean isPickable() {
        return this.isPickable;
    }
}
