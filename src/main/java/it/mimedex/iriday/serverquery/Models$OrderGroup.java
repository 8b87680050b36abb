/*
 * Group of orders with code, optional contact and notes.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$OrderGroup {
    public int _id;
    public String code;
    public Integer contactId;
    public String notes;
}
