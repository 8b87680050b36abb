package unnamed;

/** Where the machine detail's next stage was found in the machine's stage order. */
public enum SearchPosition {
    FIRST_POSITION,
    LAST_PAUSED
}
