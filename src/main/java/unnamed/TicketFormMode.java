package unnamed;

/**
 * How TicketFragment shows a ticket: a new one, an existing one being edited, or read only.
 */
public enum TicketFormMode {
    NEW,
    EDIT,
    READ;

    public boolean isNew() {
        return this == NEW;
    }

    public boolean isEditable() {
        return this != READ;
    }
}
