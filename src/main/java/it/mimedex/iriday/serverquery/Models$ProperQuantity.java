/*
 * Package-private abstract base with the fields shared by quantity input and output records.
 */
package it.mimedex.iriday.serverquery;

abstract class Models$ProperQuantity {
    public int _id;
    public String syncKey;
    public int articleStageId;
    public String actualActivitySyncKey;
    public long timestamp;

    public Integer userId;
    public Integer machineId;

    /**
     * Nullable; Models$ProperQuantityGroupSyncKeyComparator sorts null keys before non-null ones.
     */
    public String groupArticleStageProducedQuantitySyncKey;
}
