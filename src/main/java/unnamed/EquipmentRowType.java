package unnamed;

/** Row kinds of the equipment lists: header, group rows (equipment / PPE), article rows, lot (serial) rows, none-in-stock row. */
public enum EquipmentRowType {
    HEADER, TYPE_EQUIPMENT, TYPE_PPE, EQUIPMENT, SERIAL, NO_EQUIPMENT_IN_STOCK
}
