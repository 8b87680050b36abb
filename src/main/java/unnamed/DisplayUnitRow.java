package unnamed;

/** A row of the display unit choice. */
public final class DisplayUnitRow {
    public DisplayUnitRowType type;
    public UnitItem unit;
}
