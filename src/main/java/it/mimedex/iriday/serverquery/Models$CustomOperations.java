/*
 * Links a custom operation typology to one row of a named table.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$CustomOperations {
    public int _id;
    public String tableName;
    public int referenceTableRowId;
    public int customOperationTypologyId;
}
