/*
 * Two constants, TICKET and BOTTOM, with no fields or behaviour.
 */
package unnamed;

public enum TicketKind {
    TICKET,
    BOTTOM
}
