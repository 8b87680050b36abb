/*
 * Abstract base with the ticket fields shared by Models$TicketInput and Models$TicketOutput; the
 * production references, priority and opening user are nullable, and the dates are held as
 * Strings.
 */
package it.mimedex.iriday.serverquery;

public abstract class Models$TicketBase {
    public String syncKey;

    public Integer productionArticleId;
    public Integer articleStageId;
    public Integer productionOrderId;

    public long ticketCreateTimestamp;
    public String description;

    public int ticketTypeId;
    public int ticketStepId;
    public Integer priorityId;

    public Integer openingUserId;

    public String openDate;

    public String color;
    public String title;
    public String ticketCode;
}
