package unnamed;

import java.util.Objects;

/**
 * A maintenance done in the record being written (one per maintenance of the item, by
 * maintenanceForItemId): chosen or not, extraordinary, hours spent, notes; syncKey of the saved
 * report when editing.
 */
public final class MaintenanceReport {
    public String syncKey;
    public boolean selected;
    public boolean extraordinary;
    public String hours;
    public String notes;

    public MaintenanceReport() {
    }

    public MaintenanceReport(MaintenanceReport other) {
        syncKey = other.syncKey;
        selected = other.selected;
        extraordinary = other.extraordinary;
        hours = other.hours;
        notes = other.notes;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MaintenanceReport)) return false;
        MaintenanceReport other = (MaintenanceReport) o;
        return selected == other.selected && extraordinary == other.extraordinary
                && Objects.equals(hours, other.hours) && Objects.equals(notes, other.notes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(selected, extraordinary, hours, notes);
    }
}
