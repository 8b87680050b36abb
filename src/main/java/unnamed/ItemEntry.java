package unnamed;

import java.math.BigDecimal;

import it.mimedex.iriday.CursorRecord;

/**
 * One display unit of an article of a checked document: the quantity the document lists (null
 * when the unit is not on the document), the quantities declared and rejected by the check records,
 * and whether the document rows in this unit can be checked.
 */
public final class ItemEntry {
    /** display unit: optionalNumber = id, textValue = code, flag = integer unit */
    public CursorRecord unit;
    public BigDecimal quantity;
    public BigDecimal declaredQuantity = BigDecimal.ZERO;
    public BigDecimal rejectedQuantity = BigDecimal.ZERO;
    public boolean valid = true;
}
