package unnamed;

import java.math.BigDecimal;

/** A deferred report: an activity declared afterwards with its duration and produced quantity. */
public class ActualActivityReportItem extends StageEventBase {
    public boolean supervised;
    public long elapsed;
    public String customId;
    public BigDecimal quantity;
    public String notes;
    public boolean completionRequested;

    public ActualActivityReportItem() {
        super(HistoryEventType.ACTUAL_ACTIVITY_REPORT);
    }
}
