package unnamed;

/** Local typology of an accounting document (tAccountingDocuments.LocalTypology). */
public enum AccountingDocumentTypology {
    DELIVERY_NOTE_INCOMING(1);

    public final int id;

    AccountingDocumentTypology(int id) {
        this.id = id;
    }
}
