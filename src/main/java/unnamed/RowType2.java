package unnamed;

/**
 * Row type of a history event; every event of the stage history uses the standard row.
 */
public enum RowType2 {
    STANDARD
}
