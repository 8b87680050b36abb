/*
 * Serial number report input that adds nothing to its base.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$MaintenanceSerialNumberReportInput extends Models$_MaintenanceSerialNumberReportBase {}
