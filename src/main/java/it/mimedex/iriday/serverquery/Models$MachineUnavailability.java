/*
 * Span in which one machine is unavailable, with a title and description; the end timestamp may be
 * null.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$MachineUnavailability {
    public int _id;
    public int machineId;
    public long startTimestamp;
    public Long endTimestamp;
    public String title;
    public String description;
}
