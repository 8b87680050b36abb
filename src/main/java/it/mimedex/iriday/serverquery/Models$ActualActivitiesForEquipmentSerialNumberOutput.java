/*
 * Result row carrying an activity sync key, lot id and optional user id.
 */
package it.mimedex.iriday.serverquery;

public class Models$ActualActivitiesForEquipmentSerialNumberOutput {
    public String actualActivitySyncKey;
    public int lotId;
    public Integer userId;
}
