/*
 * Denorm item base bound to one machine id.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$MaintenanceMachineDenorm extends Models$_MaintenanceItemDenormBase {
    public int machineId;
}
