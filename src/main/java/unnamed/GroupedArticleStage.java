package unnamed;

import java.math.BigDecimal;

import it.mimedex.iriday.CursorRecord;

/**
 * A stage of a stage group in the pieces dialog. quantityMultiplier is the stage's pieces per group
 * piece; unitLabel holds the unit code (textValue) and whether it counts whole numbers (flag).
 */
public final class GroupedArticleStage {
    public boolean selected;
    public String syncKey;
    public int stageId;
    public String description;
    public BigDecimal quantityMultiplier;
    public String articleCode;
    public String productionOrderCode;
    /** The article is the production order's own, so the article line is not shown. */
    public boolean sameArticleAndOrder;
    public String modelArticleCode;
    public String productionOrderModelArticleCode;
    public CursorRecord unitLabel;
    public BigDecimal remaining;
    public BigDecimal articleQuantity;
    public BigDecimal totalProduced;
}
