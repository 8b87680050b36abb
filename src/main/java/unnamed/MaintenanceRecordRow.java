package unnamed;

/** A row of the record dialog; for a maintenance: maintenanceForItemId, type code, description. */
public final class MaintenanceRecordRow {
    public MaintenanceRecordRowType type;
    public int id;
    public String code;
    public String description;

    public MaintenanceRecordRow(MaintenanceRecordRowType type) {
        this.type = type;
    }
}
