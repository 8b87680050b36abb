/*
 * Links an article stage to an article stage group, with a multiplier for the quantity.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$ArticleStageGroupForArticleStage {
    public int _id;
    public int articleStageGroupId;
    public int articleStageId;
    /**
     * Kept as text, so it is not parsed or checked in this class.
     */
    public String quantityMultiplier; //BigDecimal
}
