package unnamed;

/**
 * A user named on a ticket: who opened it or who manages it.
 */
public final class TicketUser {
    public int id;
    public String firstName;
    public String lastName;

    /** As the search dialog lists it. */
    @Override
    public String toString() {
        return UiUtils.joinNonEmpty(firstName, lastName, true);
    }
}
