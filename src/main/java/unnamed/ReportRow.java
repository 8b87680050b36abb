/*
 * Holds one report row as mutable fields (label, count, optional min and max values, position and
 * selection state), with only the insert mode fixed at construction.
 */
package unnamed;

public final class ReportRow {
    public final boolean deferredInsert;
    public String label;
    public int count;
    public Double minValue;
    public Double maxValue;
    public int position;
    public boolean selected = false;

    public ReportRow(MesMode mode) {
        // Only DEFERRED_REPORT_INSERT mode sets this flag; every other mode, including null,
        // leaves it false.
        deferredInsert = (mode == MesMode.DEFERRED_REPORT_INSERT);
    }

}
