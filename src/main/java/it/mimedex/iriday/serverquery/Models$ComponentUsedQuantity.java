/*
 * Package-private abstract base for used component quantities, and each subclass adds the quantity
 * in its own type.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
abstract class Models$ComponentUsedQuantity {
    public int _id;
    public int articleStageId;
    public int componentId;
    public Integer machineId;
    public long timestamp;
    public Integer userId;
    public String notes;
    public String syncKey;
}
