/*
 * Abstract base for check records that holds the fields shared by the Input and Output subtypes.
 * The subtypes differ only in how they type displayQuantity and quantity.
 */
package it.mimedex.iriday.serverquery;

public abstract class Models$_AccountingDocumentCheckRecordBase {
    public String syncKey;
    public int articleId;
    public int displayUnitId;
    public int userId;
    public long completedTimestamp;
    /**
     * Nullable: a record without a rejected causal keeps null, while the int ids default to 0.
     */
    public Integer rejectedCausalId;
    public String notes;
    public int accountingDocumentId;
    public Integer updatedUserId;
}
