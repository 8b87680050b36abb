package unnamed;

import it.mimedex.iriday.Session;

/**
 * Data of the notifications screen kept by its headless fragment: the user's session, the loaded
 * list and the state of the fetch of older notifications.
 */
public final class NotificationsData {
    public Session session;
    public NotificationListing listing = new NotificationListing();
    public PrevSyncResult syncInfo = new PrevSyncResult();
}
