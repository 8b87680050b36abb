/*
 * Ticket type with a description-required flag, code, nullable typology id and color.
 */
package it.mimedex.iriday.serverquery;

public class Models$TicketType {
    public int _id;

    public boolean isTicketDescriptionRequired;
    public String ticketTypeCode;
    public Integer ticketTypologyId;
    public String color;
}
