package unnamed;

/**
 * Rows of the tickets list: a ticket, or the closing row.
 */
public enum TicketListRowType {
    TICKET,
    BOTTOM
}
