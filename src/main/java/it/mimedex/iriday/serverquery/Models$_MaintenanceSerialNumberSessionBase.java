/*
 * Session base that adds a serial number id to the inherited session fields.
 */
package it.mimedex.iriday.serverquery;

public abstract class Models$_MaintenanceSerialNumberSessionBase extends Models$_MaintenanceItemSessionBase {
    public int serialNumberId;
}
