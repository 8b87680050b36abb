/*
 * Report base that adds a maintenance-for-machine id and the sync key of its machine session.
 */
package it.mimedex.iriday.serverquery;

abstract class Models$_MaintenanceMachineReportBase extends Models$_MaintenanceItemReportBase {
    public int maintenanceForMachineId;
    public String maintenanceMachineSessionSyncKey;
}
