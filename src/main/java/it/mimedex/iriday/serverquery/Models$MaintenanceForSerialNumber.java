/*
 * Maintenance base bound to one serial number by its id.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$MaintenanceForSerialNumber extends Models$_MaintenanceForItemBase {
    public int serialNumberId;
}
