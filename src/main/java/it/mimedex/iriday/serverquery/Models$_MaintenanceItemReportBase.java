/*
 * Abstract report fields: extraordinary flag, nullable maintenance hours, notes and sync key.
 */
package it.mimedex.iriday.serverquery;

abstract class Models$_MaintenanceItemReportBase {
    public boolean isExtraordinary;
    public Double maintenanceHours;
    public String notes;

    public String syncKey;
}
