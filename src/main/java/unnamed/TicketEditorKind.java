package unnamed;

/**
 * How an attribute row of the ticket form is shown or edited.
 */
public enum TicketEditorKind {
    READ,
    CHECK_BOX_READ,
    CHECK_BOX_EDIT,
    OPEN_DIALOG,
    TEXT_AREA_EDIT_SINGLE_LINE,
    TEXT_AREA_EDIT_MULTI_LINE
}
