package unnamed;

/**
 * The contact (tContacts) a ticket refers to.
 */
public final class TicketContact {
    public int id;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
