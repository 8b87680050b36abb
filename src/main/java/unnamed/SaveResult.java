package unnamed;

/** Outcome of saving a shipment check (record, note, completion, deletion) on the device. */
public enum SaveResult {
    SAVED,
    NOTHING_TO_SAVE,
    DOCUMENT_NOT_FOUND,
    RECORD_NOT_FOUND,
    CHECK_COMPLETED,
    /** the display unit cannot be converted to the article unit */
    CONVERSION_ERROR,
    ERROR
}
