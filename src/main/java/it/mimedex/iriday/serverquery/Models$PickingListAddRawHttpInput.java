/*
 * Payload for adding a picking list article, with its descriptions and with quantities held as
 * text.
 */
package it.mimedex.iriday.serverquery;

import java.util.ArrayList;

@SuppressWarnings("UnusedDeclaration")
public class Models$PickingListAddRawHttpInput {
    /**
     * Defaults to -1 rather than 0, so a status that was never set stays distinct from status 0.
     */
    public int status = -1;
    public Models$ComponentArticle article;
    public ArrayList<Models$ArticleDescription> articleDescriptions;
    public String articleStageRequiredQuantity;
    public String bomChildQuantity;
    public Integer bomVisualOrder;
}
