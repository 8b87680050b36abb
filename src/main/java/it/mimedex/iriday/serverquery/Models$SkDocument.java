/*
 * Extends Models$DocumentBase with a referenceTableRowSyncKey string.
 */
package it.mimedex.iriday.serverquery;

public class Models$SkDocument extends Models$DocumentBase {
    public String referenceTableRowSyncKey;
}
