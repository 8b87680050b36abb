/*
 * Abstract nullable fields for the last report's quantity, time worked and timestamp, plus a
 * separate timestamp.
 */
package it.mimedex.iriday.serverquery;

abstract class Models$_MaintenanceItemLastReportDenormBase {
    public String lastReportProcessedQuantity;
    public Double lastReportTimeWorked;

    public Long lastReportTimestamp;
    public Long timestamp;
}
