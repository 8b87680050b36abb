/*
 * Choice row that belongs to one attribute through attributeId.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$AttributeChoice {
    public int _id;
    public int attributeId;
}
