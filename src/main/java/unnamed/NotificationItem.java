package unnamed;

/**
 * One server notification as the notifications screen lists it (tNotifications joined with the
 * user's tNotificationTargetUsers row).
 */
public final class NotificationItem {
    public int id;
    public NotificationType type;
    public AlertType alertType;
    public String title;
    public String message;
    public long showingTimestamp;
    public boolean isRead;
    public boolean isServerLastNotification;
}
