package unnamed;

import java.util.ArrayList;

/**
 * The rows of the ticket type choice, grouped by typology.
 */
public final class TicketTypeList {
    public final ArrayList<TicketListItem> items = new ArrayList<>();
}
