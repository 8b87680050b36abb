/*
 * Input for notification synchronization: updated notifications, target users and per-user data,
 * deleted ids, a limit and sync timing. The no-argument constructor sets isFirstSync to false and
 * doAlignNotificationUserServerData to true; the other constructor takes both flags from the
 * caller.
 */
package it.mimedex.iriday.serverquery;

import java.util.ArrayList;
import java.util.HashSet;

// Input data for synchronization
public class Models$ServerNotifInput {
    public ArrayList<Models$ServerNotification> updatedNotifications;
    public ArrayList<Models$ServerNotificationTargetUser> updatedNotificationTargetUsers;
    public ArrayList<Models$ServerNotificationUserServerData> updatedNotificationUserServerData;

    public HashSet<Integer> deletedNotificationsIds;

    public Integer maxNotificationsPerUser;

    public long serverSyncTime;

    /**
     * Boxed Long, so the next showing time can be left null, which a primitive long could not
     * express.
     */
    public Long nextNotificationShowingTimestamp;

    public boolean isFirstSync;

    public boolean doAlignNotificationUserServerData;

    public Models$ServerNotifInput()
    {
        isFirstSync = false;
        doAlignNotificationUserServerData = true;
    }

    public Models$ServerNotifInput(boolean isFirstSync, boolean doAlignNotificationUserServerData)
    {
        this.isFirstSync = isFirstSync;
        this.doAlignNotificationUserServerData = doAlignNotificationUserServerData;
    }
}
