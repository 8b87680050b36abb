/*
 * Session base that adds a machine id to the inherited session fields.
 */
package it.mimedex.iriday.serverquery;

public abstract class Models$_MaintenanceMachineSessionBase extends Models$_MaintenanceItemSessionBase {
    public int machineId;
}
