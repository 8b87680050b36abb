/*
 * Each constant pairs a table name with a reference-id flag. PRODUCTION_ORDER and ARTICLE share
 * tArticles, and TICKETS is the only one with useRefId false.
 */
package unnamed;

// generalizza la provenienza dei dati (tabelle)
public enum TableType
{
  ORDER("tOrders", true),
  PRODUCTION_ORDER("tArticles", true),
  ARTICLE("tArticles", true),
  ARTICLE_STAGES("tArticleStages", true),
  TICKETS("tTickets", false);

  private final String tableName;
  private final boolean useRefId;

  TableType(String tableName, boolean useRefId)
  {
    this.tableName = tableName;
    this.useRefId = useRefId;
  }

  public String getTableName()
  {
    return this.tableName;
  }

  public boolean useRefId()
  {
    return this.useRefId;
  }
}
