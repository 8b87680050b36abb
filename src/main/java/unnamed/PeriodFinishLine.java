package unnamed;

import java.time.LocalDate;

import it.mimedex.iriday.PeriodType;

/**
 * Deadline of a maintenance by period: every `period` units of periodType from the last report
 * (or the item's registration); the next date, the days left, the alert band before it.
 */
public final class PeriodFinishLine {
    public final MaintenanceForItem maintenance;
    public int period;
    public PeriodType periodType;
    public boolean hasStartDate;
    public LocalDate nextDate;
    public long daysLeft;
    public int alertPeriod;
    public MaintenanceStatus status = MaintenanceStatus.OK;

    public PeriodFinishLine(MaintenanceForItem maintenance) {
        this.maintenance = maintenance;
    }

    public void setStatus(MaintenanceStatus status) {
        this.status = status;
        maintenance.updateStatus(status);
    }
}
