package unnamed;

/** Outcome of checking a dialog's entries: usable, wrong, or nothing entered. */
public enum ValidationResult {
    VALID, NOT_VALID, EMPTY
}
