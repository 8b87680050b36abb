/*
 * Inbound check record whose two quantities are strings, added to the shared base fields.
 */
package it.mimedex.iriday.serverquery;

public class Models$AccountingDocumentCheckRecordInput extends Models$_AccountingDocumentCheckRecordBase {
    public String displayQuantity;
    public String quantity;
}
