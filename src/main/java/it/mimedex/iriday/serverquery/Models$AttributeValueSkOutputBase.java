/*
 * Abstract attribute value base that refers to its row by sync key.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public abstract class Models$AttributeValueSkOutputBase extends Models$AttributeValueBase {
    public String referenceTableRowSyncKey;
}
