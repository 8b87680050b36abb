/*
 * Plain data holder for one accounting document with public fields and no behaviour; its numbers
 * and dates are kept as strings.
 */
package it.mimedex.iriday.serverquery;

public class Models$AccountingDocument {
    public int _id;
    public int accountingDocumentTypeId;
    public String note;
    public String protocolNumber;
    public String protocolDate;
    public String emissionNumber;
    public String emissionDate;
    /**
     * This is a wrapper type, so it can hold null, whereas the int fields above default to 0 when
     * not set.
     */
    public Integer contactId;
}
