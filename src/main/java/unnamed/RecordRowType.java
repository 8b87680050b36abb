package unnamed;

/** Rows of the shipment-check record dialog, in the order the loader adds them. */
public enum RecordRowType {
    UNEXPECTED_ARTICLE, INPUT, PROGRESS, VALID_PROGRESS, REJECTED_PROGRESS, NOTE, DISTRIBUTION_TITLE, DOCUMENT_ROW
}
