/*
 * Kinds of ticket text field, each with an optional maximum length and a boolean flag. A
 * TicketFormRow is mapped to a kind, and a kind to its label string resource.
 */
package unnamed;

import it.mimedex.iriday.ErrorLogger;

import it.mimedex.iriday.mes.R;

public enum TicketTextKind {
    /**
     * Only TITLE sets a maximum length (255); the other kinds leave maxChar null.
     */
    TITLE(255, true),
    DESCRIPTION(null, true),
    COMPLETION_NOTES(null, false),
    ATTRIBUTE_TEXT(null, false);

    Integer maxChar;
    boolean isEvid;

    TicketTextKind(Integer num, boolean z) {
        this.maxChar = num;
        this.isEvid = z;
    }

    /**
     * The mapping uses TicketFormRow ordinals 2, 4, 19 and 23, so reordering that enum changes the
     * result. Any other row is reported and null is returned, which callers must handle.
     */
    public static TicketTextKind getFromRowType(TicketFormRow ticketFormRow) {
        int iOrdinal = ticketFormRow.ordinal();
        if (iOrdinal == 2) {
            return TITLE;
        }
        if (iOrdinal == 4) {
            return DESCRIPTION;
        }
        if (iOrdinal == 19) {
            return COMPLETION_NOTES;
        }
        if (iOrdinal == 23) {
            return ATTRIBUTE_TEXT;
        }
        ErrorLogger.reportUnsupported(ticketFormRow, " non previsto", "RowType ");
        return null;
    }

    /**
     * ATTRIBUTE_TEXT (ordinal 3) falls through and gets null, meaning it has no label resource.
     */
    public Integer getLaberResId() {
        int iOrdinal = ordinal();
        if (iOrdinal == 0) {
            return Integer.valueOf(R.string.title);
        }
        if (iOrdinal == 1) {
            return Integer.valueOf(R.string.description);
        }
        if (iOrdinal == 2) {
            return Integer.valueOf(R.string.ticket_fragment_completion_note_label);
        }
        return null;
    }
}
