/*
 * Required quantity of one article for one article stage, held as text.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$ArticleStageRequiredQuantity {
    public int articleStageId;
    public int articleId;
    public String quantity;
}
