/*
 * Pairs a fixed ItemKind source with a mutable cached SelectionState and its key.
 */
package unnamed;

public final class DataSourceHolder {
    public final ItemKind source;
    public SelectionState cachedItem;
    public String cachedKey;

    public DataSourceHolder(ItemKind itemKind) {
        this.source = itemKind;
    }
}
