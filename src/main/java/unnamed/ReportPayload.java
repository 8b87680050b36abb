package unnamed;

/** Partial rebind of a deferred-report row (ReportsAdapter): only the supervised checkbox. */
public enum ReportPayload {
    SUPERVISION
}
