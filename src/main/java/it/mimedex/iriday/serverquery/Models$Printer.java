/*
 * Printer entry with id, name and a visualOrder value.
 */
package it.mimedex.iriday.serverquery;

public class Models$Printer {
    public int _id;
    public String name;
    public int visualOrder;
}
