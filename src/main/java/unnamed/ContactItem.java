package unnamed;

/** Row of the contacts list: its kind, the contact, and its state order (lower first). */
public final class ContactItem {
    public GroupingMode type;
    public DeferredReport report;
    public int sortIndex;
}
