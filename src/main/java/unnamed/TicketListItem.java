package unnamed;

/**
 * A row of the ticket type choice.
 */
public final class TicketListItem {
    public final TicketListItemType type;
    public String typologyDescription;
    public TicketType ticketType;

    public TicketListItem(TicketListItemType type) {
        this.type = type;
    }
}
