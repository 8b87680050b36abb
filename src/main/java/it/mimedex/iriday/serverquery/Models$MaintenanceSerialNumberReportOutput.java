/*
 * Serial number report output that adds the user id.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$MaintenanceSerialNumberReportOutput extends Models$_MaintenanceSerialNumberReportBase {
    public int userId;
}
