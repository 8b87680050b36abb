/*
 * Abstract base for an attribute value: text value, attribute id, and the user and time of the
 * update.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public abstract class Models$AttributeValueBase {
    public int updatedUserId;
    public long timestamp;
    public int attributeId;
    public String value;
}
