package unnamed;

import java.math.BigDecimal;

import it.mimedex.iriday.CursorUtils;

/** The article a label is printed for (root = it is its own production order). */
public final class PrintArticle {
    public int id;
    public String code;
    public String modelCode;
    public String description;
    public CursorUtils unit;
    public boolean root;
    public BigDecimal producedQuantity;
}
