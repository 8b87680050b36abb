package unnamed;

import java.math.BigDecimal;

/**
 * A component row: how it is linked to the stage (BOM child, required quantity, orphan), its
 * quantity per parent piece and the quantity rejected by the parent.
 */
public class ComponentInfo extends ComponentRowInfo {
    public BomNodeType nodeType;
    public String relativeQuantity;
    public BigDecimal rejectedQuantity;
}
