/*
 * Holds one locale's description text alongside an _id.
 */
package it.mimedex.iriday.serverquery;

public class Models$StageDescription {
    public int _id;

    public String locale;
    public String description;
}
