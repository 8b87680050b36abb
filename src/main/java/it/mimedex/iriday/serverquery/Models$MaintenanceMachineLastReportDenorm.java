/*
 * Last-report denorm base bound to one maintenance-for-machine id.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$MaintenanceMachineLastReportDenorm extends Models$_MaintenanceItemLastReportDenormBase {
    public int maintenanceForMachineId;
}
