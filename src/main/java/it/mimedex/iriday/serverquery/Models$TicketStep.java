/*
 * Ticket step with a code, a visualOrder value and a closed flag.
 */
package it.mimedex.iriday.serverquery;

public class Models$TicketStep {
    public int _id;
    public String stepCode;
    public int visualOrder;
    public boolean isClosed;
}
