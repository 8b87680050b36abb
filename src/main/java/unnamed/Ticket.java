package unnamed;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The ticket TicketFragment shows and edits (a tTickets row with its attribute values). afterLoad
 * keeps a copy of a loaded ticket, so isModified tells whether the user changed anything.
 */
public final class Ticket {
    public Integer serverId;
    public String syncKey;
    public String code;
    public String title;
    public String description;
    public Integer color;
    public DateValue openDate;
    public DateValue closeDate;
    public String completionNotes;
    public TicketType type;
    public TicketStep step;
    public TicketPriority priority;
    public TicketUser openingUser;
    public TicketUser manager;
    public TicketContact contact;
    /** Attribute id → its definition and stored value. */
    public final SparseArray<AttributeData> attributes = new SparseArray<>();
    /** Attribute id → the value being edited. */
    public final SparseArray<String> attributeValues = new SparseArray<>();
    public Ticket loaded;

    public void afterLoad() {
        Ticket copy = new Ticket();
        copy.title = title;
        copy.description = description;
        copy.color = color;
        copy.openDate = openDate;
        copy.closeDate = closeDate;
        copy.completionNotes = completionNotes;
        copy.step = step;
        copy.priority = priority;
        copy.manager = manager;
        copy.contact = contact;
        loaded = copy;
    }

    /**
     * A new ticket (never loaded) counts as modified. Otherwise the edited fields are compared
     * with the loaded copy (the description trimmed) and each edited attribute value with the stored one (null as "").
     */
    public boolean isModified() {
        if (loaded == null) return true;
        if (!Objects.equals(title, loaded.title) || !trimmed(description).equals(trimmed(loaded.description))
                || !Objects.equals(color, loaded.color) || !Objects.equals(openDate, loaded.openDate)
                || !Objects.equals(closeDate, loaded.closeDate) || !Objects.equals(completionNotes, loaded.completionNotes)
                || id(step) != id(loaded.step) || id(priority) != id(loaded.priority)
                || id(manager) != id(loaded.manager) || id(contact) != id(loaded.contact)) {
            return true;
        }
        for (int i = 0; i < attributeValues.size(); i++) {
            AttributeData attribute = attributes.get(attributeValues.keyAt(i));
            String stored = attribute == null || attribute.value == null ? "" : attribute.value;
            String value = attributeValues.valueAt(i) == null ? "" : attributeValues.valueAt(i);
            // A check box compares as a boolean ("" = false), any other value trimmed.
            if (attribute != null && attribute.displayType == FieldType.CHECKBOX ? Boolean.parseBoolean(stored.trim()) != Boolean.parseBoolean(value.trim()) : !stored.trim().equals(value.trim())) return true;
        }
        return false;
    }

    /** The edited attribute values, to be written for this ticket. */
    public ArrayList<AttributeValue> getAttributeValues() {
        ArrayList<AttributeValue> list = new ArrayList<>();
        for (int i = 0; i < attributeValues.size(); i++) {
            list.add(new AttributeValue(attributeValues.keyAt(i), attributeValues.valueAt(i)));
        }
        return list;
    }

    private static String trimmed(String s) {
        return s == null ? "" : s.trim();
    }

    private static int id(Object o) {
        if (o instanceof TicketStep) return ((TicketStep) o).id;
        if (o instanceof TicketPriority) return ((TicketPriority) o).id;
        if (o instanceof TicketUser) return ((TicketUser) o).id;
        if (o instanceof TicketContact) return ((TicketContact) o).id;
        return -1;
    }
}
