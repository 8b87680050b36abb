package unnamed;

import java.math.BigDecimal;

/** The article stage a label is printed for, with its article and produced quantity. */
public final class PrintArticleStage {
    public int id;
    public String description;
    public PrintArticle article;
    public BigDecimal producedQuantity;
}
