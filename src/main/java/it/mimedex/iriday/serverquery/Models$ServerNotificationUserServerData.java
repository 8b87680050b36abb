/*
 * Unread count for one user.
 */
package it.mimedex.iriday.serverquery;

public class Models$ServerNotificationUserServerData {
    public int userId;

    public int unreads;
}
