package unnamed;

/**
 * The host of the notification rows (ServerNotificationsActivity): rows hand their clicks to it.
 */
public interface NotificationClickListener {
}
