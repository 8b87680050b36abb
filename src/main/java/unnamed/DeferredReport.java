package unnamed;

public final class DeferredReport {
    public String name;
    public int id;
    public boolean deleted = false;
    public final boolean isDeferredInsert;
    public Double minValue;
    public Double maxValue;
    public Integer count;
    public int sortIndex;

    public DeferredReport(MesMode reportInsertType) {
        // Fixed at construction. It is true only for DEFERRED_REPORT_INSERT, and null or any other
        // type gives false.
        isDeferredInsert = (reportInsertType == MesMode.DEFERRED_REPORT_INSERT);
    }
}
