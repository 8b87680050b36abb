package it.mimedex.iriday.serverquery;

/**
 * Minimal contact record: int id, name and a color string, public and unchecked.
 */
public class Models$Contact {
    public int _id;
    public String name;
    public String color;
}
