package unnamed;

/**
 * A row of the tickets list.
 */
public final class TicketListRow {
    public final TicketListRowType type;
    public TicketSummary payload;

    public TicketListRow(TicketListRowType type) {
        this.type = type;
    }
}
