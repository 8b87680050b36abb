/*
 * Read state and read time of one notification for one user.
 */
package it.mimedex.iriday.serverquery;

public class Models$ServerNotifReadOutput {
    public int notificationId;
    public int userId;
    public boolean isRead;
    public long readTimestamp;
}
