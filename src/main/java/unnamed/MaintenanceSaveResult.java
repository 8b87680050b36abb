package unnamed;

/** Outcome of saving a maintenance record: saved (or refused) and whether anything changed. */
public final class MaintenanceSaveResult {
    public final boolean success;
    public final boolean changed;

    public MaintenanceSaveResult(boolean success, boolean changed) {
        this.success = success;
        this.changed = changed;
    }
}
