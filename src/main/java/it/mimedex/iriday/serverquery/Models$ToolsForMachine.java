/*
 * Links a machine id and a user id under its own _id.
 */
package it.mimedex.iriday.serverquery;

public class Models$ToolsForMachine {
    public int _id;
    public int machineId;
    public int userId;
}
