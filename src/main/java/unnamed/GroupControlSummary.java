package unnamed;

/** The check of an accounting document (tAccountingDocumentChecks): completed flag and notes. */
public final class GroupControlSummary {
    public boolean completed;
    public String notes;
}
