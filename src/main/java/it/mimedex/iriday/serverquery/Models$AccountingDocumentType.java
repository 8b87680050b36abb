/*
 * Fields are public with no validation, so any name or id can be set.
 */
package it.mimedex.iriday.serverquery;

/**
 * Accounting document type with display order, typology link and three boolean flags that default
 * to false.
 */
public class Models$AccountingDocumentType {
    public int _id;
    public String name;
    public int visualOrder;
    public int accountingDocumentTypologyId;
    public boolean isIssued;
    public boolean isActive;
    public boolean isObsolete;
}
