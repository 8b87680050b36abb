/*
 * Machine session input with the processed quantity as text.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$MaintenanceMachineSessionInput extends Models$_MaintenanceMachineSessionBase {
    public String processedQuantity;
}
