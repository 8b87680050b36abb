/*
 * Maintenance type identified by id and code.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$MaintenanceType {
    public int _id;
    public String code;
}
