package unnamed;

import java.math.BigDecimal;

/** The saved check record the dialog edits: quantity in the display unit, causal if rejected, notes. */
public final class CheckRecordData {
    public BigDecimal quantity;
    public Integer rejectedCausalId;
    public String notes;
}
