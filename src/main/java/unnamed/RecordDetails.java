package unnamed;

import java.math.BigDecimal;

/** One event of a document's check history (a check record or the completion), as ShipmentsCheckLoadTask reads it. */
public final class RecordDetails {
    public RecordType type;
    /** Null when a completion has no timestamp. */
    public Long timestamp;
    public String recordSyncKey;
    public int articleId;
    /** The article code shown as the row title. */
    public String title;
    public boolean articleExpected;
    public boolean displayUnitExpected;
    public boolean displayUnitConvertible;
    public int displayUnitId;
    public String displayUnit;
    public BigDecimal quantity;
    public String rejectedCausal;
    public String operatorName;
    public String note;
}
