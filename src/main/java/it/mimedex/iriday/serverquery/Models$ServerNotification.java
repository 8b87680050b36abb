/*
 * Notification content with type codes, showing timestamp, title and message.
 */
package it.mimedex.iriday.serverquery;

public class Models$ServerNotification {
    public int notificationId;
    public int type;
    public int alertType;
    public long showingTimestamp;
    public String message;
    public String title;
}
