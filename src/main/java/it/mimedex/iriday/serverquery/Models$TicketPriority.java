/*
 * Priority id with its numeric priorityOrder.
 */
package it.mimedex.iriday.serverquery;

public class Models$TicketPriority {
    public int _id;
    public int priorityOrder;
}
