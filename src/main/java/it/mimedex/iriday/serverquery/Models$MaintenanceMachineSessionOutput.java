/*
 * Machine session output with the processed quantity as a BigDecimal instead of text.
 */
package it.mimedex.iriday.serverquery;

import java.math.BigDecimal;

@SuppressWarnings("UnusedDeclaration")
public class Models$MaintenanceMachineSessionOutput extends Models$_MaintenanceMachineSessionBase {
    public BigDecimal processedQuantity;
}
