/*
 * Per-user request carrying a top notification id and its showing timestamp.
 */
package it.mimedex.iriday.serverquery;

public class Models$ServerNotifSetAllReadRequest {
    public int userId;

    public int topNotificationId;
    public long topShowingTimestamp;
}
