package unnamed;

/** A maintenance type: code and description in the device locale. */
public final class MaintenanceType {
    public String code;
    public String description;
}
