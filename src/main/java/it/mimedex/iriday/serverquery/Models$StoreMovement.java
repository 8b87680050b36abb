/*
 * Package-private abstract base for store movements; subclasses add the quantity.
 */
package it.mimedex.iriday.serverquery;

abstract class Models$StoreMovement {
    public int articleId;
    /**
     * Source and destination are nullable Integer ids, so either side may be left null.
     */
    public Integer sourceStoreId;
    public Integer destinationStoreId;
    public int unitId;
    public Integer parentProductionArticleId;
    public Integer productionArticleId;

    public String syncKey;

    public long timestamp;

    public Integer lotId;

    public Integer consumingArticleStageId;

    public String pickingListSyncKey;

    public Boolean pickingListIsReturn;
}
