package unnamed;

import java.math.BigDecimal;
import java.util.Objects;

import it.mimedex.iriday.CursorRecord;

/**
 * The session part of a maintenance record: the item's worked hours and worked quantity (in the
 * item's unit) when the maintenance is done, as typed.
 */
public final class MaintenanceSessionInput {
    public String timeWorked;
    public QuantityValue processedQuantity;
    public final CursorRecord unit;

    /** Starts from the item's latest known worked hours and quantity. */
    public MaintenanceSessionInput(Double hours, BigDecimal quantity, CursorRecord unit) {
        this.unit = unit;
        this.timeWorked = hours != null ? BigDecimal.valueOf(hours).stripTrailingZeros().toPlainString() : null;
        if (unit != null) {
            this.processedQuantity = quantity != null ? new QuantityValue(quantity, unit.flag) : new QuantityValue(unit.flag);
        }
    }

    public MaintenanceSessionInput(MaintenanceSessionInput other) {
        this.unit = other.unit;
        this.timeWorked = other.timeWorked;
        this.processedQuantity = other.processedQuantity != null ? new QuantityValue(other.processedQuantity) : null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MaintenanceSessionInput)) return false;
        MaintenanceSessionInput other = (MaintenanceSessionInput) o;
        return Objects.equals(timeWorked, other.timeWorked) && Objects.equals(processedQuantity, other.processedQuantity);
    }

    @Override
    public int hashCode() {
        return Objects.hash(timeWorked, processedQuantity);
    }
}
