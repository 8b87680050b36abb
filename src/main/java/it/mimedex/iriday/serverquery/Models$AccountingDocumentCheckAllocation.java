/*
 * Ties an accounting document row to an article and display unit, with a relative order and an
 * optional updating user.
 */
package it.mimedex.iriday.serverquery;

public class Models$AccountingDocumentCheckAllocation {
    public int accountingDocumentId;
    public int accountingDocumentRowId;
    public int articleId;
    public int displayUnitId;
    public int articleDisplayUnitRelativeOrder;
    public Integer updatedUserId;
}
