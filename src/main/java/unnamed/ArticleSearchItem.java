package unnamed;

/**
 * An article found by the shipment-check article search. Articles already on the document are
 * disabled; requiresUnitSelection keeps the search open instead of starting a record.
 */
public final class ArticleSearchItem {
    public int articleId;
    public String code;
    public String name;
    public int unitId;
    public boolean disabled;
    public boolean requiresUnitSelection;
}
