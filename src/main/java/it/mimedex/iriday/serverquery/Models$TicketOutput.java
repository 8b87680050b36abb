package it.mimedex.iriday.serverquery;

/**
 * Adds an update timestamp and a nullable updating user id to the ticket fields.
 */
public class Models$TicketOutput extends Models$TicketBase {
    public long updateTimestamp;
    public Integer updateUserId;
}
