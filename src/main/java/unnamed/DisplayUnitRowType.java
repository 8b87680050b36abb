package unnamed;

/** Rows of the display unit choice of a shipment check. */
public enum DisplayUnitRowType {
    DISPLAY_UNIT
}
