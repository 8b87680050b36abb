/*
 * Attribute value tied to its referenced row by integer id.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$AttributeValue extends Models$AttributeValueBase {
    public int referenceTableRowId;
}
