/*
 * Outbound check record that shares the base fields but carries its quantities as BigDecimal
 * instead of strings.
 */
package it.mimedex.iriday.serverquery;

import java.math.BigDecimal;

public class Models$AccountingDocumentCheckRecordOutput extends Models$_AccountingDocumentCheckRecordBase {
    public BigDecimal displayQuantity;
    public BigDecimal quantity;
}
