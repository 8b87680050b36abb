package unnamed;

/** A lot (serial number) of an equipment article and the store holding it. */
public final class EquipmentLot {
    public int id;
    public String code;
    public StoreBreadcrumb store;
}
