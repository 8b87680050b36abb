/*
 * Ticket input that adds contact, server id, manager, close date and notes; getSyncKey returns the
 * inherited syncKey.
 */
package it.mimedex.iriday.serverquery;

public class Models$TicketInput extends Models$TicketBase implements Models$SyncKeyInterface {
    public Integer contactId;

    public int serverTicketId;

    public Integer ticketManagerUserId;

    public String closeDate;

    public String completionNotes;

    @Override
    public String getSyncKey() {
        return syncKey;
    }
}
