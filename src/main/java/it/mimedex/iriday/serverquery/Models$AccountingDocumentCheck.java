/*
 * Mutable record for a check on one accounting document, with start, completion and note-update
 * stamps held as public fields.
 */
package it.mimedex.iriday.serverquery;

public class Models$AccountingDocumentCheck {
    public int accountingDocumentId;
    public int startUserId;
    public long startTimestamp;
    /**
     * The Integer and Long wrappers from here down can stay null, unlike the primitive start
     * fields, which read as 0 when unset.
     */
    public Integer completionUserId;
    public Long completionTimestamp;
    public boolean isCompleted;
    public String notes;
    public Long notesUpdatedTimestamp;
    public Integer notesUpdatedUserId;
    public Long completionUpdatedTimestamp;
    public Integer completionUpdatedUserId;
}
