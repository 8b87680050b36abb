package unnamed;

import java.util.ArrayList;

/**
 * The rows of one load of the tickets list.
 */
public final class TicketListRows {
    public final ArrayList<TicketListRow> items = new ArrayList<>();
}
