/*
 * Selected choice tied to its referenced row by sync key instead of by id.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$AttributeSelectedChoiceSk extends Models$AttributeSelectedChoiceBase {
    public String referenceTableRowSyncKey;
}
