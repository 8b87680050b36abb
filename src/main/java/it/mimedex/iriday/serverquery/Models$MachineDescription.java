/*
 * Localised description text of a machine.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$MachineDescription {
    public int _id;
    public String locale;
    public String description;
}
