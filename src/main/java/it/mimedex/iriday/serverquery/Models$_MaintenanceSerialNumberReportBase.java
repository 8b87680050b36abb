/*
 * Report base that adds a maintenance-for-serial-number id and the sync key of its serial number
 * session.
 */
package it.mimedex.iriday.serverquery;

abstract class Models$_MaintenanceSerialNumberReportBase extends Models$_MaintenanceItemReportBase {
    public int maintenanceForSerialNumberId;
    public String maintenanceSerialNumberSessionSyncKey;
}
