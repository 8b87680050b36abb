/*
 * Start and end timestamps of a time span for one article stage.
 */
package it.mimedex.iriday.serverquery;

public class Models$ScheduledActivity {
    public int _id;

    public int articleStageId;
    public long startTimestamp;
    public long endTimestamp;
}
