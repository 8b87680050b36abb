/*
 * Machine report output that adds the user id.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$MaintenanceMachineReportOutput extends Models$_MaintenanceMachineReportBase {
    public int userId;
}
