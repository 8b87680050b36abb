/*
 * Orders entries by ascending priority, then by ascending sequence; title and code are carried
 * along but are never compared.
 */
package unnamed;

public final class SortKey implements Comparable {
    public final int priority;
    public final int sequence;
    public final String title;
    public final String code;

    public SortKey(String entryTitle, int priority, int entrySequence, String entryCode) {
        this.priority = priority;
        this.sequence = entrySequence;
        this.title = entryTitle;
        this.code = entryCode;
    }

    @Override
    public final int compareTo(Object o) {
        SortKey otherKey = (SortKey) o;
        // Equal priority and sequence give 0, so keys that differ only in title or code sort as
        // equal; for example, (2,5) against (2,7) gives -2.
        int cmp = priority - otherKey.priority;
        if (cmp == 0)
            cmp = sequence - otherKey.sequence;
        return cmp;
    }
}
