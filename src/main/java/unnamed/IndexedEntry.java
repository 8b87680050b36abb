/*
 * Mutable holder of an ActualActivityItem with nullable Integer offsets and count, two flags and a
 * timestamp.
 */
package unnamed;

public final class IndexedEntry {
    public ActualActivityItem source;
    public Integer startOffset;
    public Integer endOffset;
    public boolean enabled;
    public boolean visible;
    public long timestamp;
    public Integer count;
}
