package unnamed;

/**
 * A ticket step (tTicketSteps) with its localized description.
 */
public final class TicketStep {
    public int id;
    public String description;

    @Override
    public String toString() {
        return description;
    }
}
