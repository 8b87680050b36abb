/*
 * Serial number session input with the processed quantity as text.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$MaintenanceSerialNumberSessionInput extends Models$_MaintenanceSerialNumberSessionBase {
    public String processedQuantity;
}
