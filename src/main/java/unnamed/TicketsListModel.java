package unnamed;

/**
 * The tickets list kept by the tickets headless fragment: the rows of the last load.
 */
public final class TicketsListModel {
    public TicketListRows rows = new TicketListRows();
}
