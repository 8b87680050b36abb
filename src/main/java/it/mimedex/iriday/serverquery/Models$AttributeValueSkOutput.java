/*
 * Sync-key attribute value that also names the table of the referenced row.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$AttributeValueSkOutput extends Models$AttributeValueSkOutputBase {
    public String tableName;
}
