package unnamed;

import java.math.BigDecimal;

/** Deadline of a maintenance by worked quantity: the limit, the quantity worked, the percentage. */
public final class QuantityFinishLine {
    public final MaintenanceForItem maintenance;
    public BigDecimal finishLine;
    public BigDecimal worked;
    public double percentage;
    public MaintenanceStatus status = MaintenanceStatus.OK;

    public QuantityFinishLine(MaintenanceForItem maintenance) {
        this.maintenance = maintenance;
    }

    public void setStatus(MaintenanceStatus status) {
        this.status = status;
        maintenance.updateStatus(status);
    }

    /** Quantity left before the deadline (unknown parts count as zero). */
    public BigDecimal getRemaining() {
        BigDecimal limit = finishLine != null ? finishLine : BigDecimal.ZERO;
        return worked != null ? limit.subtract(worked) : limit;
    }
}
