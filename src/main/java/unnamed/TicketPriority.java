package unnamed;

/**
 * A ticket priority (tTicketPriorities) with its localized description.
 */
public final class TicketPriority {
    public int id;
    public String description;

    @Override
    public String toString() {
        return description;
    }
}
