/*
 * Last-report denorm base bound to one maintenance-for-serial-number id.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$MaintenanceSerialNumberLastReportDenorm extends Models$_MaintenanceItemLastReportDenormBase {
    public int maintenanceForSerialNumberId;
}
