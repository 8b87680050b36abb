/*
 * Request record pairing an actual activity sync key with a lot id.
 */
package it.mimedex.iriday.serverquery;

public class Models$ActualActivitiesForEquipmentSerialNumberInput {
    public String actualActivitySyncKey;
    public int lotId;
}
