/*
 * Entry linking a user id and an article stage id with a sync key and a timestamp.
 */
package it.mimedex.iriday.serverquery;

public class Models$ActualActivityTeam {
    public int articleStageId;
    public String syncKey;
    public long timestamp;
    public int userId;
}
