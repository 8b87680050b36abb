package unnamed;

/** One row of an equipment list; item is set for EQUIPMENT rows, lot for SERIAL rows. */
public final class EquipmentRow {
    public final EquipmentRowType type;
    public EquipmentItem item;
    public EquipmentLot lot;

    public EquipmentRow(EquipmentRowType type) {
        this.type = type;
    }
}
