package unnamed;

/**
 * The form state of TicketFragment, kept by the tickets headless fragment: its mode, the ticket,
 * the rows and lookups built by TicketLoadTask, and whether the load has finished.
 */
public final class TicketFormData {
    public TicketFormMode mode;
    public Ticket ticket;
    public TicketLookups lookups = new TicketLookups();
    public boolean loaded;
}
