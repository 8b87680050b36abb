/*
 * Form field with public BigDecimal bounds, a third label and a unit reference, all left null by
 * the constructor.
 */
package unnamed;

import java.math.BigDecimal;

public final class DecimalEntry extends FormFieldBase {

    public BigDecimal minValue;
    public BigDecimal maxValue;
    public String label3;
    public UnitReference unitRef;
    
    public DecimalEntry() {
    }

}
