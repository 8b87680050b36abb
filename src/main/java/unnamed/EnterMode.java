package unnamed;

/** The confirm button of the pieces dialog: plain, or "confirm anyway" over a warning. */
public enum EnterMode {
    ENTER, ENTER_ANYWAY
}
