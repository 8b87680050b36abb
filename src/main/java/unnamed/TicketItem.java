package unnamed;

/**
 * A row of the ticket form: its kind, how it is edited, and the attribute, choice, document or
 * label it shows.
 */
public final class TicketItem {
    public final TicketItemKind kind;
    public final TicketEditorKind editor;
    public String label;
    public AttributeChoice choice;
    public AttributeData attribute;
    public UserAttendanceData document;

    public TicketItem(TicketItemKind kind) {
        this(kind, null);
    }

    public TicketItem(TicketItemKind kind, TicketEditorKind editor) {
        this.kind = kind;
        this.editor = editor;
    }
}
