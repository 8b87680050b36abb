package it.mimedex.iriday;

import java.math.BigDecimal;

/** An article stage of a stage group, with its article, production order and quantity multiplier. */
public class GroupMember {
    public String description;
    public BigDecimal quantityMultiplier;
    public String articleCode;
    public String productionOrderCode;
    public boolean isProductionOrder;
    public String modelArticleCode;
    public String productionOrderModelArticleCode;
}
