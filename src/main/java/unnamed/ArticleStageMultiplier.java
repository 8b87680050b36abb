package unnamed;

import java.math.BigDecimal;

/** A stage of a stage group with the quantity multiplier its share of the group quantity takes. */
public final class ArticleStageMultiplier {
    public int articleStageId;
    public BigDecimal quantityMultiplier;
}
