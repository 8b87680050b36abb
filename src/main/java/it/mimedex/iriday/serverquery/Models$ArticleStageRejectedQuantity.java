/*
 * Package-private abstract base for rejected quantity records, and each subclass adds the quantity
 * field in its own type.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
abstract class Models$ArticleStageRejectedQuantity {
    public int _id;
    public int articleStageId;
    /**
     * Boxed, so it is null when no machine is given.
     */
    public Integer machineId;
    public int rejectedCausalId;
    public long timestamp;
    public Integer userId;
    public String syncKey;
    public String actualActivitySyncKey;
    public String groupArticleStageProducedQuantitySyncKey;
}
