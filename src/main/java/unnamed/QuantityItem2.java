/*
 * Value editor item holding a decimal quantity, which is null until assigned.
 */
package unnamed;

import java.math.BigDecimal;

public final class QuantityItem2 extends ValueEditorBase
{
    public BigDecimal quantity;
}
