package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the ticket form shows besides the ticket: its rows, its documents (by position and by sync
 * key, documentsTitlePosition being the row of the first document) and the priority and step
 * choices.
 */
public final class TicketLookups {
    public final ArrayList<TicketItem> items = new ArrayList<>();
    public final ArrayList<UserAttendanceData> documents = new ArrayList<>();
    public final HashMap<String, UserAttendanceData> documentsByKey = new HashMap<>();
    public Integer documentsTitlePosition;
    public ArrayList<TicketPriority> priorities;
    public ArrayList<TicketStep> steps;
}
