package unnamed;

/**
 * A ticket type (tTicketTypes) with its localized description and typology.
 */
public final class TicketType {
    public int id;
    public Integer color;
    public String description;
    public String typologyDescription;
    public boolean descriptionRequired;
}
