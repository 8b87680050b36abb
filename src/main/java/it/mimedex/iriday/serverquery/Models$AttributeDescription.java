/*
 * Localised description text of an attribute, one per locale.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$AttributeDescription {
    public int _id;
    public String locale;
    public String description;
}
