/*
 * One row of an accounting document, holding article, unit, quantity and customer-order reference
 * data as public fields. Quantities and dates are strings rather than numeric or date types, so
 * any parsing falls to the code that reads them.
 */
package it.mimedex.iriday.serverquery;

public class Models$AccountingDocumentRow {
    public int _id;
    public int accountingDocumentId;
    public int visualOrder;
    /**
     * Integer rather than int, so a row with no article keeps null here.
     */
    public Integer articleId;
    public String description;
    public int unitId;
    public int displayUnitId;
    public String displayQuantity;
    public String quantity;
    public String supplierOrderCustomerReferenceCode;
    public String customerOrderEmissionNumber;
    public String customerOrderEmissionDate;
    /**
     * Nullable like articleId, while unitId and displayUnitId are primitives that fall back to 0.
     */
    public Integer customerOrderContactId;
    public String note;
}
