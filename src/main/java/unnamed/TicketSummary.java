package unnamed;

/**
 * A ticket as the tickets list shows it.
 */
public final class TicketSummary {
    public String syncKey;
    public String ticketCode;
    public String title;
    public Integer color;
    public String stepDescription;
    public TicketUser manager;
}
