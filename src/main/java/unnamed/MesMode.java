package unnamed;

/**
 * How the work screens run: REAL_TIME records activities as they happen; DEFERRED_REPORT_INSERT
 * builds a deferred report; DEFERRED_NAVIGATION browses for a deferred report. Passed between
 * activities as the "mesMode" extra.
 */
public enum MesMode {
    REAL_TIME,
    DEFERRED_REPORT_INSERT,
    DEFERRED_NAVIGATION
}
