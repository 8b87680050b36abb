package unnamed;

import java.math.BigDecimal;

import it.mimedex.iriday.CursorRecord;

/** The maintained item as the record dialog loads it: unit of quantity, latest worked totals. */
public final class MaintenanceItemDetail {
    public CursorRecord unit;
    public Double hours;
    public BigDecimal quantity;
}
