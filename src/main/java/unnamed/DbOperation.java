package unnamed;

/** What a save writes for a row: nothing, a new row, a change. */
public enum DbOperation {
    NONE, INSERT, UPDATE
}
