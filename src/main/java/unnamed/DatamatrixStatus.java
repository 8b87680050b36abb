package unnamed;

/** State of the Basel datamatrix check of a stage completion (StepDispatcher dispatches by ordinal: 2 scan, 3, 4 errors). */
public enum DatamatrixStatus {
    UNDEFINED, NOT_NEEDED, TO_BE_CHECKED, MULTIPLE_CODES_IN_BOM, CODE_NOT_VALID;

    /** true when the end sequence needs its datamatrix step (a scan or an error to show). */
    public boolean addOperation() {
        return this != UNDEFINED && this != NOT_NEEDED;
    }
}
