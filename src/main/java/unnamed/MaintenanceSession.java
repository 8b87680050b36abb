package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;

/** A recorded maintenance session of the history: who, when, worked time/quantity, its reports. */
public final class MaintenanceSession {
    public String syncKey;
    public long timestamp;
    public int userId;
    public String firstName;
    public String lastName;
    public Double timeWorked;
    public BigDecimal processedQuantity;
    public ArrayList<MaintenanceHistoryReport> reports;
    public boolean hasNotes;
}
