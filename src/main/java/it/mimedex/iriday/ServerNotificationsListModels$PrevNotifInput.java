/*
 * Extends a server notification with per-user read state; readTimestamp is boxed, so it can be
 * null.
 */
package it.mimedex.iriday;

import it.mimedex.iriday.serverquery.Models$ServerNotification;

public class ServerNotificationsListModels$PrevNotifInput extends Models$ServerNotification {
    public boolean isLast;
    public int userId;
    public boolean isRead;
    public Long readTimestamp;
}
