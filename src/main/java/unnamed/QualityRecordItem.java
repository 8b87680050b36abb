package unnamed;

import java.math.BigDecimal;

/** A quality control record: checked quantity, outcome and note. */
public class QualityRecordItem extends StageEventBase {
    public BigDecimal value;
    public boolean passed;
    public String details;

    public QualityRecordItem() {
        super(HistoryEventType.QUALITY_CONTROL_RECORD);
    }
}
