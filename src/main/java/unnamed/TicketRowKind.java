/*
 * Maps certain TicketFormRow values to row kinds and gives each kind a label string resource.
 */
package unnamed;

import it.mimedex.iriday.ErrorLogger;

import it.mimedex.iriday.mes.R;

public enum TicketRowKind {
    CONTACT,
    TICKET_MANAGER,
    OPENING_DATE,
    CLOSING_DATE,
    ATTRIBUTE_DATE;

    public static TicketRowKind getFromRowType(
            TicketFormRow rowType) {
        // The switch tests ordinals, so the mapping depends on the declaration order of
        // TicketFormRow. An unmapped row is reported to ErrorLogger and gives null, and a null row
        // throws.
        return switch (rowType.ordinal()) {
            case 9 -> TICKET_MANAGER;
            case 11 -> CONTACT;
            case 15 -> OPENING_DATE;
            case 17 -> CLOSING_DATE;
            case 26 -> ATTRIBUTE_DATE;
            default -> {
                ErrorLogger.reportUnsupported(rowType, " non previsto", "RowType ");
                yield null;
            }
        };
    }

    /**
     * ATTRIBUTE_DATE has no label, so null comes back and callers must handle it.
     */
    public Integer getLaberResId() {
        return switch (this) {
            case CONTACT -> R.string.customer;
            case TICKET_MANAGER -> R.string.handledBy;
            case OPENING_DATE -> R.string.openingDate;
            case CLOSING_DATE -> R.string.closingDate;
            default -> null;
        };
    }

    private TicketRowKind() {
    }
}
