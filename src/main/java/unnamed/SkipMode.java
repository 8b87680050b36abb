package unnamed;

/** The negative button of the pieces dialog: cancel, skip the step, or skip over a warning. */
public enum SkipMode {
    CANCEL, SKIP, SKIP_ANYWAY
}
