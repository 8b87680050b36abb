package unnamed;

/** Deferred-report mode: what the stage the user picks next is for (LavoriState.pendingAction; null = nothing pending). */
public enum DialogAction {
    /** a new report on the picked stage */
    REPORT,
    /** completion of the picked stage */
    COMPLETION
}
