/*
 * Attribute definition with code, type and display type ids, required and in-app editing flags,
 * and the table it applies to.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$Attribute {
    public int _id;
    public String attributeCode;
    public int attributeTypeId;
    public int attributeDisplayTypeId;
    public boolean isRequired;
    public boolean editableInApp;
    public String tableName;
    /**
     * Boxed, so it may be null even when tableName is set.
     */
    public Integer tableTypeId;
}
