package unnamed;

/**
 * Rows of the ticket type choice: a typology heading or a ticket type.
 */
public enum TicketListItemType {
    TYPOLOGY,
    TYPE
}
