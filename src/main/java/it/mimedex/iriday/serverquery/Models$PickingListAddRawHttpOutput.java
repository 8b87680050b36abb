/*
 * Ids of the model, parent article, parent article stage and user for a picking list add.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$PickingListAddRawHttpOutput {
    public int modelId;
    public int parentArticleId;
    public int parentArticleStageId;
    public int userId;

    /**
     * As the only constructor, it means every instance is built with all four ids set.
     */
    public Models$PickingListAddRawHttpOutput(int modelId, int parentArticleId, int parentArticleStageId, int userId) {
        this.modelId = modelId;
        this.parentArticleId = parentArticleId;
        this.parentArticleStageId = parentArticleStageId;
        this.userId = userId;
    }
}
