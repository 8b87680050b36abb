package unnamed;

/**
 * Plain mutable record of an article as stock queries read it; boxed ids may be null.
 */
public final class StockItem2 {

    public int articleId;
    public String articleCode;
    public String articleDescription;
    public it.mimedex.iriday.CursorUtils unit;
    public it.mimedex.iriday.Traceability traceability;
    public Integer defaultStoreId;
    public Integer productionArticleId;
    public Integer defaultLot;

}
