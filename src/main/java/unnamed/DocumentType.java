package unnamed;

/** What a new document is attached to (table of the reference row). */
public enum DocumentType {
    ORDER("tOrders"),
    PRODUCTION_ORDER("tArticles"),
    ARTICLE("tArticles"),
    ARTICLE_STAGES("tArticleStages");

    public final String tableName;

    DocumentType(String tableName) {
        this.tableName = tableName;
    }
}
