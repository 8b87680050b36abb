/*
 * Links a notification to a user with read state; readTimestamp may be null.
 */
package it.mimedex.iriday.serverquery;

public class Models$ServerNotificationTargetUser {
    public int notificationId;
    public int userId;

    public boolean isRead;

    public Long readTimestamp;

    public boolean isLast;
}
