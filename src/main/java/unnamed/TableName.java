/*
 * Maps each logical table to a table name string and a useRefId flag, which is false only for
 * TICKETS. PRODUCTION_ORDER and ARTICLE share tArticles.
 */
package unnamed;

public enum TableName
{
    ORDER("tOrders", true),
    PRODUCTION_ORDER("tArticles", true),
    ARTICLE("tArticles", true),
    ARTICLE_STAGES("tArticleStages", true),
    TICKETS("tTickets", false);

    private final String tableName;
    private final boolean useRefId;

    TableName(String tableName, boolean refId)
    {
        this.tableName = tableName;
        this.useRefId = refId;
    }

    public String getTableName()
    {
        return tableName;
    }

    public boolean useRefId()
    {
        return useRefId;
    }
}
