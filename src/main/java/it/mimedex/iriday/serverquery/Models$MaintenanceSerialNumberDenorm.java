/*
 * Denorm item base bound to one serial number id.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$MaintenanceSerialNumberDenorm extends Models$_MaintenanceItemDenormBase {
    public int serialNumberId;
}
