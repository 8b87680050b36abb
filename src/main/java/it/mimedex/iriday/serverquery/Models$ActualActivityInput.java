/*
 * Actual activity input whose start time, creation time and start user are required primitive
 * values.
 */
package it.mimedex.iriday.serverquery;

public class Models$ActualActivityInput extends Models$ActualActivityBase {
    public double activityFactor;
    public long createdTimestamp;
    public String notes;
    public Long notesTimestamp;
    public long startTimestamp;
    public int startUserId;
}
