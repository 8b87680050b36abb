package unnamed;

/** Deadline of a maintenance by worked hours: the limit, the hours worked, the percentage. */
public final class TimeFinishLine {
    public final MaintenanceForItem maintenance;
    public int finishLine;
    public double worked;
    public double percentage;
    public MaintenanceStatus status = MaintenanceStatus.OK;

    public TimeFinishLine(MaintenanceForItem maintenance) {
        this.maintenance = maintenance;
    }

    public void setStatus(MaintenanceStatus status) {
        this.status = status;
        maintenance.updateStatus(status);
    }

    /** Hours left before the deadline. */
    public double getRemaining() {
        return finishLine - worked;
    }
}
