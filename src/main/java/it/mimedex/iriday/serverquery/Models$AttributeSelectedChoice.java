/*
 * Selected choice tied to its referenced row by integer id.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$AttributeSelectedChoice extends Models$AttributeSelectedChoiceBase {
    public int referenceTableRowId;
}
