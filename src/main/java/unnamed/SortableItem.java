/*
 * List entry holding a selection flag, display texts, a count, two optional numeric values and
 * report metadata, ordered by title.
 */
package unnamed;

public final class SortableItem implements Comparable {
    public boolean selected;
    public final boolean deferredReportInsert;
    public String title;
    public String subtitle;
    public int count;
    public Double valueA;
    public Double valueB;
    public DeferredReport itemMetadata;
    public int sortIndex;

    public SortableItem(MesMode mesMode) {
        this.selected = false;
        // deferredReportInsert is fixed at construction and is true only for
        // MesMode.DEFERRED_REPORT_INSERT.
        this.deferredReportInsert = mesMode == MesMode.DEFERRED_REPORT_INSERT;
    }

    @Override
    public int compareTo(Object obj) {
        // Uses the natural, case-sensitive String order on title alone, so both titles must be
        // non-null before sorting.
        return this.title.compareTo(((SortableItem) obj).title);
    }
}
