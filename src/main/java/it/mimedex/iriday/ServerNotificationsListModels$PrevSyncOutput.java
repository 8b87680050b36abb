/*
 * Groups a user id, last notification id and timestamp, visible only within this package.
 */
package it.mimedex.iriday;

public class ServerNotificationsListModels$PrevSyncOutput {
    int userId;
    int lastNotificationId;
    long lastShowingTimestamp;
}
