/*
 * Maintenance base bound to one machine by its id.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$MaintenanceForMachine extends Models$_MaintenanceForItemBase {
    public int machineId;
}
