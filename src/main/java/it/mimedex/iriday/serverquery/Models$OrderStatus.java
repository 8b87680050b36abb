/*
 * Pairs an order id with its integer status.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$OrderStatus {
    public int orderId;
    public int status;
}
