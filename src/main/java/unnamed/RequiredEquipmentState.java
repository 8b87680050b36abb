package unnamed;

/** The required-equipment dialog's list, kept across dialog rebuilds and read by its adapter. */
public final class RequiredEquipmentState {
    public EquipmentData data = new EquipmentData();
}
