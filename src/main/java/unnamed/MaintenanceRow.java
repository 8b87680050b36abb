package unnamed;

/** A row of the maintenance list: its kind and the item or maintenance it shows. */
public final class MaintenanceRow {
    public final MaintenanceRowType type;
    public MaintainedItem item;
    public MaintenanceForItem maintenance;

    public MaintenanceRow(MaintenanceRowType type) {
        this.type = type;
    }
}
