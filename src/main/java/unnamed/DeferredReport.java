package unnamed;

public final class DeferredReport {
    public String name;
    public Integer color;
    public int id;
    public boolean deleted = false;
    public final boolean isDeferredInsert;
    public Double minValue;
    public Double maxValue;
    public Integer count;
    public int sortIndex;
    /** The contacts list's fields: state id, whether a user works on it, priorities. */
    public int state;
    public boolean byUser;
    public Double userPriority;
    public Double productionOrderPriority;

    public DeferredReport(MesMode reportInsertType) {
        // Fixed at construction. It is true only for DEFERRED_REPORT_INSERT, and null or any other
        // type gives false.
        isDeferredInsert = (reportInsertType == MesMode.DEFERRED_REPORT_INSERT);
    }
}
